/*
 * Runs a task on a new Timer thread and, while the task returns false, schedules a fresh copy of
 * itself with the delay doubled, up to five minutes; the first true result cancels the timer and
 * ends its thread.
 */
package com.rallerex.vyprvpn.app.common;

import java.util.Timer;
import java.util.TimerTask;

public class ExponentialBackOff extends TimerTask {
    private static final long minRetryTime = 500;
    private static final long maxRetryTime = 5 * 60 * 1000;

    public interface Task {
        boolean execute();
    }

    public static void start(Task task) {
        Timer timer = new Timer();
        timer.schedule(new ExponentialBackOff(minRetryTime, task, timer), 0L);
    }

    private final long delay;
    private final Task task;
    private final Timer timer;

    protected ExponentialBackOff(long delay, Task task, Timer timer) {
        this.delay = delay;
        this.task = task;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (!task.execute()) {
            // Example: the first retry waits 1000 ms (twice the 500 ms start), then 2000, 4000 and
            // so on, capped at 300000 ms.
            long newDelay = Math.min(2 * delay, maxRetryTime);
            timer.schedule(new ExponentialBackOff(newDelay, task, timer), newDelay);
        } else {
            timer.cancel();
        }
    }
}
