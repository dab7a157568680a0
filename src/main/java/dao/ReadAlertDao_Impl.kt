package dao

import androidx.room.RoomDatabase

class ReadAlertDao_Impl(
    val __db: RoomDatabase,
) : ReadAlertDao
