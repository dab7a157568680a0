package app.messaging.di;

import java.util.concurrent.ExecutorService;

import zendesk.core.MediaFileResolver;

/**
 * Each call builds a new MediaFileTaskProvider; the resolver is fetched before the executor, and
 * both come fresh from their providers every time.
 */
public final class MediaResolverProvider implements nc.b_2 {
    public final MediaFileResolverProvider resolverProvider;
    public final nc.e_2 executorProvider;

    public MediaResolverProvider(MediaFileResolverProvider resolverProvider, nc.e_2 executorProvider) {
        this.resolverProvider = resolverProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public Object get() {
        MediaFileResolver fileResolver = (MediaFileResolver) this.resolverProvider.get();
        ExecutorService executorService = (ExecutorService) this.executorProvider.get();
        MediaFileTaskProvider taskProvider = new MediaFileTaskProvider(fileResolver, executorService);
        return taskProvider;
    }
}
