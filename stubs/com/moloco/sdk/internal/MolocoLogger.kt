/* Stand-in for the Moloco ad SDK's logger (the SDK can't be had here): logs through android.util.Log. */
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
