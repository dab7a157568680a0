package com.rallerex.vyprvpn.app.ui.server

import android.os.Build

/** Whether the device runs Android 6.0 (Marshmallow) or later. */
val osIsMarshmallowOrLater: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
