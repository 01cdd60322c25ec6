/*
 * Deletes each subdirectory of the activity's cache directory, waits three seconds, and then, on
 * the main thread, finishes the activity and ends the process with status 1. It must run inside a
 * coroutine, and plain files at the cache root are kept.
 */
package com.daltanor.phonecooler.ui.dashboard

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class ResetRunnableCleanupAction(private val activity: DashboardActivity) {

    suspend operator fun invoke() {
        // Remove every folder left in the cache directory before restarting
        val list = activity.cacheDir.list()
        for (item in list) {
            val file = File(activity.cacheDir, item)
            if (file.isDirectory) {
                FileUtils.deleteDirectory(file)
            }
        }
        delay(3000)
        withContext(Dispatchers.Main) {
            activity.finish()
            System.exit(1)
        }
    }
}
