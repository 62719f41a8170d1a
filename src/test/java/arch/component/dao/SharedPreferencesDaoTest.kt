/*
 * Checks under Robolectric that values saved through one SharedPreferences dao are read back by a
 * dao created later on the same context. It also checks that removing the last string from a
 * string set leaves no set at all.
 */
package arch.component.dao

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPreferencesDaoTest {

    @Test
    fun aSavedValueIsReadBackByAnotherDaoAndAnEmptiedSetIsRemoved() {
        val context = RuntimeEnvironment.getApplication()
        DaoComponentContext.createSharedPreferencesDao(context).save("center_id", 42)
        DaoComponentContext.createSharedPreferencesDao(context).addInStringSet("favourites", "pool")

        val dao = DaoComponentContext.createSharedPreferencesDao(context)
        assertEquals(42, dao.getInt("center_id"))
        assertEquals(setOf("pool"), dao.getSet("favourites"))
        dao.deleteSetString("favourites", "pool")
        // "pool" was the only member, so deleting it removes the set, and getSet answers null
        // rather than an empty set.
        assertNull(dao.getSet("favourites"))
    }
}
