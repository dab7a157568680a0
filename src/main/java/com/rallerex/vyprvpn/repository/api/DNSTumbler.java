/*
 * Searches ApiHosts.hosts for an API host that answers a test call with HTTP 200, stores the
 * chosen host through TumblerHostsRepository and retries the caller's request. tumble() probes
 * hosts in batches of three parallel PingCallable tasks, starting at the stored host's position
 * and wrapping around, within a 10-second budget. onHostFound then prefers the list's first host,
 * or the stored host, over a newly found one while they still respond. The running and succeeded
 * flags, guarded by the instance lock, let a concurrent caller wait up to ten one-second polls and
 * retry only if the first search succeeded.
 */
package com.rallerex.vyprvpn.repository.api;

import android.annotation.SuppressLint;

import app.api.ApiHosts;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;
import com.rallerex.vyprvpn.repository.utils.UtilsKt;

import com.rallerex.vyprvpn.app.common.logging.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.network.ApiServiceFactory;
import network.RetryableCall;

public final class DNSTumbler {

    public enum ServerListType {
        TYPE_API, TYPE_DL
    }

    /**
     * Returns itself so the completion service hands back the host and its result together; every
     * probe uses a secure connection.
     */
    public final class PingCallable implements Callable<PingCallable> {
        public final String host;
        public final boolean secure;
        public boolean reachable;

        public PingCallable(final String host) {
            this.secure = true;
            this.host = host;
        }

        @Override
        public PingCallable call() throws Exception {
            this.reachable = pingHost(this.host, this.secure);
            AppLogger.debug("#DNSTumbler: TumblerPingCallable result  %s", this.reachable);

            return this;
        }
    }

    public static volatile DNSTumbler instance = null;

    public static volatile DNSTumbler backupInstance = null;

    public final TumblerHostsRepository hostsRepository;

    public final ServerListType type;

    public volatile boolean running;

    /**
     * Reset at the start of each search and set only when a reachable host is found; waiting
     * callers read it once running clears.
     */
    public volatile boolean succeeded;

    @SuppressLint("TimberExceptionLogging")
    public static boolean pingHost(String host, boolean secure) {
        try {
            return ApiServiceFactory.create(host, secure).sendTestCall().execute().code() == 200;
        } catch (IOException e) {
            AppLogger.debug(e.getMessage());
        }
        return false;
    }

    /**
     * firstHost is null when the list is empty. If the found host is neither the stored host nor
     * the list's first host, the first host is re-probed and then the stored one. For example,
     * with list [a,b,c], stored b and found c, a is saved if it answers; otherwise b is saved if
     * it answers, and c only if neither does.
     */
    public void onHostFound(final String foundHost, final List<String> servers,
                            final ServerListType type) {
        AppLogger.debug("#DNSTumbler: Found server " + foundHost + " " + type);
        String currentHost = hostsRepository.getActualApiHost();
        String firstHost = null;
        if (servers.size() > 0) {
            firstHost = servers.get(0);
        }
        //first check if the selected host one of ours
        if ((!foundHost.equals(currentHost)) && (!foundHost.equals(firstHost))) {
            //if current host is new host make some diligence
            AppLogger.debug("#DNSTumbler: Run additional test of firstHost " + firstHost + " " + type);
            if (pingHost(firstHost, true)) {
                AppLogger.debug("#DNSTumbler: firsthost is working  " + firstHost + " " + type);
                //if success test - set frsthost as a new reference
                setCurrentHost(firstHost, type);
            } else {
                //if we use a different server, first check if it's not current one
                AppLogger.debug("#DNSTumbler: Run additional test of currentHost %s", currentHost);
                // The stored host is not probed again when it equals the first host that just
                // failed.
                if (!currentHost.equals(firstHost) && pingHost(currentHost, true)) {
                    AppLogger.info("#DNSTumbler: currentHost is working  " + currentHost + " " + type);
                    //if success test - set current Host back as the reference
                    setCurrentHost(currentHost, type);
                } else {
                    AppLogger.debug("#DNSTumbler: Setting new current host " + foundHost + " " + type);
                    //if all diligence don't work, just set a new foundHost as trusted one
                    setCurrentHost(foundHost, type);
                }
            }
        } else {
            // Trusted server is working - simply set it as our host
            AppLogger.debug("#DNSTumbler: Setting new current host " + foundHost + " " + type);
            setCurrentHost(foundHost, type);
        }
    }

    /**
     * tumble and onHostFound read this stored value back as the current host.
     */
    public void setCurrentHost(String host, final ServerListType type) {
        hostsRepository.saveApiHost(host);
    }

