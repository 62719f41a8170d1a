/*
 * A full-screen screen that shows a description passed as the string extra PARAM_DESC in a
 * scrollable TextView. The back button finishes the activity.
 */
package com.pelvivio.link.ui.facility.detail

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.joanzapata.iconify.widget.IconTextView

class ReadMoreActivity: AppCompatActivity() {
    companion object {
        const val PARAM_DESC: String = "PARAM_DESC"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_read_more)
        // If the extra is missing, the description view keeps the text from the layout and gets no
        // scrolling behavior.
        intent?.getStringExtra(PARAM_DESC)?.let {
            findViewById<TextView>(R.id.desc)?.text = it
            // ScrollingMovementMethod lets the TextView scroll long text by itself, without a
            // surrounding ScrollView.
            findViewById<TextView>(R.id.desc)?.movementMethod = ScrollingMovementMethod();
        }
        findViewById<IconTextView>(R.id.back_button).setOnClickListener(true) {
            finish()
        }
    }
}
