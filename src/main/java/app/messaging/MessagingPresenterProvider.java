package app.messaging;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import core.DependencyProvider;
import core.MessagingSettings;
import core.MessagingStore;
import core.MessagingStoreProvider;
import inject.Holder;
import inject.Lazy;
import inject.Provider;
import zendesk.classic.messaging.ui.b_2;
import zendesk.classic.messaging.ui.f_2;

/**
 * Creates a new presenter on each get() from the activity, conversation, store, cell factory and
 * settings.
 */
public final class MessagingPresenterProvider implements Provider {

    public final Holder activityProvider;
    public final MessagingStoreProvider storeProvider;
    public final DependencyProvider conversationProvider;
    public final Lazy settingsProvider;
    public final Lazy cellFactoryProvider;

    public MessagingPresenterProvider(Holder activityProvider,
                                      DependencyProvider conversationProvider,
                                      MessagingStoreProvider storeProvider,
                                      Lazy cellFactoryProvider,
                                      Lazy settingsProvider) {
        this.activityProvider = activityProvider;
        this.conversationProvider = conversationProvider;
        this.storeProvider = storeProvider;
        this.cellFactoryProvider = cellFactoryProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * The activity is read from the holder at call time. get() must therefore run while the holder
     * contains an AppCompatActivity, or the cast fails. The argument order must match the
     * presenter constructor.
     */
    @Override
    @NonNull
    public Object get() {
        return new f_2(
                (AppCompatActivity) activityProvider.instance,
                (zendesk.classic.messaging.f_2) conversationProvider.get(),
                (MessagingStore) storeProvider.get(),
                (b_2) cellFactoryProvider.get(),
                (MessagingSettings) settingsProvider.get()
        );
    }
}
