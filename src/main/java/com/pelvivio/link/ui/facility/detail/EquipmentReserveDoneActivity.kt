/*
 * A full-screen confirmation screen for a completed equipment reservation. It reads an
 * EquipmentSummaryEntity from the intent extra PARAM and wraps it in a view object. The view
 * object formats the date, time, day overflow and center name using the active organization's time
 * zone. Without the extra, the layout shows with its fields unfilled. The done button leaves
 * through onBackPressed.
 */
package com.pelvivio.link.ui.facility.detail

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.quarolor.facility.biz.data.entity.EquipmentSummaryEntity
import com.quarolor.facility.biz.ui.IEquipmentReserveDoneViewObjectImpl
import com.pelvivio.link.R

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI

class EquipmentReserveDoneActivity : AppCompatActivity(), DIAware {
    override val di: DI by closestDI()
    companion object {
        // Intent extra key under which callers must put the parcelable reservation summary.
        const val PARAM: String = "PARAM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipment_reserve_done)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<TextView>(R.id.done_btn)?.setOnClickListener(true) {
            onBackPressed()
        }
        intent?.let {
            it.getParcelableExtra<EquipmentSummaryEntity>(PARAM)?.let { param ->
                val viewObject = IEquipmentReserveDoneViewObjectImpl(param)
                // One time zone is shared by the date, time and crossDays calls, so all three
                // agree.
                val timeZone = ActiveOrg.timezoneName(this)
                findViewById<TextView>(R.id.txt_date)?.text  = viewObject.date(timeZone)
                findViewById<TextView>(R.id.txt_name)?.text = viewObject.name()
                findViewById<TextView>(R.id.txt_time)?.text = viewObject.time(timeZone)
                // The day overflow is shown as a "+N" badge, for example 1 gives "+1" and shows
                // the container, while 0 or less hides the container.
                val days = viewObject.crossDays(timeZone)
                findViewById<TextView>(R.id.cross_days)?.text = "+$days"
                findViewById<FrameLayout>(R.id.cross_days_container)?.visibility = if (days>0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.txt_center)?.text = viewObject.centerName()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
