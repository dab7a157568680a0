/*
 * Declares the app's Room database, seven entity tables at schema version 9 with one DAO accessor
 * each, built once per process by getInstance with migrations spanning versions 1 to 9. An
 * onCreate callback starts a background refresh that syncs PerApp rows with the device's
 * launchable apps; refreshPerAppList lets one refresh run at a time and delegates to
 * refreshPerAppListWorker, which needs instance already set.
 */
package com.rallerex.vyprvpn.repository.database

import android.app.Application
import android.content.Intent
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.events.PerApp
import app.wireguard.ConnectionEventDao
import app.wireguard.OpenVpnEventDao
import app.events.ConnectionEvent
import app.events.OpenVpnEvent
import app.events.WifiNetwork
import app.events.WireGuardVpnEvent
import app.wireguard.PerAppDao
import app.wireguard.WifiNetworkDao
import app.wireguard.WireGuardVpnEventDao
import androidx.sqlite.db.SupportSQLiteDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.databasemodel.ReadAlert
import com.rallerex.vyprvpn.repository.databasemodel.Server
import dao.ReadAlertDao
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(
    entities = [
        Server::class,
        WifiNetwork::class,
        PerApp::class,
        ConnectionEvent::class,
        OpenVpnEvent::class,
        WireGuardVpnEvent::class,
        ReadAlert::class
    ],
    version = 9, exportSchema = false
)
abstract class VyprDatabase : RoomDatabase() {
    abstract fun connectionEventDao(): ConnectionEventDao
    abstract fun wifiNetworkDao(): WifiNetworkDao
    abstract fun openVpnEventDao(): OpenVpnEventDao
    abstract fun wireGuardVpnEventDao(): WireGuardVpnEventDao
    abstract fun perAppDao(): PerAppDao
    abstract fun serverDao(): ServerDao
    abstract fun readAlertDao(): ReadAlertDao

    companion object {
        @Volatile
        private var instance: VyprDatabase? = null
        @Volatile
        private var refreshing = false

        /**
         * The lock on the companion means concurrent first calls build only one database; later
         * calls return that instance and ignore their application argument.
         */
        fun getInstance(application: Application): VyprDatabase = synchronized(this) {
            if (instance == null) {
                // The eight migrations each step one version, so a version 1 file runs all of them
                // in order; when no path exists, fallbackToDestructiveMigration recreates the
                // database instead of failing.
                val builder = Room.databaseBuilder(
                    application,
                    VyprDatabase::class.java,
                    "vypr-database.db"
                ).addMigrations(
                    AddChameleonVersionAndPortsMigration(1, 2),
                    AddProtocolFlagsMigration(2, 3),
                    AddServerIdMigration(3, 4),
                    CreateWireGuardVpnEventMigration(4, 5),
                    AddHasChameleon3Migration(5, 6),
                    AddStatusAndReadAlertMigration(6, 7),
                    AddSpokeIdAndWireGuardUrlMigration(7, 8),
                    DropTumblerHostMigration(8, 9)
                ).fallbackToDestructiveMigration(false)

                builder.addCallback(object : RoomDatabase.Callback() {
                    // Room calls onCreate only when the database file is first created, so this
                    // seeds the PerApp rows once; later refreshes need an explicit call to
                    // refreshPerAppList.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        GlobalScope.launch(Dispatchers.IO) {
                            refreshPerAppList(application)
                        }
                    }
                })
                instance = builder.build()
            }

            instance as VyprDatabase
        }

        suspend fun refreshPerAppList(application: Application) {
            // Reads the old flag and sets it to true in one locked step, so a caller that finds it
            // already true returns at once instead of waiting, and overlapping refreshes collapse
            // into one.
            val busy = synchronized(this) { refreshing.also { refreshing = true } }
            if (busy) return
            try {
                refreshPerAppListWorker(application)
            } catch (e: Exception) {
                // Failures are logged and swallowed; the finally below still clears the flag so a
                // later call can retry.
                Timber.e(e)
            } finally {
                refreshing = false
            }
        }

        suspend fun refreshPerAppListWorker(application: Application) {
            val dao = instance?.perAppDao() ?: return
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val appList = application.packageManager.queryIntentActivities(mainIntent, 0)

            val oldAppList: List<PerApp> = try {
                dao.getAll()
            } catch (e: Exception) {
                listOf()
            }

            val newAppList = ArrayList<PerApp>()
            val newerAppNames = ArrayList<String>()
            for (i in appList) {
                val packageName = i.activityInfo.applicationInfo.packageName
                // Recorded before the self-skip, so the app's own package always counts as present
                // and never lands on the delete list.
                newerAppNames.add(packageName)

                // do not add ourselves to the list at all.
                if (packageName == application.packageName) continue

                val oldApp = oldAppList.filter { it.packageName == packageName }
                @Suppress("SpellCheckingInspection")
                val packageSetting = if (oldApp.isNotEmpty()) oldApp[0].vpnSetting else PerAppSetting.VPN_PREFERRED
                val packageLabel = i.loadLabel(application.packageManager).toString()
                newAppList.add(PerApp(packageName, packageLabel, packageSetting))
            }
            dao.insertAll(newAppList)

            val deletedAppNames = ArrayList<String>()
            // Stored packages missing from the launcher query are deleted: with stored {a, b} and
            // launchable {a, c}, b is deleted and c was inserted above with the default setting.
            for (i in oldAppList) {
                if (!newerAppNames.contains(i.packageName)) {
                    deletedAppNames.add(i.packageName)
                }
            }
            if (deletedAppNames.isEmpty()) return
            dao.deleteByPackages(deletedAppNames)
        }
    }
}
