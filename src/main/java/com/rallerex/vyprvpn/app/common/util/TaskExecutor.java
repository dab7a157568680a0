package com.rallerex.vyprvpn.app.common.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors of the older screens, one per kind of work, so that quick network calls
 * don't wait behind other work.
 */
public final class TaskExecutor {
    public enum ExecutorType {
        FastNetworkOperation
    }

    private static final Map<ExecutorType, Executor> EXECUTORS = new EnumMap<>(ExecutorType.class);

    private TaskExecutor() {
    }

    public static synchronized Executor getExecutor(ExecutorType type) {
        Executor executor = EXECUTORS.get(type);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            EXECUTORS.put(type, executor);
        }
        return executor;
    }
}
