package com.rallerex.vyprvpn.app.ui.license

/**
 * One row of the TV licence list: the library's name and its licence text or address.
 */
data class LicenseTvItem(val title: String, val items: List<String>)
