package app.constraints;

import java.util.Collections;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class Function0Adapter implements Function0<Object> {
    // Selects which behaviour invoke() runs.
    public final int kind;
    public final Function0<?> delegate;

    public Function0Adapter(int i, Function0<?> function) {
        this.kind = i;
        this.delegate = function;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs the delegate, drops its result and returns Unit. Every other kind,
        // including negative ones, reads the handshake's peer certificates, an unverified peer
        // giving an empty list.
        switch (this.kind) {
            case 0:
                this.delegate.invoke();
                return Unit.INSTANCE;
            default:
                try {
                    return this.delegate.invoke();
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        return Collections.emptyList();
                    }
                    throw e;
                }
        }
    }
}
