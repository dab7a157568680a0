// Stand-in for the Zendesk core SDK (zendesk.core), which Maven does not serve: only the classes and
// members the app calls.
package zendesk.core;

import java.util.concurrent.ExecutorService;

/** Runs attachment file work on the executor. */
public class MediaFileTaskProvider {
    public final MediaFileResolver mediaFileResolver;
    public final ExecutorService executorService;

    public MediaFileTaskProvider(MediaFileResolver mediaFileResolver, ExecutorService executorService) {
        this.mediaFileResolver = mediaFileResolver;
        this.executorService = executorService;
    }
}
