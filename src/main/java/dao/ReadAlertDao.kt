package dao

/**
 * Data access for the ReadAlert table (ids of alerts the user has read).
 */
interface ReadAlertDao
