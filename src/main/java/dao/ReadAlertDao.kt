package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rallerex.vyprvpn.repository.databasemodel.ReadAlert

/**
 * Data access for the ReadAlert table (ids of alerts the user has read).
 */
@Dao
interface ReadAlertDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun markAlertRead(readAlert: ReadAlert)

    @Query("SELECT EXISTS(SELECT 1 FROM `ReadAlert` WHERE id = :id)")
    suspend fun isAlertRead(id: Long): Boolean
}
