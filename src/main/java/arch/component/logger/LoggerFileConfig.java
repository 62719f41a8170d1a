/*
 * Holds log-file constants and resolves paths under the app's internal files directory. File names
 * come from the app name, the per-file lookup creates the folder and file on demand, and the
 * directory lookup only reports a folder that already exists. Each lookup returns null instead of
 * throwing when the application is null or the file system refuses.
 */
package arch.component.logger;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

class LoggerFileConfig {
    static final String LOG_FILE_FOLDER = "logs";
    static final String LOG_FILE_NAME = "%s.log";
    /**
     * Size in bytes above which a freshly appended log file is compressed and then emptied.
     */
    static final long LOG_FILE_MAX_SIZE_THRESHOLD = 1677312L;
    /**
     * Count of buffered entries at which the writer thread flushes without waiting for the
     * timeout.
     */
    static final int LOG_CACHE_SIZE = 10;

    static String generateAppName(final String appName) {
        String modifyString = appName;

        // 将空格和-替换为_
        modifyString = modifyString.replaceAll(" ", "_");
        modifyString = modifyString.replaceAll("-", "_");

        // Example: "My App-Beta" becomes "my_app_beta.log".
        return String.format(Locale.US, LOG_FILE_NAME, modifyString.toLowerCase());
    }

    /**
     * 获取logger文件
     *
     * @param application application
     * @param fileName    logger file name
     * @return logger file
     */
    static File getLoggerFile(final Application application, String fileName) {
        return getFile(application, LOG_FILE_FOLDER, fileName);
    }

    /**
     * Unlike getFile, this never creates the folder, so it returns null until a first flush has
     * made it.
     */
    static File getLoggerDir(final Application application) {
        if (application == null) {
            return null;
        }
        String logDirectory = application.getFilesDir().getAbsolutePath()
                + File.separator
                + LOG_FILE_FOLDER;
        File loggerDir = new File(logDirectory);
        if (!loggerDir.exists()) {
            return null;
        }
        return loggerDir;
    }

    private static File getFile(Application application, String relativePath, String target) {
        if (application == null) {
            return null;
        }
        if (target == null) {
            return null;
        }
        String logDirectory = application.getFilesDir().getAbsolutePath() + File.separator + relativePath;
        String logDir = logDirectory + File.separator + target;
        File logFolder = new File(logDirectory);
        if (!logFolder.exists()) {
            if (!logFolder.mkdirs()) {
                return null;
            }
        }
        File loggerFile = new File(logDir);
        boolean fileExist = loggerFile.exists();
        if (!fileExist) {
            try {
                fileExist = loggerFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An IOException leaves fileExist false, so the caller gets null and skips writing.
        if (fileExist) {
            return loggerFile;
        }
        return null;
    }
}
