package com.rallerex.vyprvpn.repository.databasemodel

/**
 * An alert id the user has read; the Room table `ReadAlert`.
 */
data class ReadAlert(val id: Long)
