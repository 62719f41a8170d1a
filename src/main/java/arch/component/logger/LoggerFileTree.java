/*
 * Timber tree that writes log entries to a per-app file in the background. log() stamps each entry
 * on the caller's thread, adds it to a concurrent queue and interrupts one writer thread started
 * in the constructor. The writer drains the queue into a list and appends the list to the file
 * when it holds a multiple of the cache size or once a timeout has passed, and otherwise sleeps.
 * After a successful append, a file over the size limit is gzipped to a timestamped copy and
 * emptied.
 */
package arch.component.logger;

import android.app.Application;
import android.os.SystemClock;

import arch.android.fileutils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

class LoggerFileTree extends Timber.Tree {
    /**
     * Shared by every logging thread, so log() formats only while holding this object's lock.
     */
    private static final SimpleDateFormat LOGGER_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Used only on the writer thread, when naming a compressed copy.
     */
    private static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);

    /**
     * LoggerThread 睡眠时长(30s)
     */
    private static final long THREAD_SLEEP_THRESHOLD_MILLISECONDS = 1000 * 30;

    /**
     * 转移无对象区间时长(10s)
     */
    private static final long NO_OP_DELAY_THRESHOLD_MILLISECONDS = 1000 * 10;

    /**
     * Weak, so the logger does not keep the Application alive; file work gives up once it is
     * cleared.
     */
    private final WeakReference<Application> mAppReference;

    private final String mAppLogFileName;

    /**
     * Hand-off between caller threads, which add, and the writer thread, which polls.
     */
    private final Queue<LogSentence> mLogCacheQueue = new ConcurrentLinkedQueue<>();
    private LoggerThread mLoggerThread;

    /**
     * 需要确保Application在整个应用周期都存在
     *
     * @param application at application
     * @param appName     at application name
     */
    public LoggerFileTree(Application application, String appName) {
        mAppReference = new WeakReference<>(application);
        mAppLogFileName = LoggerFileConfig.generateAppName(appName);
        startLoggerThread();
    }

    //
    // Logger cache handler
    //

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // 包含Thread name信息
        // SimpleDateFormat is not thread-safe, and log() runs on any caller thread.
        String time;
        synchronized (LOGGER_TIME_FORMAT) {
            time = LOGGER_TIME_FORMAT.format(new Date());
        }
        String name = Thread.currentThread().getName();
        LogSentence sentence = new LogSentence(time, name, priority, tag, message, t);

        // 加入队列, 唤醒Thread
        mLogCacheQueue.add(sentence);
        // Wakes the writer if it is sleeping; if it is busy, the pending interrupt makes its next
        // sleep return at once, so the entry is taken on the following pass.
        mLoggerThread.interrupt();
    }

    //
    // Logger Thread Util
    //

    private void startLoggerThread() {
        if (mLoggerThread == null) {
            mLoggerThread = new LoggerThread(
                    mAppReference,
                    mAppLogFileName,
                    LoggerFileConfig.LOG_CACHE_SIZE,
                    mLogCacheQueue);
        }
        // Only the constructor calls this, while the thread is not yet alive, so start() runs
        // once.
        if (!mLoggerThread.isAlive()) {
            mLoggerThread.markStop(false);
            mLoggerThread.start();
        }
    }

    private void stopLoggerThread() {
        if (mLoggerThread != null && !mLoggerThread.isInterrupted()) {
            mLoggerThread.markStop(true);
            mLoggerThread.interrupt();
        }
    }

    //
    // Inner class
    //

    private static class LoggerThread extends Thread {
        private static final String TAG = "LoggerThread";

        final WeakReference<Application> mAppReference;
        final String mLogFileName;
        final int mLogCacheSize;
        /**
         * Entries drained from the queue and waiting to be written; only the writer thread touches
         * it.
         */
        final List<LogSentence> mLogsListCache;
        final Queue<LogSentence> mLogQueue;

        private boolean mStop;

        /**
         * Start of the flush timeout; set only by restoreTimeout, which only the constructor
         * calls.
         */
        long mLogTimeoutStart;

        public LoggerThread(WeakReference<Application> appReference, String logFileName, int logCacheSize, Queue<LogSentence> logQueue) {
            mAppReference = appReference;
            mLogFileName = logFileName;
            mLogCacheSize = logCacheSize;
            mLogQueue = logQueue;
            mLogsListCache = new ArrayList<>();
            mStop = false;

            // update timeout flag
            restoreTimeout();
        }

        @Override
        public void run() {
            Lock lock = new ReentrantLock();
            while (true) {
                // Dequeue sentences from queue
                lock.lock();
                // Moves every queued entry into the cache before the flush decision.
                dequeueFromLogsQueue();
                lock.unlock();

                long interruptDelay = THREAD_SLEEP_THRESHOLD_MILLISECONDS;

                // Is cache has logs ?
                boolean noEmpty = mLogsListCache.size() > 0;
                // If cache has logs and count is 10 mode, its able to handle logs
                boolean needHandle = noEmpty && ((mLogsListCache.size() % mLogCacheSize) == 0);
                // If cache count is a multiple of 10, we will handle its
                if (needHandle) {
                    // Example with cache size 10: 10 or 20 cached entries flush here, while 11
                    // falls to the timeout check; a failed append keeps its entries, so the count
                    // can pass 10 and skip later multiples.
                    flushLogs();
                } else {
                    // Check timeout
                    if (noEmpty) {
                        // compute
                        long logCompute = SystemClock.elapsedRealtime() - mLogTimeoutStart;
                        // The start mark is never reset after construction, so once 10 s have
                        // passed since then, each pass with a non-empty cache flushes; before
                        // that, entries wait and the thread sleeps 10 s instead of 30 s.
                        if (logCompute >= NO_OP_DELAY_THRESHOLD_MILLISECONDS) {
                            // handle logs
                            flushLogs();
                        } else {
                            // change wheel time
                            interruptDelay = NO_OP_DELAY_THRESHOLD_MILLISECONDS;
                        }
                    }
                }

                // Check if thread has been marked to be stop
                if (mStop) {
                    return;
                }

                // Otherwise hang this thread here
                sleepWithDelay(interruptDelay);
            }
        }

        //
        // Control the thread life cycle
        //

        private void markStop(boolean stop) {
            mStop = stop;
        }

        //
        // Logs queue
        //

        private void restoreTimeout() {
            mLogTimeoutStart = SystemClock.elapsedRealtime();
        }

        private void dequeueFromLogsQueue() {
            // Polls until the queue is empty, so entries added during the loop are taken as well.
            LogSentence sentence = mLogQueue.poll();
            while (sentence != null) {
                mLogsListCache.add(sentence);
                sentence = mLogQueue.poll();
            }
        }

        private void flushLogs() {
            // Check sentences's length
            int length = mLogsListCache.size();
            if (length == 0) {
                return;
            }
            handleLogSentences();
        }

        private void flushLogsDone() {
            synchronized (mLogsListCache) {
                mLogsListCache.clear();
            }
        }

        /**
         * An interrupt from log() ends the sleep early; the exception is swallowed and the loop
         * goes on.
         */
        private void sleepWithDelay(long delay) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }

        //
        // Save into file
        //

        private void handleLogSentences() {
            // Check file
            Application application = mAppReference.get();
            // Creates the folder and file if needed; a null result, such as from a cleared
            // Application, leaves the entries cached for a later pass.
            File logger = LoggerFileConfig.getLoggerFile(application, mLogFileName);
            if (logger == null) {
                return;
            }
            // Check cache list
            int length = mLogsListCache.size();
            if (length == 0) {
                return;
            }
            // After all, Handle sentences
            synchronized (mLogsListCache) {
                // On a failed append the cache is kept, so the same entries are retried on a later
                // flush.
                boolean result = FileUtils.createInstance().append(application, logger.getAbsolutePath(), mLogsListCache);
                if (!result) {
                    return;
                }

                // Compress condition
                boolean compress = logger.length() > LoggerFileConfig.LOG_FILE_MAX_SIZE_THRESHOLD;
                // Size is checked after each successful append, so a file can pass the limit by up
                // to one batch before it is rotated.
                if (compress) {
                    rotateLogFiles();
                }

                // Cleared only after a successful append, whether or not rotation succeeded.
                flushLogsDone();
            }
        }

        //
        // Rotate file
        //

        private void rotateLogFiles() {
            Application application = mAppReference.get();
            File logger = LoggerFileConfig.getLoggerFile(application, mLogFileName);
            if (logger == null) {
                return;
            }
            // The file is emptied only when compression succeeds, so a failed compression leaves
            // the full log in place.
            if (!canCompress(logger)) {
                return;
            }
            FileUtils.createInstance().empty(application, logger.getAbsolutePath());
        }

        private boolean canCompress(File srcFile) {
            Application application = mAppReference.get();
            if (application == null) {
                return false;
            }
            String sourceName = srcFile.getName();
            // Example: "my_app.log" gives "my_app_" plus the time plus ".gz" in the same folder;
            // names from generateAppName always contain a dot.
            String targetName = sourceName.substring(0, sourceName.lastIndexOf('.'));
            String time = FILE_TIME_FORMAT.format(new Date());
            String targetFile = srcFile.getParentFile().getAbsolutePath() + File.separator
                    + targetName + '_' + time + ".gz";
            return FileUtils.createInstance().compress(application, srcFile.getAbsolutePath(), targetFile);
        }
    }
}
