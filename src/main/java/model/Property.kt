package model

/** One property of a Mixpanel event: its name and its value as text. */
data class Property(val key: String, val value: String)
