package com.rallerex.vyprvpn.app.common.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The older classes' worker pools (written from their callers: BusinessLogicModel,
 * GlobalSettingsAPICall, the log events). Network calls run in parallel; local work (database,
 * files) runs one task at a time, in order.
 */
public final class MultiThreadPool {

    public enum ThreadPoolType {
        FastNetworkOperation,
        LocalOperation
    }

    private static final Map<ThreadPoolType, ThreadPoolExecutor> pools = new EnumMap<>(ThreadPoolType.class);

    private MultiThreadPool() {
    }

    public static synchronized ThreadPoolExecutor getThreadPoolExecutor(ThreadPoolType type) {
        ThreadPoolExecutor pool = pools.get(type);
        if (pool == null) {
            int threads = type == ThreadPoolType.FastNetworkOperation ? 4 : 1;
            pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
            pools.put(type, pool);
        }
        return pool;
    }
}
