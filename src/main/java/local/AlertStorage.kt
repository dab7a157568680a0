package local

import android.app.Application
import android.content.Context
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import dao.ReadAlertDao

/**
 * Where the ids of the alerts the user has read are kept: the database's ReadAlert table.
 */
class AlertStorage(context: Context) {
    val service: Lazy<ReadAlertDao> = lazy {
        VyprDatabase.getInstance(context.applicationContext as Application).readAlertDao()
    }
}
