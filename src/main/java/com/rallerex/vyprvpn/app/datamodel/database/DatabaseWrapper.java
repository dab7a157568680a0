/*
 * Gives the app one access point to its content provider for the server list, favorite servers,
 * trusted Wi-Fi networks, log events, API and download host lists, and per-app VPN settings. Every
 * read and write goes through the ContentResolver of the stored Context, using URIs from
 * VyprDataProvider. Server rows are turned into ServerObjects by generateServerObjectWithCursor
 * and then sorted in memory by ServerObject's natural order. Log events wait in an in-memory
 * buffer until writeLogEventsToDatabase splits them by URI, clears the buffer and bulk-inserts
 * each group. updateServersToList rebuilds the server and protocol tables, removes favorites whose
 * host is gone, and then sends a local SERVER_LIST_UPDATED broadcast.
 */
package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.log.ApplicationLogEvent;
import com.rallerex.vyprvpn.app.common.log.ConnectionLogEvent;
import com.rallerex.vyprvpn.app.common.log.LogEvent;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.log.MixPanelActionLogEvent;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DatabaseWrapper {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DatabaseWrapper instance_ = null;
    /**
     * The Context passed to the first getInstance call; later calls ignore their argument.
     * updateAllPerAppSettings and addNewlyInstalledAppToPerAppList cast it to VpnApplication, so
     * it must be the application object when those run.
     */
    private Context context;
    /**
     * Filled by addLogEvent and emptied by writeLogEventsToDatabase; it is a plain ArrayList with
     * no synchronization.
     */
    private ArrayList<LogEvent> logEvents = new ArrayList<LogEvent>();

    /**
     * Column order for every server query; generateServerObjectWithCursor finds each column by its
     * position in this array, so the query projection and this array must match.
     */
    private static String[] SERVER_PROJECTION = {
            "Name",
            "Region",
            "CountryCode",
            "Rank",
            "HostName",
            "IpAddress",
            "FlagUrl",
            "BaseName"
    };

    /**
     * Single-column projection, which is why getApiHosts reads column 0.
     */
    private static final String[] ApiHostsStringArray = {
            "Name"
    };

    /**
     * Single-column projection read at column 0 by getDlHosts.
     */
    private static final String[] DlHostsStringArray = {
            "Name"
    };


    private DatabaseWrapper(Context c){
        this.context = c;
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static DatabaseWrapper getInstance(Context c){
        if(instance_ == null) {
            synchronized (DatabaseWrapper.class) {
                if (instance_ == null){
                    instance_ = new DatabaseWrapper(c);
                }
            }
        }
        return instance_;
    }


    /**
     * Returns false only when ssidName is non-empty and at least one Wi-Fi row has that ssid. For
     * example, "Home" with one stored row gives false, while null or "" gives true without
     * querying.
     */
    public boolean isWifiNetworkNotTrusted(String ssidName){
        boolean result = true;	//untrusted if there is no SSID and if there isn't a DB entry

        if(ssidName != null && ssidName.length() != 0){
            String whereClause = "ssid=?";
            String[] whereArgs={ssidName};

            // The SSID goes in as a selection argument, so its characters are matched literally
            // against the ssid column.
            Cursor cursor = context.getContentResolver().query(VyprDataProvider.WIFINET_URI, null, whereClause, whereArgs, null);

            if (cursor.getCount()>0) result = false;
            cursor.close();
        }
        return result;
    }

    /**
     * True when any favorites row holds this server's host name; favorites are keyed by host name
     * alone.
     */
    public boolean checkifServerIsFavorite(ServerObject s){
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.FAV_SERVERS_URI, new String[]{"HostName"},"HostName=?",new String[]{s.getHostName()}, null);
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    /**
     * Counts the existing rows first. It inserts only when none exists and the new status is true,
     * and deletes only when exactly one exists and the status is false. Any other case, such as an
     * already matching status or more than one row, only logs and changes nothing.
     */
    public void setServerFavorite(ServerObject s, boolean new_favorite_status) {
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.FAV_SERVERS_URI, new String[]{"HostName"}, "HostName=?", new String[]{s.getHostName()}, null);
        int count = cursor.getCount();
        cursor.close();

        if(count == 0 && new_favorite_status) {
            Logger.d("Server " + s.getBaseName()+"["+s.getHostName()+"]" + " added to favorites");
            ContentValues values = new ContentValues();
            values.put("HostName", s.getHostName());
            context.getContentResolver().insert(VyprDataProvider.FAV_SERVERS_URI, values);
        } else if(count == 1 && !new_favorite_status){
            Logger.d("Server " + s.getBaseName()+"["+s.getHostName()+"]" + " removed from favorites");
            context.getContentResolver().delete(VyprDataProvider.FAV_SERVERS_URI, "HostName=?", new String[]{s.getHostName()});
        } else {
            //the requested status is already stored, so we leave it as it is
            Logger.v("database logger","incoherent request: set favorite status to " + ((new_favorite_status)?"true":"false") + " while cursor count was: "+ Integer.valueOf(count).toString());
        }
    }

    /**
     * Deletes every server and protocol row, inserts rows built from l, keeps only the favorites
     * whose host name is still in l, and then broadcasts. Favorites are not cleared here, so
     * surviving ones stay favorites.
     */
    public void updateServersToList(@NonNull List<ServerObject> l) {
        // clear server datatables

        context.getContentResolver().delete(VyprDataProvider.SERVERS_URI,null,null);
        // Protocol rows point to servers by HostName, so they are cleared and rebuilt together
        // with the server rows.
        context.getContentResolver().delete(VyprDataProvider.PROTOCOLS_URI,null,null);

        //update servers
        List<ContentValues> serverCvs = new ArrayList<>();
        List<ContentValues> protocolCvs = new ArrayList<>();
        // Each server gives one server row plus one protocol row for each supported VpnType,
        // storing the enum ordinal. A server with two types gives 1 + 2 rows, and reordering
        // VpnType constants changes what stored ints mean.
        for (int i=0; i<l.size(); i++) {
            ServerObject so = l.get(i);

            ContentValues cvServer = contentValuesForServerObject(so);
            serverCvs.add(cvServer);

            for (DBHelper.VpnType t : so.getSupportedType()) {
                ContentValues cvProtocol = new ContentValues();
                cvProtocol.put("HostName", so.getHostName());
                cvProtocol.put("ProtocolIntValue", t.ordinal());
                protocolCvs.add(cvProtocol);
            }
        }
        ContentValues[] serverCvArray = serverCvs.toArray(new ContentValues[serverCvs.size()]);
        ContentValues[] protocolCvArray = protocolCvs.toArray(new ContentValues[protocolCvs.size()]);

        // Runs after the deletes, so the tables hold only this list.
        context.getContentResolver().bulkInsert(VyprDataProvider.SERVERS_URI, serverCvArray);
        context.getContentResolver().bulkInsert(VyprDataProvider.PROTOCOLS_URI, protocolCvArray);

        //update favourites
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.FAV_SERVERS_URI, new String[]{"HostName"}, null, null, null);
        while(cursor.moveToNext()){
            String hostname = cursor.getString(0);	//we know here that we have only one hostname, but using the index instead of the column name sound a bit risky. anyway, it's working properly.
            boolean stillhere = false;
            for(ServerObject s : l){
                if(s.getHostName().equals(hostname)) stillhere = true;
            }
            if(!stillhere){
                context.getContentResolver().delete(VyprDataProvider.FAV_SERVERS_URI, "HostName=?", new String[]{hostname});
            }
        }
        cursor.close();

        // Sent only after all three tables are updated, so receivers that query again see the new
        // list.
        Intent intent = new Intent(BroadcastEventConstants.SERVER_LIST_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * No SQL order is given; the list is sorted in memory with ServerObject's Comparable.
     */
    public ArrayList<ServerObject> getAllServers() {
        String orderClause = null;
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.SERVERS_URI, SERVER_PROJECTION, null, null, orderClause);

        ArrayList<ServerObject> allServers = new ArrayList<>();

        while(cursor.moveToNext()){
            ServerObject s = generateServerObjectWithCursor(cursor);
            allServers.add(s);
        }
        // getServerWithMinimumRank returns the first element of this sorted list.
        Collections.sort(allServers);
        cursor.close();
        return allServers;
    }

    /**
     * Compares two columns in SQL without arguments, keeping rows whose BaseName equals their own
     * HostName.
     */
    public ArrayList<ServerObject> getHubServers() {
        String whereClause = "BaseName = HostName";// hub hosts have the same BaseName and HostName
        String[] whereArgs = null;
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.SERVERS_URI,SERVER_PROJECTION, whereClause, whereArgs, null);

        ArrayList<ServerObject> hubServers= new ArrayList<>();

        while(cursor.moveToNext()) {
            ServerObject s = generateServerObjectWithCursor(cursor);
            hubServers.add(s);
        }
        Collections.sort(hubServers);
        cursor.close();
        return hubServers;
    }

    /**
     * Returns every row sharing the hub's BaseName. The hub row matches too, since its BaseName
     * equals its HostName.
     */
    public ArrayList<ServerObject> getServersAtHub(ServerObject hub) {
        String hubBaseName = hub.getBaseName();
        String whereClause = "BaseName=?";
        String[] whereArgs = {hubBaseName};
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.SERVERS_URI,SERVER_PROJECTION, whereClause, whereArgs, null);
        ArrayList<ServerObject> serversAtHub= new ArrayList<>();
        while(cursor.moveToNext()) {
            ServerObject s = generateServerObjectWithCursor(cursor);
            serversAtHub.add(s);
        }
        Collections.sort(serversAtHub);
        cursor.close();
        return serversAtHub;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. Each column is read at
     * its index in SERVER_PROJECTION; for example "Rank" is index 3, so it reads getInt(3). This
     * only works for cursors queried with SERVER_PROJECTION.
     */
    private ServerObject generateServerObjectWithCursor(Cursor cursor) {
        List<String>listOfServerColumns = Arrays.asList(SERVER_PROJECTION);
        ServerObject s = new ServerObject();
        s.setName(cursor.getString(listOfServerColumns.indexOf("Name")));
        s.setRegion(cursor.getString(listOfServerColumns.indexOf("Region")));
        s.setCountryCode(cursor.getString(listOfServerColumns.indexOf("CountryCode")));
        s.setRank(cursor.getInt(listOfServerColumns.indexOf("Rank")));
        s.setHostName(cursor.getString(listOfServerColumns.indexOf("HostName")));
        s.setIpAddress(cursor.getString(listOfServerColumns.indexOf("IpAddress")));
        s.setFlagUrl(cursor.getString(listOfServerColumns.indexOf("FlagUrl")));
        s.setBaseName(cursor.getString(listOfServerColumns.indexOf("BaseName")));
        return s;
    }

    /**
     * Favorites come out in the favorites table's row order, not sorted. A favorite host with no
     * server row is dropped because only servers from getAllServers are added. With
     * includeCurrentTarget false, the targeted server is then filtered out.
     */
    public List<ServerObject> getFavoriteServers(boolean includeCurrentTarget){
        List<ServerObject> allServers = getAllServers();
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.FAV_SERVERS_URI, new String[]{"HostName"}, null, null, null);

        List<ServerObject> favorites = new ArrayList<>();
        while(cursor.moveToNext()){
            String hostName = cursor.getString(0);
            for(ServerObject s :  allServers){
                if(s.getHostName().equals(hostName)) favorites.add(s);
            }
        }
        cursor.close();
        if (!includeCurrentTarget) favorites = removeCurrentTargetFromList(favorites);
        return favorites;
    }

    /**
     * Builds a new list and leaves the input unchanged. It drops entries whose host name equals
     * that of the server currently targeted in user settings.
     */
    private List<ServerObject> removeCurrentTargetFromList(List<ServerObject> list){
        UserSettingsWrapper us = VpnApplication.getInstance().getUserSettingsWrapper();
        ServerObject currentTarget = us.getCurrentlyTargettedServer();
        List<ServerObject> newList = new ArrayList<>();
        for(ServerObject s: list){
            if (!currentTarget.getHostName().equals(s.getHostName())) newList.add(s);
        }
        return newList;
    }

    /**
     * Collects every favorite host name first, then keeps each server in getAllServers' sorted
     * order whose host name is not among them.
     */
    public List<ServerObject> getNonFavoritedServers(boolean includeCurrentTarget){
        List<ServerObject> allServers = getAllServers();
        List<ServerObject> nonFavorites = new ArrayList<>();
        ArrayList<String> favoriteHostNames = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.FAV_SERVERS_URI, new String[]{"HostName"}, null, null, null);
        while (cursor.moveToNext()) {
            favoriteHostNames.add(cursor.getString(0));
        }
        for (ServerObject s : allServers) {
            boolean found = false;
            for (String favoriteHostName : favoriteHostNames) {
                if (favoriteHostName.equals(s.getHostName())) found = true;
            }
            if (!found) nonFavorites.add(s);
        }
        cursor.close();
        if (!includeCurrentTarget)nonFavorites = removeCurrentTargetFromList(nonFavorites);
        return nonFavorites;
    }

    /**
     * Exact string match on region, keeping the order of getNonFavoritedServers; the
     * current-target flag is passed through to it.
     */
    public List<ServerObject> getNonFavoritedServersForRegionName(String region, boolean includeCurrentTarget){
        List<ServerObject> allRegionServers = getNonFavoritedServers(includeCurrentTarget);
        List<ServerObject> thisRegionServers = new ArrayList<>();
        for(ServerObject s : allRegionServers){
            if(s.getRegion().equals(region)) thisRegionServers.add(s);
        }
        return thisRegionServers;
    }

    /**
     * Returns null unless exactly one row matches, so both zero and duplicate rows give null. The
     * finally block closes the cursor on either return.
     */
    public ServerObject getServerForHostName(String hostname) {
        ServerObject object=null;
        String whereClause = "HostName=?";
        String[] whereArgs = {hostname};

        Cursor cursor = context.getContentResolver().query(VyprDataProvider.SERVERS_URI,SERVER_PROJECTION, whereClause, whereArgs, null);

        try {
            if(cursor.getCount() != 1) return object;

            cursor.moveToFirst();

            object = generateServerObjectWithCursor(cursor);
            return object;
        } finally {
            cursor.close();
        }
    }

    /**
     * Uses the same column names as SERVER_PROJECTION, so a saved object reads back through
     * generateServerObjectWithCursor with the same fields.
     */
    private ContentValues contentValuesForServerObject(ServerObject s) {
        ContentValues v = new ContentValues();
        v.put("Name", s.getName());
        v.put("CountryCode", s.getCountryCode());
        v.put("FlagUrl", s.getFlagUrl());
        v.put("HostName", s.getHostName());
        v.put("IpAddress", s.getIpAddress());
        v.put("Rank", s.getRank());
        v.put("Region", s.getRegion());
        v.put("BaseName", s.getBaseName());
        return v;
    }
    /**
     * Uses update with the host name as selection, so it rewrites the existing rows for that host
     * rather than adding one.
     */
    public void saveServer(ServerObject s) {
        String whereClause = "HostName=?";
        String[] whereArgs = {s.getHostName()};
        context.getContentResolver().update(VyprDataProvider.SERVERS_URI, contentValuesForServerObject(s), whereClause, whereArgs);
    }

    /**
     * Returns null when the server table is empty; otherwise it returns the first server under
     * ServerObject's natural ordering.
     */
    public ServerObject getServerWithMinimumRank() {
        List<ServerObject> allServers = getAllServers();
        if (allServers.size()==0) return null;
        return allServers.get(0);
    }

    /**
     * Distinct regions in order of first appearance in the sorted server list; contains is a
     * linear scan for each server.
     */
    public ArrayList<String> getRegionsInDb() {
        ArrayList<String> regions = new ArrayList<String>();
        for(ServerObject server : getAllServers()){
            String region = server.getRegion();
            if(!regions.contains(region)){
                regions.add(region);
            }
        }
        return regions;
    }

    /**
     * Also clears favorites, unlike updateServersToList, which keeps favorites whose host remains.
     */
    public void flushServers() {
        context.getContentResolver().delete(VyprDataProvider.SERVERS_URI, null, null);
        context.getContentResolver().delete(VyprDataProvider.PROTOCOLS_URI, null, null);
        context.getContentResolver().delete(VyprDataProvider.FAV_SERVERS_URI, null, null);
    }

    /**
     * Only buffers the event; it reaches the database on the next writeLogEventsToDatabase call.
     */
    public void addLogEvent(LogEvent event){
        logEvents.add(event);
    }

    /*
    Adds the event directly, ignoring the buffer
     */
    public void addConnectionLogEvent(ConnectionLogEvent event) {
        // Writes to whatever URI the event itself reports, using its own content values.
        context.getContentResolver().insert(event.getContentUri(), event.getContentValuesForDb());
    }

    /**
     * Groups buffered events by content URI into connection, action and system lists. An event
     * whose URI matches none of the three is dropped when the buffer is cleared. Each group is
     * bulk-inserted to its URI, even when it is empty.
     */
    public void writeLogEventsToDatabase() {
        if (!logEvents.isEmpty()) {
            List<ContentValues> connectionEventsToSave = new ArrayList<>();
            List<ContentValues> mixPanelEventsToSave = new ArrayList<>();
            List<ContentValues> systemLogeventsToSave = new ArrayList<>();
            for (LogEvent le : logEvents) {
                if (le.getContentUri().equals(VyprDataProvider.CONNECTION_LOG_URI)) connectionEventsToSave.add(le.getContentValuesForDb());
                else if (le.getContentUri().equals(VyprDataProvider.MIXPANEL_LOG_URI))
                    mixPanelEventsToSave.add(le.getContentValuesForDb());
                else if (le.getContentUri().equals(VyprDataProvider.SYSTEM_LOG_URI))
                    systemLogeventsToSave.add(le.getContentValuesForDb());
            }
            // The buffer is cleared before the inserts, so events are already gone from memory if
            // an insert fails.
            logEvents.clear();

            ContentValues[] cvConnection = connectionEventsToSave.toArray(new ContentValues[connectionEventsToSave.size()]);
            ContentValues[] cvMix = mixPanelEventsToSave.toArray(new ContentValues[mixPanelEventsToSave.size()]);
            ContentValues[] cvsystem = systemLogeventsToSave.toArray(new ContentValues[systemLogeventsToSave.size()]);

            context.getContentResolver().bulkInsert(VyprDataProvider.CONNECTION_LOG_URI, cvConnection);
            context.getContentResolver().bulkInsert(VyprDataProvider.MIXPANEL_LOG_URI, cvMix);
            context.getContentResolver().bulkInsert(VyprDataProvider.SYSTEM_LOG_URI, cvsystem);
        }
    }

    /**
     * Rows are read in _id order, and updateDurationInList runs over that order. When
     * forConnectionLog is set, the list is then sorted by ConnectionLogEvent's natural order and
     * reversed.
     */
    public ArrayList<ConnectionLogEvent> getConnectionLogEvents(boolean forConnectionLog) {
        ArrayList<ConnectionLogEvent> userVisibleEvents = new ArrayList<ConnectionLogEvent>();
        Cursor c = context.getContentResolver().query(VyprDataProvider.CONNECTION_LOG_URI, null, null, null, "_id");
        while(c.moveToNext()) {
            userVisibleEvents.add(new ConnectionLogEvent(c));
        }
        c.close();
        ConnectionLogEvent.updateDurationInList(userVisibleEvents);
        if (forConnectionLog) {
            Collections.sort(userVisibleEvents);
            Collections.reverse(userVisibleEvents);//this is so we can display newest events first
        }
        return userVisibleEvents;
    }

    /**
     * Merges the connection events (unreversed) with the action and system log tables, then sorts
     * the whole list by LogEvent's natural order.
     */
    public ArrayList<LogEvent> getAllLogEvents() {
        ArrayList<LogEvent> events = new ArrayList<LogEvent>();
        events.addAll(getConnectionLogEvents(false));

        Cursor c = context.getContentResolver().query(VyprDataProvider.MIXPANEL_LOG_URI, null, null, null, "_id");
        while(c.moveToNext()) {
            events.add(new MixPanelActionLogEvent(c));
        }
        c.close();

        c = context.getContentResolver().query(VyprDataProvider.SYSTEM_LOG_URI, null, null, null, "_id");
        while(c.moveToNext()) {
            events.add(new ApplicationLogEvent(c));
        }
        c.close();

        Collections.sort(events);
        return events;
    }

    /**
     * Empties the three log tables only; events still in the memory buffer are written by the next
     * writeLogEventsToDatabase.
     */
    public void clearLog() {
        context.getContentResolver().delete(VyprDataProvider.CONNECTION_LOG_URI, null, null);
        context.getContentResolver().delete(VyprDataProvider.MIXPANEL_LOG_URI, null, null);
        context.getContentResolver().delete(VyprDataProvider.SYSTEM_LOG_URI, null, null);
    }

    /**
     * Host names in _id order; the list is presized to the cursor's row count.
     */
    public ArrayList<String> getApiHosts(){
        Cursor c = context.getContentResolver().query(VyprDataProvider.API_HOSTS_URI, ApiHostsStringArray, null, null, "_id");
        ArrayList<String> hosts = new ArrayList<String>(c.getCount());
        while(c.moveToNext()){
            hosts.add(c.getString(0));
        }
        c.close();
        return hosts;
    }

    /**
     * Same as getApiHosts, reading the download host table.
     */
    public ArrayList<String> getDlHosts(){
        Cursor c = context.getContentResolver().query(VyprDataProvider.DL_HOSTS_URI, DlHostsStringArray, null, null, "_id");
        ArrayList<String> hosts = new ArrayList<String>(c.getCount());
        while(c.moveToNext()){
            hosts.add(c.getString(0));
        }
        c.close();
        return hosts;
    }

    /**
     * Stores the setting's ordinal in connectionState. The per-app queries here compare against
     * ordinals, so PerAppSetting's order must stay stable.
     */
    public void updatePerAppSetting(String packageName, AppConstants.PerAppSetting setting) {
        Logger.d(packageName + "Per App Setting updated to " + setting.toString());
        ContentValues values = new ContentValues();
        values.put("connectionState", setting.ordinal());

        String[] selectionArgs = {packageName};
        context.getContentResolver().update(VyprDataProvider.PER_APP_SETTINGS_URI,values,"packageName=?",selectionArgs);
    }

    /**
     * Saves the setting as the default in user settings, which addNewlyInstalledAppToPerAppList
     * applies to new apps. It then writes the setting to every per-app row through a null
     * selection.
     */
    public void updateAllPerAppSettings(AppConstants.PerAppSetting setting) {
        Logger.d("All Per App Settings updated to " + setting.toString());
        ContentValues values = new ContentValues();
        values.put("connectionState", setting.ordinal());

        ((VpnApplication) context).getUserSettingsWrapper().setPerAppSettingDefault(setting);
        context.getContentResolver().update(VyprDataProvider.PER_APP_SETTINGS_URI,values,null,null);
    }

    public ArrayList<String> getBypassVpnApps() {
        String[] projection = {"packageName"};

        String selection = "connectionState=?";
        // The ordinal is turned into a string for the selection argument.
        String[] selectionArgs = {""+AppConstants.PerAppSetting.BYPASS_VPN.ordinal()};

        ArrayList<String> packageNames = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.PER_APP_SETTINGS_URI, projection, selection, selectionArgs, null);

        while(cursor.moveToNext()) {
            packageNames.add(cursor.getString(0));
        }

        cursor.close();
        return packageNames;
    }

    /**
     * Returns "" when no row has that package name; otherwise returns the appName of the first
     * matching row.
     */
    public String getAppNameForPackageName(String packageName) {
        String[] projection = {"appName"};
        String selection = "packageName=?";
        String[] selectionArgs = {packageName};
        String appName = "";

        ArrayList<String> packageNames = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.PER_APP_SETTINGS_URI, projection, selection, selectionArgs, null);

        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            appName = cursor.getString(0);
        }

        cursor.close();
        return appName;
    }

    /**
     * Same as getBypassVpnApps but selects rows in the AUTO_CONNECT state.
     */
    public ArrayList<String> getAutoConnectApps() {
        String[] projection = {"packageName"};

        String selection = "connectionState=?";
        String[] selectionArgs = {""+AppConstants.PerAppSetting.AUTO_CONNECT.ordinal()};

        ArrayList<String> packageNames = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VyprDataProvider.PER_APP_SETTINGS_URI, projection, selection, selectionArgs, null);

        while(cursor.moveToNext()) {
            packageNames.add(cursor.getString(0));
        }

        cursor.close();
        return packageNames;
    }

    /**
     * Takes the label from PackageManager. If the package is not found the stack trace is printed,
     * and the row is still inserted with appName "". connectionState starts at the stored per-app
     * default.
     */
    public void addNewlyInstalledAppToPerAppList(String packageName) {
        Logger.d(packageName + "Installed and added to Per App List");
        ContentValues values = new ContentValues();

        PackageManager pm = VpnApplication.getInstance().getApplicationContext().getPackageManager();
        String name = "";
        try {
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        values.put("appName", name);
        values.put("packageName", packageName);
        values.put("connectionState", ((VpnApplication) context).getUserSettingsWrapper().getPerAppSettingDefault().ordinal());

        context.getContentResolver().insert(VyprDataProvider.PER_APP_SETTINGS_URI, values);

    }

    /**
     * Deletes every row with this package name.
     */
    public void removeUninstalledAppFromPerAppList(String packageName) {
        Logger.d(packageName + "Uninstalled and removed to Per App List");
        String selection = "packageName=?";
        String[] selectionArgs = {packageName};

        context.getContentResolver().delete(VyprDataProvider.PER_APP_SETTINGS_URI, selection, selectionArgs);
    }

    public void changeAppPackageNameInPerAppList(String packageName) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);

        String selection = "packageName=?";
        String[] selectionArgs = {packageName};

        context.getContentResolver().update(VyprDataProvider.PER_APP_SETTINGS_URI, values, selection, selectionArgs);
    }

    /**
     * Builds a selection that leaves out each state the user has hidden, joined by AND, plus an
     * optional name filter. For example, with default and bypass hidden and filter "ma te", it
     * gives "connectionState!=? AND connectionState!=? AND (appName LIKE ? OR appName LIKE ?)"
     * with the DEFAULT and BYPASS_VPN ordinals, "ma%" and "te%". The context parameter shadows the
     * field and is the one handed to the loader.
     */
    public CursorLoader getPerAppCursorLoader(Context context, String filter) {
        UserSettingsWrapper userSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<String>();

        if(!userSettingsWrapper.getPerAppViewShowDefault()) {
            selection += "connectionState!=?";
            selectionArgs.add("" + AppConstants.PerAppSetting.DEFAULT.ordinal());
        }
        if(!userSettingsWrapper.getPerAppViewShowAutoConnect()) {
            // Each earlier clause added exactly one argument, so a non-empty argument list means "
            // AND " is needed.
            if(selectionArgs.size() > 0)
                selection += " AND ";

            selection += "connectionState!=?";
            selectionArgs.add("" + AppConstants.PerAppSetting.AUTO_CONNECT.ordinal());
        }
        if(!userSettingsWrapper.getPerAppViewShowBypass()) {
            if(selectionArgs.size() > 0)
                selection += " AND ";

            selection += "connectionState!=?";
            selectionArgs.add("" + AppConstants.PerAppSetting.BYPASS_VPN.ordinal());
        }

        String sortOrder = "appName";
        // BY_SETTING orders by descending connectionState ordinal, then by name.
        if(userSettingsWrapper.getPerAppSort() == AppConstants.PerAppSort.BY_SETTING) {
            sortOrder = "connectionState DESC, appName";
        }

        Uri baseUri = VyprDataProvider.PER_APP_SETTINGS_URI;

        // With nothing hidden and no filter, the selection stays "" with no arguments.
        if(filter != null && filter.length() > 0)
        {
            if(selectionArgs.size() > 0)
                selection += " AND ";

            // Splits on single spaces, and each piece becomes a prefix match. A double space
            // yields an empty piece whose pattern "%" matches every name.
            String[] patterns = filter.split(" ");
            selection += "(";
            for (int i = 0; i < patterns.length; i++) {
                selection += "appName LIKE ?";
                selectionArgs.add(patterns[i] + "%");
                if (i < patterns.length - 1)
                    selection += " OR ";
            }
            selection += ")";
        }

        String[] selArgs = new String[selectionArgs.size()];
        selArgs = selectionArgs.toArray(selArgs);

        return new CursorLoader(context, baseUri, null, selection, selArgs, sortOrder);
    }
}
