/*
 * Marker type for providers whose results DoubleCheck caches once per wrapper.
 */
package di;

import provider.ProviderSource;

public interface ScopedProvider<T> extends ProviderSource<T> {}
