package arch.component.logger;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree for release builds: only warnings and errors reach logcat.
 */
class TimberReleaseTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag, message);
    }
}
