package app.messaging.di;

/**
 * Each call asks both providers again and builds a new MessagingSession, so nothing is cached
 * here; the state is fetched before the messaging object.
 */
public final class SessionProvider implements nc.b_2 {
    public final MessagingStateProvider stateProvider;
    public final nc.e_2 messagingProvider;

    public SessionProvider(MessagingStateProvider stateProvider, nc.e_2 messagingProvider) {
        this.stateProvider = stateProvider;
        this.messagingProvider = messagingProvider;
    }

    @Override
    public Object get() {
        MessagingState state = (MessagingState) this.stateProvider.get();
        zendesk.classic.messaging.b_2 messaging = (zendesk.classic.messaging.b_2) this.messagingProvider.get();
        return new MessagingSession(state, messaging);
    }
}
