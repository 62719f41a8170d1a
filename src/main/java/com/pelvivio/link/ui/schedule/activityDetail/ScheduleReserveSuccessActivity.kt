/*
 * Shows the confirmation screen after a flexible registration reservation succeeds. A caller
 * launches it through the companion, which puts a parcelable result entity under a private extra
 * key. onCreate reads that entity back, finishes at once if it is absent, and otherwise fills the
 * layout from the entity and its schedule info. The calendar button turns the schedule info into a
 * calendar event in the organization's timezone and reports success or error. Leaving through back
 * or the done text broadcasts a reservation update and returns RESULT_OK to the caller.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.SuccessHelper
import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.model.ICalendarEventAbilityImplActivity
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageSender
import com.quarolor.schedule.biz.model.calendar.ICalendarEventInfoImplFlexReg
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import com.quarolor.schedule.biz.model.reserve.ReserveResultImplFlexReg
import com.google.android.material.button.MaterialButton

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI

import timber.log.Timber

class ScheduleReserveSuccessActivity : AppCompatActivity(), DIAware{
    override val di by closestDI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_schedule_reserve_success)
        // The check must run before the non-null assertions below; without it, a launch lacking
        // the extra would throw instead of quietly closing the screen.
        if (!validateParam()) {
            Timber.d("invalid param!")
            finish()
            return
        }
        val param = getParam()!!
        val scheduleInfo = param.scheduleInfo!!
        setupViews(param, scheduleInfo)
    }

    private fun setupViews(
        entity: FlexRegReserveResultEntity,
        scheduleInfo: ScheduleInfo,
    ) {
        // The helper, built from the entity, supplies refund visibility, the payment title
        // resource and the total amount text used below.
        val viewHelper = OrderDetailViewHelper(entity, false)

        //refund message
        findViewById<TextView>(R.id.refund_message)?.visibility =
            if (viewHelper.showRefund()) View.VISIBLE else View.INVISIBLE

        // 如果是刷卡付款，更改“use money” 的title
        if (!scheduleInfo.punchPass.isNullOrBlank()) {
            // A non-blank punch pass means the reservation was paid with a pass, so its name is
            // shown and the title is overridden; otherwise the helper picks the title.
            findViewById<TextView>(R.id.punch_pass).text = scheduleInfo.punchPass
            findViewById<TextView>(R.id.finish_type_tv)?.text = getString(R.string.reservation_use_punch_pass)
        } else {
            findViewById<TextView>(R.id.finish_type_tv)?.text = getString(viewHelper.finishType())
        }
        //refund expand area
        findViewById<FrameLayout>(R.id.refund_container)?.visibility =
            if (viewHelper.showRefund()) View.VISIBLE else View.GONE

        // amount
        findViewById<TextView>(R.id.finish_money_tv)?.text = viewHelper.finishTotalAmount()
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when the
        // finish type is the plain reserved string and no amount is shown.
        findViewById<TextView>(R.id.finish_money_tv)?.visibility =
            if (viewHelper.finishType() == R.string.reserved) View.INVISIBLE else View.VISIBLE

        // schedule info
        findViewById<TextView>(R.id.program_name_tv)?.text = scheduleInfo.activityName
        findViewById<TextView>(R.id.facility_name_tv)?.text = scheduleInfo.facilityName
        findViewById<TextView>(R.id.participant_name_tv)?.text = scheduleInfo.customer.firstName

        val dateHelper = DateHelper(ActiveOrg.timezoneName(this))
        // Null times fall back to 0 so formatting always gets a number; all strings are rendered
        // in the organization's timezone, not the device's.
        val startTimestamp = scheduleInfo.startDateTime ?: 0L
        val endTimestamp = scheduleInfo.endDateTime ?: 0L

        val startTimeString = dateHelper.orgDateStringFromTimestamp(startTimestamp, "h:mm a")
        val endTimeString = dateHelper.orgDateStringFromTimestamp(endTimestamp, "h:mm a")

        findViewById<TextView>(R.id.date_tv)?.text =
            dateHelper.orgDateStringFromTimestamp(startTimestamp, "MMM d, yyyy")

        findViewById<TextView>(R.id.time_tv)?.text =
            String.format("%s - %s", startTimeString, endTimeString)

        // The result is shown as "+N" and its layout only appears when N is positive; for example
        // a value of 1 reads "+1", while 0 leaves the layout invisible but still occupying space.
        val crossDays = dateHelper.crossDays(scheduleInfo.startDateTime ?: 0L,
            scheduleInfo.endDateTime ?: 0L)

        findViewById<TextView>(R.id.cross_days_tv)?.text = "+$crossDays"
        findViewById<LinearLayout>(R.id.cross_days_layout)?.visibility =
            if (crossDays > 0) View.VISIBLE else View.INVISIBLE

        findViewById<TextView>(R.id.receipt_tv)?.text =
            getString(R.string.receipt_sharpe) + scheduleInfo.receiptNumber

        // The event is built on each click, so it always reflects this screen's schedule info and
        // the organization timezone read at that moment.
        findViewById<MaterialButton>(R.id.add_calendar_btn)?.setOnClickListener(true) {
            val eventAbility = ICalendarEventAbilityImplActivity(
                event = ICalendarEventInfoImplFlexReg(
                    scheduleInfo = scheduleInfo,
                    timezoneName = ActiveOrg.timezoneName(this@ScheduleReserveSuccessActivity)
                )
            )

            // The permission message string is passed in for the calendar code to use if access
            // must be requested.
            val result = eventAbility.addToCalendar(
                this@ScheduleReserveSuccessActivity,
                getString(R.string.need_permission),
            )

            // Both result branches are covered, so every tap ends with either a success notice or
            // an error dialog.
            when (result) {
                is Result.Success -> {
                    SuccessHelper(this, getString(R.string.added_successfully)).show()
                }

                is Result.Error -> {
                    ErrorHelper(this, result.error).showError()
                }

            }
        }

        // Done reuses the back handling so both exits send the same update message and result.
        findViewById<TextView>(R.id.done_tv)?.setOnClickListener(true) {
            onBackPressed()
        }
    }

    private fun validateParam(): Boolean {
         return getParam() != null
    }

    private fun getParam() =
        intent?.getParcelableExtra<FlexRegReserveResultEntity>(KEY_ORDER_DETAIL_ENTITY)

    /**
     * The update is sent and RESULT_OK set before finish, so the caller sees the result when this
     * screen closes.
     */
    override fun onBackPressed() {
        ReservationUpdatedMessageSender.send(this@ScheduleReserveSuccessActivity)
        this@ScheduleReserveSuccessActivity.setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {

        private const val KEY_ORDER_DETAIL_ENTITY = "order_detail"

        /**
         * Only flexible registration results open this screen; any other ReserveResult is ignored
         * without feedback.
         */
        fun open(activity: Activity, result: ReserveResult) {
            if (result is ReserveResultImplFlexReg) {
                startActivity(activity, result.data)
            }
        }

        fun startActivity(activity: Activity, entity: FlexRegReserveResultEntity) {
            activity.startActivity(
                intent(activity, entity)
            )
        }

        /**
         * The entity travels as a parcelable extra under the same key getParam reads, so the two
         * must stay in step.
         */
        fun intent(context: Context, entity: FlexRegReserveResultEntity): Intent {
            return Intent(
                context,
                ScheduleReserveSuccessActivity::class.java
            ).putExtra(KEY_ORDER_DETAIL_ENTITY, entity)
        }
    }
}
