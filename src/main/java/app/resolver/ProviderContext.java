/*
 * Holder that bundles a list, a ClientCallback, an ArrayPool and a ContentResolver as public final
 * fields; the constructor only assigns them and performs no null checks.
 */
package app.resolver;

import android.content.ContentResolver;

import pool.ArrayPool;

import java.util.ArrayList;

public final class ProviderContext {
    public final ContentResolver resolver;
    public final ArrayList items;
    public final ClientCallback owner;
    public final ArrayPool config;

    public ProviderContext(ArrayList items, ClientCallback clientCallback, ArrayPool arrayPool, ContentResolver contentResolver) {
        this.owner = clientCallback;
        this.config = arrayPool;
        this.resolver = contentResolver;
        this.items = items;
    }
}
