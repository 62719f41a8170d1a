/*
 * Package-private factory; each call builds a new SharedPreferencesDaoImpl around the given
 * context.
 */
package arch.component.dao;

import android.content.Context;

class Injections {
    static SharedPreferencesDao createSharedPreferencesDao(Context context) {
        return new SharedPreferencesDaoImpl(context);
    }
}
