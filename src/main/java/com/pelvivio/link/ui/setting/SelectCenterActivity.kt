/*
 * Hosts the centre-selection fragment in its container and shows an action-bar Up arrow that
 * behaves like Back.
 */
package com.pelvivio.link.ui.setting

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.pelvivio.link.R

class SelectCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_center_activity)
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that state. commitNow applies the change
        // synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SelectCenterFragment.newInstance())
                .commitNow()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is treated as Back, then the event still passes to super.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
