/*
 * Builds a new MessagingSession on each get from a MessagingState and an EventFactory taken from
 * the two injected providers, the state first.
 */
package app.messaging.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import zendesk.classic.messaging.EventFactory;
import zendesk.classic.messaging.MessagingSession;
import zendesk.classic.messaging.ui.MessagingState;

public final class SessionProvider implements Factory {
    public final Provider stateProvider;
    public final Provider messagingProvider;

    public SessionProvider(Provider stateProvider, Provider messagingProvider) {
        this.stateProvider = stateProvider;
        this.messagingProvider = messagingProvider;
    }

    @Override
    public Object get() {
        MessagingState state = (MessagingState) this.stateProvider.get();
        // The messagingProvider field is expected to yield an EventFactory; any other type fails
        // this cast with ClassCastException.
        EventFactory messaging = (EventFactory) this.messagingProvider.get();
        return new MessagingSession(state, messaging);
    }
}