    /**
     * Tumbling for desired host
     *
     * @param dnsCall request that is restarted once a working host is found
     */
    public void tumble(RetryableCall dnsCall) {
        // Becomes true only when a reachable host is found, and decides whether the request is
        // retried.
        boolean cont = false;

        boolean run;
        // Reading and setting the flag under one lock lets only one caller start a search; any
        // other caller takes the waiting branch.
        synchronized (this) {
            run = this.running;
            this.running = true;
        }
        // Up to ten one-second sleeps, about the search's own 10-second budget. The request is
        // retried only if the search ends with success; on timeout or failure the method returns
        // without retry.
        if (run) {
            AppLogger.debug("#DNSTumbler:  tumbling is already run, starting wait polling for max 10 sec ");
            int cycles = 1;
            while (cycles <= 10) {
                UtilsKt.sleepCoroutineSafety(1000L);
                AppLogger.debug("#DNSTumbler:  request wait " + cycles + " sec");
                synchronized (this) {
                    run = this.running;
                }
                if (!run) {
                    AppLogger.debug("#DNSTumbler:  tumbling is completed");
                    synchronized (this) {
                        run = this.succeeded;
                    }
                    if (run) {
                        AppLogger.debug("#DNSTumbler:  tumbling success - restarting request");
                        dnsCall.retry();
                    }
                    return;
                }
                AppLogger.debug("#DNSTumbler:  tumbling is still running");
                cycles++;
            }
            return;
        }

        synchronized (this) {
            this.running = true;
        }
        // Cleared so the outcome waiters read reflects this search alone.
        synchronized (this) {
            this.succeeded = false;
        }
        // The deadline is checked before each batch and between polls; probes already submitted
        // are not timed by it.
        long finishAt = System.currentTimeMillis() + 10000L;
        AppLogger.debug("#DNSTumbler: Run tumbler search %s", this.type);
        String currentEntry;
        //get current entry from the pref file
        // The current program keeps one host list, ApiHosts.hosts, and one stored host.
        List<String> servers = ApiHosts.hosts;
        currentEntry = this.hostsRepository.getActualApiHost();

        // Stays 0 when the stored host is not in the list, so the search then starts at the head.
        int currentPos = 0;
        int i = 0;

        while (i < servers.size()) {
            if (currentEntry.equals(servers.get(i))) {
                currentPos = i;
                break;
            }
            i++;
        }

        i = 0;
        while ((i < servers.size()) && (System.currentTimeMillis() < finishAt)) {

            int step = 3;
            ExecutorService executor = Executors.newFixedThreadPool(step);
            ExecutorCompletionService<PingCallable> completionService =
                    new ExecutorCompletionService<>(executor);
            int j = 0;
            // create 3 current called new threads and execute them
            while ((j < step) && (j + i) <= servers.size()) {
                int k = i + currentPos + j;
                if (k >= servers.size()) {
                    k = k - servers.size();
                }
                String candidate = servers.get(k);
                AppLogger.debug("#DNSTumbler: submit new thread worker for %s", candidate);
                completionService.submit(new PingCallable(candidate));
                j++;
            }

            //when 3 threads were created, poll results in quest for first success
            try {
                // Each poll waits at most 2 seconds for the next finished probe; a null ends the
                // batch even if some probes are still running.
                Future<PingCallable> completed = completionService.poll(2,
                        TimeUnit.SECONDS);
                while (completed != null && System.currentTimeMillis() < finishAt) {
                    try {
                        PingCallable candidate = completed.get();
                        if (candidate.reachable) {
                            //found working server and we are done
                            onHostFound(candidate.host, servers, this.type);

                            synchronized (this) {
                                this.running = false;
                            }

                            synchronized (this) {
                                this.succeeded = true;
                            }

                            // Interrupts probes still in flight once a winner is known.
                            executor.shutdownNow();
                            // Pushes i past the end so the outer loop stops after this batch.
                            i = servers.size();
                            cont = true;
                            break;
                        } else {
                            completed = completionService.poll(2, TimeUnit.SECONDS);
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        AppLogger.error(e);
                        completed = completionService.poll(2, TimeUnit.SECONDS);
                    }
                }
            } catch (InterruptedException e) {
                AppLogger.error(e);
            }
            executor.shutdownNow();
            // Moves to the next batch of three positions.
            i = i + step;

        }
        // succeeded stays false here, so waiters see the search finish and return without
        // retrying.
        if (!cont) {
            AppLogger.debug("#DNSTumbler: Tumbler doesnot find anything  %s", this.type);
            synchronized (this) {
                this.running = false;
            }
        }
        // The retry runs on the searching thread after both flags are updated.
        if (cont) {
            AppLogger.debug("#DNSTumbler:  tumbling success - restarting request ");
            dnsCall.retry();
        }
    }

    public DNSTumbler(final ServerListType type,
                      final TumblerHostsRepository hostsRepository
    ) {
        this.hostsRepository = hostsRepository;
        this.type = type;

        AppLogger.debug("#DNSTumbler: Tumbler create type is %s", type);
    }
}
