/*
 * Names each new thread ZendeskThread- plus a counter starting at 0, so the first three are
 * ZendeskThread-0, -1 and -2; the atomic counter keeps numbers distinct across concurrent calls.
 */
package app.messaging.di;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ZendeskThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCounter = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        Locale locale = Locale.ENGLISH;
        String name = "ZendeskThread-" + this.threadCounter.getAndIncrement();
        Thread thread = new Thread(r, name);
        // 10 is Thread.MAX_PRIORITY.
        thread.setPriority(10);
        return thread;
    }
}
