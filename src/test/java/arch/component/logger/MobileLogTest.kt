/*
 * Exercises MobileLog end to end. Lines land in a log file named after the app, the file rotates
 * into one gzip archive once it grows large, and both files are then exported to external storage
 * and deleted. Writing happens asynchronously, so the test polls the files with waitUntil instead
 * of reading them at once.
 */
package arch.component.logger

import android.app.Application
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileLogTest {

    /**
     * Polls every 100 ms for at most 60 s. On timeout it returns silently, and the assertion that
     * follows reports the failure.
     */
    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    }

    @Test
    fun linesGoToTheFileWhichRotatesIntoAnArchiveAndTheLogsAreExportedThenDeleted() {
        // The app name "Arch Test" yields file names starting with "arch_test" and an export
        // folder using the name as given.
        MobileLog.init(RuntimeEnvironment.getApplication(), "Arch Test", false)
        // The writer takes batches of 10; 900 lines of 2 KB pass the 1.6 MB limit once.
        MobileLog.i(javaClass, "first line")
        // Because "first line" is written before the filler, it ends up in the rotated archive and
        // not in the current log.
        repeat(899) { MobileLog.i(javaClass, "x".repeat(2000)) }
        // singleOrNull yields null while no archive exists, and also if more than one matches.
        fun archive() = MobileLog.getLogFiles()!!.singleOrNull { it.name.startsWith("arch_test_") && it.name.endsWith(".gz") }
        // The archive is read once the writer has finished it.
        fun archived() = runCatching { GZIPInputStream(archive()!!.inputStream()).reader().readText() }.getOrNull()
        // While the writer is still producing the archive, reading the gzip fails, so archived()
        // yields null and the poll continues.
        waitUntil { archived() != null }
        assertTrue(archived()!!.contains("first line"))
        val archive = archive()!!

        // After rotation these ten short lines, one full writer batch, go to the fresh
        // arch_test.log.
        repeat(10) { MobileLog.i(javaClass, "line $it") }
        val log = File(MobileLog.getLogFile(), "arch_test.log")
        waitUntil { log.readText().endsWith("line 9\n") }
        // Each line ends with the level tag P4, the logging class name, a tab and the message.
        assertTrue(log.readText().endsWith("P4/${javaClass.name}:\t line 9\n"))

        assertTrue(MobileLog.exportAllLogs())
        val exported = File(Environment.getExternalStorageDirectory(), "data/Arch Test/logs")
        // The export holds exactly the current log and the single archive.
        assertEquals(setOf(log.name, archive.name), exported.list()!!.toSet())
        assertTrue(MobileLog.deleteAllLogs())
        // Once everything is deleted, getLogFiles answers null instead of an empty array.
        assertNull(MobileLog.getLogFiles())
    }
}
