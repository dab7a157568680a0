package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost

/**
 * Data access for the TumblerHost table of the older Room database.
 */
@Dao
interface TumblerHostDao {
    @Insert
    fun insert(hosts: List<TumblerHost>)

    @Query("DELETE FROM TumblerHost")
    fun deleteAll()
}
