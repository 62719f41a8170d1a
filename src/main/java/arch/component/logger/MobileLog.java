/*
 * Static logging facade: init() stores the Application and app name and plants Timber trees, after
 * which the level methods forward to Timber with the caller's class name as the tag. The tag-less
 * e() overloads bypass Timber and write straight to Android's log. The remaining methods list,
 * delete and export the logs directory that the file tree fills.
 */
package arch.component.logger;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import arch.android.fileutils.FileUtils;

import java.io.File;

import timber.log.Timber;

public class MobileLog {
    /**
     * Prefix for the messages sent straight to Log.e.
     */
    private static final String RELEASE = "[Release] ";
    private static final String TAG = "MobileLog";

    /**
     * Set by init(); until then each file method returns null or false.
     */
    private static Application sApplication;
    private static String sAppName;

    public static void init(Application application, String appName, boolean isDebug) {
        // A null Application plants nothing, so Timber calls reach no tree and the file methods
        // keep returning null or false.
        if (application == null) {
            return;
        }
        sApplication = application;
        sAppName = appName;
        // Debug builds get Timber's console tree; other builds get the release tree.
        if (isDebug) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new TimberReleaseTree());
        }
        // The file tree is planted in both cases, so every Timber call is also written to the
        // file; calling init twice plants a second file tree and each entry is written twice.
        Timber.plant(new LoggerFileTree(application, appName));
    }

    private static Timber.Tree getTimberTree(Class clazzName) {
        // Timber.tag sets a one-time tag for the next log call on the current thread, here the
        // class's fully qualified name.
        return Timber.tag(clazzName.getName());
    }

    public static void debug(String message) {
    }

    public static void d(String message) {
        Timber.d(message);
    }

    public static void d(Class clazzName, String message) {
        getTimberTree(clazzName).d(message);
    }

    public static void d(Class clazzName, String message, Object... args) {
        getTimberTree(clazzName).d(message, args);
    }

    public static void d(Class clazzName, Throwable throwable, String message) {
        getTimberTree(clazzName).d(throwable, message);
    }

    public static void d(Class clazzName, Throwable throwable, String message, Object... args) {
        getTimberTree(clazzName).d(throwable, message, args);
    }

    public static void logEvent(Class clazzName, String eventName, String message) {
        // Event messages are logged at debug level, in the form built by composeEventMessage.
        d(clazzName, composeEventMessage(eventName, message));
    }

    public static void w(Class clazzName, String message) {
        getTimberTree(clazzName).w(message);
    }

    public static void w(Class clazzName, Throwable throwable, String message) {
        getTimberTree(clazzName).w(throwable, message);
    }

    public static void logEvent(Class clazzName, String eventName, String message, Object... args) {
        d(clazzName, composeEventMessage(eventName, message), args);
    }

    public static void logEvent(Class clazzName, Throwable throwable, String eventName, String message) {
        d(clazzName, throwable, composeEventMessage(eventName, message));
    }

    public static void logEvent(Class clazzName, Throwable throwable, String eventName, String message, Object... args) {
        d(clazzName, throwable, composeEventMessage(eventName, message), args);
    }

    private static String composeEventMessage(String eventName, String message) {
        // Example: eventName "Login" and message "ok" give "[Login] ok".
        return "[" + eventName + "] " + message;
    }

    public static void i(Class clazzName, String message) {
        getTimberTree(clazzName).i(message);
    }

    public static void i(Class clazzName, String message, Object... args) {
        getTimberTree(clazzName).i(message, args);
    }

    public static void i(Class clazzName, Throwable throwable, String message) {
        getTimberTree(clazzName).i(throwable, message);
    }

    public static void i(Class clazzName, Throwable throwable, String message, Object... args) {
        getTimberTree(clazzName).i(throwable, message, args);
    }

    public static void e(String message) {
        // Bypasses Timber, so these entries reach Android's log only and never the log file.
        Log.e(TAG, RELEASE + message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, RELEASE + message, throwable);
    }

    public static void e(Class clazzName, String message) {
        getTimberTree(clazzName).e(message);
    }

    public static void e(Class clazzName, String message, Object... args) {
        getTimberTree(clazzName).e(message, args);
    }

    public static void e(Class clazzName, Throwable throwable, String message) {
        getTimberTree(clazzName).e(throwable, message);
    }

    public static void e(Class clazzName, Throwable throwable, String message, Object... args) {
        getTimberTree(clazzName).e(throwable, message, args);
    }

    public static void e(String channel, String error, Throwable throwable) {
        // Example: channel "net" on thread "main" gives "[net : main] " before the error, and the
        // "[Release] " prefix is then added in front.
        e("[" + channel + " : " + Thread.currentThread().getName() + "] " + error, throwable);
    }

    public static void e(String channel, String error) {
        e("[" + channel + " : " + Thread.currentThread().getName() + "] " + error);
    }

    //
    // Logs
    //

    public static File getLogFile() {
        if (sApplication == null) {
            return null;
        }
        // Returns the logs directory, not a single file, or null if no flush has created it yet.
        return LoggerFileConfig.getLoggerDir(sApplication);
    }

    public static File[] getLogFiles() {
        if (sApplication == null) {
            return null;
        }
        File logFile = LoggerFileConfig.getLoggerDir(sApplication);
        if (logFile != null && logFile.exists() && logFile.isDirectory()) {
            // Includes the current log and any gzipped copies made by rotation.
            return logFile.listFiles();
        }
        return null;
    }

    public static boolean deleteAllLogs() {
        if (sApplication == null) {
            return false;
        }
        File logFile = LoggerFileConfig.getLoggerDir(sApplication);
        if (logFile == null) {
            return false;
        }
        // Removes the whole directory; the file tree recreates it on its next flush.
        return FileUtils.createInstance().deleteDir(sApplication, logFile.getAbsolutePath());
    }

    public static boolean exportAllLogs() {
        if (sApplication == null) {
            return false;
        }
        File[] logFile = getLogFiles();
        if (logFile == null || logFile.length == 0) {
            return false;
        }
        File logSource = LoggerFileConfig.getLoggerDir(sApplication);
        // Example: app name "demo" targets <external storage>/data/demo/logs/, using the raw app
        // name rather than the lowercased file name.
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "data" + File.separator
                + sAppName + File.separator
                + LoggerFileConfig.LOG_FILE_FOLDER + File.separator;
        // Copies the whole logs directory, gzipped copies included, to that path.
        return FileUtils.createInstance().copyDir(sApplication, logSource.getAbsolutePath(), externalStoragePath);
    }
}
