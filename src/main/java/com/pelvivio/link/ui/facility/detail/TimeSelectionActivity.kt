/*
 * Lets the user pick a start time and a duration on two scrolling wheels, then opens
 * RecommendationActivity with the chosen start timestamp and duration. The initial start comes
 * from KEY_START_TIME, or, when that is -1, from server time on the day in KEY_SELECTED_DATE. The
 * initial duration comes from KEY_DURATION. Each wheel's scroll listener turns scrollY into
 * minutes using a pixels-per-step scale, and that scale is recomputed by a global layout listener.
 * Spacer views are added in a posted runnable after the labels are inflated. A RESULT_OK reply to
 * REQUEST_RESERVATION closes this screen too.
 */
package com.pelvivio.link.ui.facility.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.forEach
import androidx.core.view.forEachIndexed
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.user.model.IActiveUserForOrg

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class TimeSelectionActivity : AppCompatActivity(), DIAware {

    companion object {
        /**
         * Request code for RecommendationActivity; onActivityResult finishes this screen only when
         * this code comes back with RESULT_OK.
         */
        const val REQUEST_RESERVATION = 3002

        const val KEY_CENTER_ID = "key_center_id"
        const val KEY_CENTER_NAME = "key_center_name"
        const val KEY_EQUIPMENT_TYPE = "key_equipment_type"
        const val KEY_START_TIME = "key_start_time"
        const val KEY_SELECTED_DATE = "key_selected_date"
        const val KEY_DURATION = "key_duration"
        const val KEY_CATEGORY_ID = "key_category_id"

        /**
         * Step size of both wheels, which gives 12 steps per hour and 288 steps per day.
         */
        const val MIN_MINUTES = 5
    }

    override val di: DI by closestDI()

    /**
     * Minute of the day picked on the time wheel; only the time wheel's scroll listener changes
     * it.
     */
    private var mStartMinutes = 0
    /**
     * Picked duration in minutes; the duration wheel's listener always sets it to a multiple of
     * MIN_MINUTES of at least 5.
     */
    private var mDurationMinutes = MIN_MINUTES

    /**
     * -1 means no preset start; the wheel then follows server time, and the day comes from
     * KEY_SELECTED_DATE.
     */
    private val mStartTime: Long by lazy { intent?.getLongExtra(KEY_START_TIME, -1) ?: -1 }

    /**
     * Emits twice, first the current estimate and then the value after syncing, so the observer in
     * initTimeWheel may move the wheel twice.
     */
    private val mCurrentTime: LiveData<Long> = liveData {
            delay(100)
            emit(ServerTimeManager.currentTimestamp())
            ServerTimeManager.syncCurrentTime(this@TimeSelectionActivity)
            emit(ServerTimeManager.currentTimestamp())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_selection)

        initTimeWheel()
        initDurationWheel()

        findViewById<IconTextView>(R.id.ic_back)?.setOnClickListener(true) {
            finish()
        }

        val equipmentType: EquipmentTypeEntity? = intent?.getParcelableExtra(KEY_EQUIPMENT_TYPE)
        findViewById<TextView>(R.id.action_bar_title)?.text = equipmentType?.name ?: ""

        var selectedDate = mStartTime
        if(selectedDate == -1L) selectedDate = intent?.getLongExtra(KEY_SELECTED_DATE, 0)?:0

        val org: IActiveUserForOrg by instance()
        val dateHelper = DateHelper(org.orgTimeZone)
        findViewById<TextView>(R.id.time_weekday)?.text = dateHelper.orgDateStringFromTimestamp(selectedDate, "EEE, ")
        findViewById<TextView>(R.id.time_date)?.text = dateHelper.orgDateStringFromTimestamp(selectedDate, "MMM d")

        val centerId = intent?.getLongExtra(KEY_CENTER_ID, 0) ?: 0L
        val centerName = intent?.getStringExtra(KEY_CENTER_NAME) ?: ""

        findViewById<MaterialButton>(R.id.apply)?.setOnClickListener(true) {
            // Rejects a booking that runs past midnight: a start at 1380 (23:00) plus 90 minutes
            // gives 1470, which is over 1440.
            if(mStartMinutes + mDurationMinutes > 60 * 24) {
                Toast.makeText(this, R.string.reservation_over_limit, Toast.LENGTH_LONG).show()
            } else {
                val startTime = getStartTime(selectedDate, mStartMinutes)
                startActivityForResult(Intent(this, RecommendationActivity::class.java)
                    .putExtra(KEY_CENTER_ID, centerId)
                    .putExtra(KEY_CENTER_NAME, centerName)
                    .putExtra(KEY_EQUIPMENT_TYPE, equipmentType)
                    .putExtra(KEY_START_TIME, startTime)
                    .putExtra(KEY_DURATION, mDurationMinutes), REQUEST_RESERVATION)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_RESERVATION && resultCode == Activity.RESULT_OK) finish()
    }

    /** Time Wheel Stuff **/

    private var mTimeScale = 0f

    private fun initTimeWheel() {
        val marginTop = resources.getDimensionPixelOffset(R.dimen.wheel_time_margin_offset)

        val wheelContainer = findViewById<LinearLayout>(R.id.wheel_time_container)
        // Runs after layout, so the ScrollView height is known; spacers of half the viewport let
        // the first and last labels reach the cursor. The top spacer is shortened by marginTop and
        // the bottom one lengthened by marginTop / 4.
        wheelContainer?.post {
            val sv = findViewById<ScrollView>(R.id.wheel_time)
            val topPadding = sv!!.height / 2

            findViewById<LinearLayout>(R.id.wheel_time_container)?.apply {
                // Dynamic top margin
                val view = View(this@TimeSelectionActivity)
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    topPadding - marginTop)

                view.layoutParams = layoutParams
                addView(view, 0)
            }

            findViewById<LinearLayout>(R.id.wheel_time_container)?.apply {
                // Dynamic bottom margin
                val view = View(this@TimeSelectionActivity)
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    topPadding + marginTop / 4)

                view.layoutParams = layoutParams
                addView(view)
            }
        }

        // Calculate the position to snap time wheel
        findViewById<LinearLayout>(R.id.wheel_time_container)?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val stripHeight = findViewById<LinearLayout>(R.id.wheel_time_container).height
                val scrollHeight = findViewById<ScrollView>(R.id.wheel_time).height
                // The scrollable range, strip height minus viewport, is split into 287 gaps
                // between the positions 0..287. A range of 2870 px gives 10 px per 5-minute step.
                // The listener stays registered and recomputes after every layout, including the
                // one after the spacers are added.
                val scale = 12 * 24 - 1
                mTimeScale = (stripHeight - scrollHeight).toFloat() / scale
            }
        })

        // Inflate items
        val inflater = LayoutInflater.from(this)
        // One label per hour; these are inflated before the posted spacers exist.
        for(h in 0 until 24) {
            inflater.inflate(R.layout.wheel_item_time, findViewById(R.id.wheel_time_container), true)
        }

        // i counts TextView children only; the label text uses i before the increment. With i = 0
        // it shows 12:00 AM, with i = 12 it shows 12:00 PM and with i = 13 it shows 1:00 PM.
        var i = 0
        findViewById<LinearLayout>(R.id.wheel_time_container).forEach {
            if(it is TextView) {
                val h = i % 12
                it.text = "${if(h == 0) 12 else h}:00 ${if (i++ > 11) "PM" else "AM" }"
            }
        }

        findViewById<ScrollView>(R.id.wheel_time)?.viewTreeObserver?.addOnScrollChangedListener {
            val sv = findViewById<ScrollView>(R.id.wheel_time)
            // Truncates to the step the cursor has passed. With a scale of 10 px, scrollY 125
            // gives 12 steps, which is 60 minutes, shown as 1:00 AM.
            val minutes = (sv.scrollY / mTimeScale).toInt() * MIN_MINUTES
            mStartMinutes = minutes

            // 785 minutes gives hour 13 and minute 5, displayed as "1:05" with PM.
            val hour = TimeUnit.HOURS.convert(minutes.toLong(), TimeUnit.MINUTES)
            val minute = minutes % 60

            val displayHour = hour % 12
            val displayTime = "${if(displayHour == 0L) 12 else displayHour}:" +
                "${if(minute < 10) "0" else ""}$minute"
            findViewById<TextView>(R.id.wheel_time_cursor)?.text = displayTime

            findViewById<TextView>(R.id.wheel_time_cursor_apm)?.text = if(hour > 11) "PM" else "AM"
        }

        // A preset start time positions the wheel once; otherwise the wheel tracks each emission
        // of mCurrentTime.
        if(mStartTime == -1L) {
            mCurrentTime.observe(this) {
                scrollToTime(it)
            }
        } else {
            // Scrolls after 100 ms. If mTimeScale is still 0 by then, scrollToTime scrolls only by
            // its offset.
            findViewById<LinearLayout>(R.id.wheel_time_container)?.postDelayed({ scrollToTime(mStartTime) }, 100)
        }
    }

    private fun scrollToTime(time: Long) {
        val org: IActiveUserForOrg by instance()
        val dateHelper = DateHelper(org.orgTimeZone)
        // Hour and minute are read in the org time zone; text that does not parse counts as 0.
        val hour = dateHelper.orgDateStringFromTimestamp(time, "H").toIntOrNull() ?: 0
        val minute = dateHelper.orgDateStringFromTimestamp(time, "m").toIntOrNull() ?: 0
        val minutes = hour * 60 + minute

        // Rounds up to the next step: 10:07 is 607 minutes, which is 121 steps plus 1, giving 122
        // steps, shown as 10:10.
        val gap = minutes / MIN_MINUTES + if(minute % MIN_MINUTES == 0) 0 else 1

        val marginTop = resources.getDimensionPixelOffset(R.dimen.wheel_time_scroll_offset)

        // The pixel offset is added for every step except the first. The listener divides scrollY
        // by mTimeScale and truncates, so an offset smaller than one step still reads back as gap.
        findViewById<ScrollView>(R.id.wheel_time)?.scrollTo(0, (gap * mTimeScale + if (gap == 0) 0 else marginTop).toInt())
    }

    /** Duration Wheel Stuff **/

    private var mDurationScale = 0f
    /**
     * Built like the time wheel, except that both spacers are shortened by marginTop and snapping
     * rounds to the nearest step.
     */
    private fun initDurationWheel() {
        val marginTop = resources.getDimensionPixelOffset(R.dimen.wheel_time_margin_offset)

        val wheelContainer = findViewById<LinearLayout>(R.id.wheel_duration_container)
        wheelContainer?.post {
            val sv = findViewById<ScrollView>(R.id.wheel_duration)
            val topPadding = sv!!.height / 2

            findViewById<LinearLayout>(R.id.wheel_duration_container)?.apply {
                // Dynamic top margin
                val view = View(this@TimeSelectionActivity)
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    topPadding - marginTop)

                view.layoutParams = layoutParams
                addView(view, 0)
            }

            findViewById<LinearLayout>(R.id.wheel_duration_container)?.apply {
                // Dynamic bottom margin
                val view = View(this@TimeSelectionActivity)
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    topPadding - marginTop)

                view.layoutParams = layoutParams
                addView(view)
            }
        }

        // Calculate the position to snap duration wheel
        findViewById<LinearLayout>(R.id.wheel_duration_container)?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val stripHeight = findViewById<LinearLayout>(R.id.wheel_duration_container).height
                val scrollHeight = findViewById<ScrollView>(R.id.wheel_duration).height
                val scale = 12 * 24
                // The range is split into 288 steps and widened by 2 * marginTop, the amount both
                // spacers were shortened by.
                mDurationScale = (stripHeight - scrollHeight + marginTop * 2).toFloat() / scale
            }
        })

        // Inflate items
        val inflater = LayoutInflater.from(this)
        // 288 labels, covering 5 minutes to 24 hours.
        for(h in 0 until 288) {
            inflater.inflate(R.layout.wheel_item_duration, findViewById(R.id.wheel_duration_container), true)
        }

        // The spacers are added later by the posted runnable, so index 0 is the first label. Index
        // 0 shows "5", index 11 shows "1 h " and index 12 shows "1 h 5".
        findViewById<LinearLayout>(R.id.wheel_duration_container).forEachIndexed { index, view ->
            if(view is TextView) {
                val minutes = MIN_MINUTES * (index + 1)

                val hour = TimeUnit.HOURS.convert(minutes.toLong(), TimeUnit.MINUTES)
                val minute = minutes % 60

                val displayTime = "${if(hour > 0) "$hour h " else ""}${if(minute > 0) "$minute" else ""}"

                view.text = displayTime
            }
        }

        findViewById<ScrollView>(R.id.wheel_duration)?.viewTreeObserver?.addOnScrollChangedListener {
            val sv = findViewById<ScrollView>(R.id.wheel_duration)
            val scroll = sv.scrollY

            // Adding half a step before truncating rounds to the nearest step. With a scale of 10,
            // scrollY 14 gives 1.9, which becomes 10 minutes, and scrollY 15 gives 2.0, which
            // becomes 15 minutes.
            val scrolled = (scroll + mDurationScale * 0.5f) / mDurationScale

            // Step 0 means 5 minutes, so a duration of 0 is never produced.
            val minutes = ((scrolled.toInt()) + 1) * MIN_MINUTES

            mDurationMinutes = minutes

            val hour = TimeUnit.HOURS.convert(minutes.toLong(), TimeUnit.MINUTES)
            val minute = minutes % 60

            findViewById<TextView>(R.id.wheel_duration_cursor_hour)?.text = ("$hour")
            // Zero parts are hidden: 60 minutes shows only the hour, and 45 minutes shows only the
            // minutes.
            findViewById<TextView>(R.id.wheel_duration_cursor_hour)?.visibility = if(hour > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.wheel_duration_cursor_hour_unit)?.visibility = if(hour > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.wheel_duration_cursor_minute)?.text = ("$minute")
            findViewById<TextView>(R.id.wheel_duration_cursor_minute)?.visibility = if(minute > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.wheel_duration_cursor_minute_unit)?.visibility = if(minute > 0) View.VISIBLE else View.GONE
        }

        findViewById<LinearLayout>(R.id.wheel_duration_container)?.postDelayed({
            // Falls back to 30 minutes when there is no intent.
            val duration = intent?.getIntExtra(KEY_DURATION, 30)?: 30
            scrollToDuration(duration)
        }, 100)
    }

    private fun scrollToDuration(duration: Int = 30) {
        // The inverse of the listener: 30 minutes is step 5. Durations under 5 minutes clamp to
        // step 0, which the listener reads as 5 minutes.
        val gap = Math.max(duration / MIN_MINUTES - 1, 0)
        findViewById<ScrollView>(R.id.wheel_duration)?.scrollTo(0, (gap * mDurationScale).toInt())
    }

    // minutes -> 0 : 00 AM
    private fun getStartTime(date: Long, minutes: Int): Long {
        val org: IActiveUserForOrg by instance()
        val dateHelper = DateHelper(org.orgTimeZone)

        // Reformats the date as the org-zone calendar day and parses it back with the hour and
        // minute, using the same DateHelper. With minutes 605, the string becomes "d 10:5", which
        // is 10:05 on that day.
        val d = dateHelper.orgDateStringFromTimestamp(date, "yyyy-MM-dd")
        val h = TimeUnit.HOURS.convert(minutes.toLong(), TimeUnit.MINUTES)
        val m = minutes % 60

        return dateHelper.dateToTimestamp("$d $h:$m", "yyyy-MM-dd H:m")
    }
}
