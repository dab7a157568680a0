/*
 * Supplies the per-app DAO, getting the database only when perAppDao is first read.
 */
package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import app.wireguard.PerAppDao

class PerAppRepository(application: Application) {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads run this block once.
     */
    private val daoLazy: Lazy<PerAppDao> = lazy {
        VyprDatabase.getInstance(application).perAppDao()
    }

    val perAppDao: PerAppDao
        get() = daoLazy.value
}
