package com.rallerex.vypervpn.vpncontroller.localvpn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order that drops its eldest entry past maxSize, telling the listener first so
 * that the entry's channel gets closed.
 */
public final class LRUCache<K, V> extends LinkedHashMap<K, V> {
    public final int maxSize;
    public final ChannelCloseListener listener;

    public LRUCache(int maxSize, ChannelCloseListener listener) {
        super(maxSize + 1, 1, true);
        this.maxSize = maxSize;
        this.listener = listener;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (size() > maxSize) {
            listener.cleanup(eldest);
            return true;
        }
        return false;
    }

    public interface ChannelCloseListener {
        void cleanup(Map.Entry entry);
    }
}
