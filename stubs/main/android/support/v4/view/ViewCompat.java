/*
 * Stand-in for the old Android support library's ViewCompat (not served by Maven Central): the two members the
 * Iconify library's IconTextView calls, handed on to the framework.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
