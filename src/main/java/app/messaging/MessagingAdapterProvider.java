/*
 * Dagger factory that builds a new message cell factory on each get call, using six injected
 * providers plus a fresh avatar state factory. Each provider's value is cast to the type that the
 * cell factory constructor expects at that argument position. The position of each argument, not
 * the field name, decides which object goes where.
 */
package app.messaging;

import androidx.annotation.NonNull;

import dagger.internal.Factory;
import javax.inject.Provider;
import zendesk.classic.messaging.DateProvider;
import zendesk.classic.messaging.EventFactory;
import zendesk.classic.messaging.EventListener;
import zendesk.classic.messaging.ui.AvatarStateFactory;
import zendesk.classic.messaging.ui.AvatarStateRenderer;
import zendesk.classic.messaging.ui.MessagingCellFactory;
import zendesk.classic.messaging.ui.MessagingCellPropsFactory;

public final class MessagingAdapterProvider implements Factory {

    @NonNull public final Provider itemStoreProvider;
    @NonNull public final Provider eventBusProvider;
    @NonNull public final Provider flagProvider;
    @NonNull public final Provider messagingStateProvider;
    @NonNull public final Provider configProvider;
    @NonNull public final Provider cellPropsFactoryProvider;

    public MessagingAdapterProvider(@NonNull Provider cellPropsFactoryProvider,
                                    @NonNull Provider configProvider,
                                    @NonNull Provider messagingStateProvider,
                                    @NonNull Provider itemStoreProvider,
                                    @NonNull Provider eventBusProvider,
                                    @NonNull Provider flagProvider) {
        this.cellPropsFactoryProvider = cellPropsFactoryProvider;
        this.configProvider = configProvider;
        this.messagingStateProvider = messagingStateProvider;
        this.itemStoreProvider = itemStoreProvider;
        this.eventBusProvider = eventBusProvider;
        this.flagProvider = flagProvider;
    }

    @NonNull @Override public Object get() {
        // The providers map to arguments as follows: the config provider supplies the date
        // provider, the messaging state provider supplies the event listener, the item store
        // provider supplies the event factory, and the event bus provider supplies the avatar
        // renderer. The flag provider's value is unboxed to boolean, so it must yield a non-null
        // Boolean.
        MessagingCellFactory adapter =
                new MessagingCellFactory((MessagingCellPropsFactory) cellPropsFactoryProvider.get(),
                        (DateProvider) configProvider.get(),
                        (EventListener) messagingStateProvider.get(),
                        (EventFactory) itemStoreProvider.get(),
                        (AvatarStateRenderer) eventBusProvider.get(), new AvatarStateFactory(),
                        (boolean) flagProvider.get());

        return adapter;

    }
}
