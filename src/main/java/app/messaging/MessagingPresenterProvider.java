/*
 * Dagger factory that builds a new messaging composer on each get call. It takes the activity,
 * view model, store, input box consumer and settings from its five providers. Each value is cast
 * according to its argument position. A provider that yields the wrong type fails with a
 * ClassCastException when get is called.
 */
package app.messaging;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;
import zendesk.classic.messaging.MessagingSettings;
import zendesk.classic.messaging.MessagingStore;
import zendesk.classic.messaging.MessagingViewModel;
import zendesk.classic.messaging.ui.InputBoxConsumer;
import zendesk.classic.messaging.ui.MessagingComposer;

public final class MessagingPresenterProvider implements Factory {

    public final InstanceFactory activityProvider;
    public final Provider storeProvider;
    public final Provider conversationProvider;
    public final Provider settingsProvider;
    public final Provider cellFactoryProvider;

    public MessagingPresenterProvider(InstanceFactory activityProvider,
                                      Provider conversationProvider,
                                      Provider storeProvider,
                                      Provider cellFactoryProvider,
                                      Provider settingsProvider) {
        this.activityProvider = activityProvider;
        this.conversationProvider = conversationProvider;
        this.storeProvider = storeProvider;
        this.cellFactoryProvider = cellFactoryProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    @NonNull
    public Object get() {
        // The conversation provider must yield the view model, and the cell factory provider must
        // yield the input box consumer, or the casts throw.
        return new MessagingComposer(
                (AppCompatActivity) activityProvider.get(),
                (MessagingViewModel) conversationProvider.get(),
                (MessagingStore) storeProvider.get(),
                (InputBoxConsumer) cellFactoryProvider.get(),
                (MessagingSettings) settingsProvider.get()
        );
    }
}
