/*
 * Picks a reachable host from the stored API list or download list. runTumblerSearch reads the
 * list from the database and the current host name from user settings. It then probes hosts one by
 * one through a single shared test-request call, and finishHunting chooses which responding host
 * to write back to the settings. API hosts are probed with secure set to true, download hosts with
 * false. Each probe calls run() on the shared call and reads isSuccess right after, so the
 * hostname set on that call is overwritten by every probe.
 */
package com.rallerex.vyprvpn.app.service.data;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.service.apicalls.ApiCallFactoryInterface;
import com.rallerex.vyprvpn.app.service.apicalls.SendTestRequestApiCall;

import java.util.List;

/**
 * Searches the known API or download hosts for one that responds and makes it the current host.
 */
public class DNSTumbler {

    private static final String TAG = "+++DNSTumbler";

    public enum ServerListType {
        TYPE_API, TYPE_DL
    }

    /**
     * Used only to obtain the shared test-request call in the constructor.
     */
    private ApiCallFactoryInterface mApiFactory;
    private DatabaseWrapper mDbWrapper;
    private UserSettingsWrapper mUSWrapper;
    private SendTestRequestApiCall mPinger;

    public DNSTumbler(ApiCallFactoryInterface apicallFactory) {
        mApiFactory = apicallFactory;
        mDbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
        mUSWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
        // One call object is reused for every probe, and pingServer reconfigures it each time.
        mPinger = mApiFactory.getSendTestRequestApiCall();
        Logger.d(TAG, "Tumbler create");
    }

    /**
     * Returns true as soon as one host answers, after finishHunting has stored the chosen host. An
     * empty list skips the loop and returns false.
     */
    public boolean runTumblerSearch(ServerListType type) {
        boolean secure = (type == ServerListType.TYPE_API ? true : false);
        Logger.d(TAG, "Run tumbler search " + type);
        List<String> listToValidate;
        if (type == ServerListType.TYPE_API) {
            listToValidate = mDbWrapper.getApiHosts();
        } else {
            listToValidate = mDbWrapper.getDlHosts();
        }
        String currentHost = (type == ServerListType.TYPE_API ? mUSWrapper.getCurrentApiHostName() : mUSWrapper.getCurrentDlHostName());
        // For example, with list [a, b, c] and current host b, startIndex is 1 and the probes go
        // b, c, a. If the current host is not in the list, the walk starts at a.
        int startIndex = indexOfCurrent(listToValidate, currentHost);
        if (startIndex < 0)
            startIndex = 0;
        int finalSearchIndex = startIndex;
        // Walk the whole list once, starting at the current host and wrapping around
        for (int count = 0;
             count < listToValidate.size();
             count++, finalSearchIndex++) {
            if (finalSearchIndex >= listToValidate.size())
                finalSearchIndex = 0;
            currentHost = listToValidate.get(finalSearchIndex);
            Logger.v(TAG, " loop " + count + " : " + currentHost + " " + type);
            if (pingServer(currentHost, secure)) {
                finishHunting(currentHost, listToValidate, type);
                return true;
            }
        }
        Logger.d(TAG, "Tumbler doesnot find anything  " + type);
        return false;
    }

    /**
     * If the found host is already the current or the first host, it is stored directly. Otherwise
     * up to two extra probes run. Example with [a, b, c], current b: b fails and c answers, so a
     * is probed next and stored if it answers. If a fails, b is probed again and stored if it
     * answers. If both fail, c is stored.
     */
    private void finishHunting(String tumblerHost, List<String> listToValidate, ServerListType type) {
        Logger.d(TAG, "Found server " + tumblerHost + " " + type);
        boolean secure = (type == ServerListType.TYPE_API ? true : false);
        String currentHost;
        String firstHost = null;
        if (type == ServerListType.TYPE_DL) {
            currentHost = mUSWrapper.getCurrentDlHostName();
        } else {
            currentHost = mUSWrapper.getCurrentApiHostName();
        }
        // firstHost stays null when the list is null or empty.
        if (listToValidate != null && listToValidate.size() > 0) {
            firstHost = listToValidate.get(0);
        }
        // Prefer the first host, then the current one, over the host the search found
        if ( !tumblerHost.equals(currentHost) && !tumblerHost.equals(firstHost)) {
            Logger.d(TAG, "Run additional test of firstHost " + firstHost + " " + type);
            if (pingServer(firstHost, secure)) {
                Logger.d(TAG, "firsthost is working  " + firstHost + " " + type);
                setCurrentApiHost(firstHost, type);
                return;
            }
            Logger.d(TAG, "Run additional test of currentHost " + currentHost);
            // Skips a second probe when the current host is the first host that already failed
            // above.
            if (!currentHost.equals(firstHost)) {
                if (pingServer(currentHost, secure)) {
                    Logger.v(TAG, "currentHost is working  " + currentHost + " " + type);
                    setCurrentApiHost(currentHost, type);
                    return;
                }
            }
        }
        Logger.d(TAG, "Setting new current host " + tumblerHost + " " + type);
        setCurrentApiHost(tumblerHost, type);
    }

    /**
     * Writes the download host setting when the type is TYPE_DL.
     */
    private void setCurrentApiHost(String host, ServerListType type) {
        if (type == ServerListType.TYPE_API) {
            mUSWrapper.setCurrentApiHostName(host);
        } else {
            mUSWrapper.setCurrentDlHostName(host);
        }
    }

    /**
     * Returns the index of the first equal entry, so duplicates resolve to their earliest
     * position. Returns -1 when the list is empty or has no match.
     */
    private int indexOfCurrent(List<String> listToValidate, String currentHost) {
        if (listToValidate.size() >= 1) {
            for (int count = 0; count < listToValidate.size(); count++) {
                if (currentHost.equals(listToValidate.get(count))) {
                    return count;
                }
            }
        } else {
            return -1;
        }
        return -1;

    }

    /**
     * Reuses the shared call: the hostname and scheme flag are set, the request runs, and its
     * success flag is the result.
     */
    private boolean pingServer(String server, boolean secure) {
        mPinger.setHostname(server, secure);
        mPinger.run();
        return mPinger.isSuccess();
    }
}
