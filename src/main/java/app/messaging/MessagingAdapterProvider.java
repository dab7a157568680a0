package app.messaging;

import androidx.annotation.NonNull;

import core.DependencyProvider;
import core.EventListener;
import engine.SupportEngine;
import inject.Lazy;
import inject.Provider;
import app.util.AppHelpers;
import zendesk.classic.messaging.ui.MessagingCellPropsFactory;

/**
 * Builds a new adapter on every get(). The Lazy dependencies are resolved only here, at call time,
 * not when this provider is constructed.
 */
public final class MessagingAdapterProvider implements Provider {

    @NonNull public final Lazy itemStoreProvider;
    @NonNull public final Lazy eventBusProvider;
    @NonNull public final Lazy flagProvider;
    @NonNull public final DependencyProvider messagingStateProvider;
    @NonNull public final Lazy configProvider;
    @NonNull public final Lazy cellPropsFactoryProvider;

    public MessagingAdapterProvider(@NonNull Lazy cellPropsFactoryProvider,
                                    @NonNull Lazy configProvider,
                                    @NonNull DependencyProvider messagingStateProvider,
                                    @NonNull Lazy itemStoreProvider,
                                    @NonNull Lazy eventBusProvider,
                                    @NonNull Lazy flagProvider) {
        this.cellPropsFactoryProvider = cellPropsFactoryProvider;
        this.configProvider = configProvider;
        this.messagingStateProvider = messagingStateProvider;
        this.itemStoreProvider = itemStoreProvider;
        this.eventBusProvider = eventBusProvider;
        this.flagProvider = flagProvider;
    }

    /**
     * Arguments must follow the adapter constructor's order. Each value is cast, so a provider
     * returning another type throws ClassCastException here. The boolean cast unboxes the flag, so
     * a null flag throws NullPointerException.
     */
    @NonNull @Override public Object get() {
        zendesk.classic.messaging.ui.e_2 adapter =
                new zendesk.classic.messaging.ui.e_2((MessagingCellPropsFactory) cellPropsFactoryProvider.get(),
                        (SupportEngine) configProvider.get(),
                        (EventListener) messagingStateProvider.get(),
                        (zendesk.classic.messaging.b_2) itemStoreProvider.get(),
                        (CellPropsSource) eventBusProvider.get(), new AppHelpers(),
                        (boolean) flagProvider.get());

        return adapter;

    }
}
