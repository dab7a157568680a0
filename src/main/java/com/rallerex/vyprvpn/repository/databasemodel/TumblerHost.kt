package com.rallerex.vyprvpn.repository.databasemodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An API or download host of the older Room database (table `TumblerHost`, schema version 2);
 * [type] is a [HostType] code.
 */
@Entity
data class TumblerHost(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    @ColumnInfo(name = "name") val host: String,
    val type: Int
)
