/*
 * Holds a process-wide application reference, null until assigned, and a running flag.
 */
package com.pelvivio.commonmodules.ui

import androidx.multidex.MultiDexApplication

class CommonApplication {

    companion object {
        var application: MultiDexApplication? = null
        var mainActivityIsRunning = false
    }
}
