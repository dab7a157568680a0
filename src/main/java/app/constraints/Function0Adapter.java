package app.constraints;

import functions.ZeroArgFunction;

import lang.VoidResult;

import okhttp3.Handshake;

public final class Function0Adapter implements ZeroArgFunction {
    // Selects which behaviour invoke() runs.
    public final int kind;
    public final ZeroArgFunction delegate;

    public Function0Adapter(int i, ZeroArgFunction function) {
        this.kind = i;
        this.delegate = function;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs the delegate, drops its result and returns VoidResult. Every other kind,
        // including negative ones, goes through Handshake.a.
        switch (this.kind) {
            case 0:
                this.delegate.invoke();
                return VoidResult.INSTANCE;
            default:
                return Handshake.a(this.delegate);
        }
    }
}
