/*
 * Builds a new MediaFileTaskProvider on each get from a MediaFileResolver and an ExecutorService,
 * both fetched afresh from the two injected providers.
 */
package app.messaging.di;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import dagger.internal.Provider;
import zendesk.core.MediaFileResolver;
import zendesk.core.MediaFileTaskProvider;

public final class MediaResolverProvider implements Factory {
    public final Provider resolverProvider;
    public final Provider executorProvider;

    public MediaResolverProvider(Provider resolverProvider, Provider executorProvider) {
        this.resolverProvider = resolverProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public Object get() {
        // The resolver is fetched before the executor; either cast throws ClassCastException if
        // its provider yields another type.
        MediaFileResolver fileResolver = (MediaFileResolver) this.resolverProvider.get();
        ExecutorService executorService = (ExecutorService) this.executorProvider.get();
        MediaFileTaskProvider taskProvider = new MediaFileTaskProvider(fileResolver, executorService);
        return taskProvider;
    }
}
