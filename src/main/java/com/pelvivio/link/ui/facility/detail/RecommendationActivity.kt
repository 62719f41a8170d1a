/*
 * Shows equipment of one type at one center for a chosen start time and duration, lists available
 * items followed by recommended ones, and lets the user pick one and reserve it. The intent extras
 * are read by initParams and then drive the title, the time header (initTime) and the list request
 * (loadList), and onNewIntent repeats that sequence. Selection state lives in
 * RecommendationViewModel: item clicks call selectEquipment, rows are re-bound through isSelected,
 * and the reserve button starts checkConflict, whose result either reserves at once or asks for
 * confirmation before doReserveNow. A successful reservation opens EquipmentReserveDoneActivity
 * and finishes with RESULT_OK, while choosing another time reopens TimeSelectionActivity and
 * finishes with RESULT_CANCELED.
 */
package com.pelvivio.link.ui.facility.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.exception.custom.CustomException
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.quarolor.facility.biz.data.entity.EquipmentSummaryEntity
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.quarolor.facility.biz.data.entity.FacilityRecommendationEntity
import com.quarolor.facility.biz.ui.RecommendationViewModel
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.biz.user.model.IActiveUserForOrg
import commonmodules.ui.ErrorHelper
import commonmodules.ui.SimpleItemAdapter
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class RecommendationActivity : AppCompatActivity(), DIAware {
    companion object {
        /**
         * Pattern for 12-hour clock times, so a start at 14:05 in the organization's zone renders
         * as "2:05 PM". It is used for the header and for both ends of each item's time range.
         */
        const val TIME_12_FORMAT = "h:mm a"
    }

    override val di by closestDI()

    /**
     * The factory is resolved from the DI container, and viewModels scopes the model to this
     * activity, so the selection and results outlive configuration changes.
     */
    internal val viewModel: RecommendationViewModel by viewModels { di.direct.instance<ViewModelProvider.Factory>() }
    /**
     * Lazy, so the active user is resolved only on the first date formatting. Every time shown on
     * this screen is rendered in the organization's time zone, not the device's.
     */
    private val dateHelper : DateHelper by lazy {
        val user : IActiveUserForOrg by di.instance()
        DateHelper(user.orgTimeZone)
    }

    /**
     * These fields are filled only by initParams from intent extras, read by the header, the list
     * request and the reservation flow, and passed back unchanged when the user goes to pick
     * another time.
     */
    private var centerName: String = ""

    private var centerId: Long = 0
    private var startTime: Long = 0
    private var duration: Int = 0
    private var type: EquipmentTypeEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendation)

        // Must run before the title, initTime and loadList, because all of them read the fields it
        // sets.
        initParams(intent)

        findViewById<TextView>(R.id.action_bar_title)?.apply {
            text = type?.name ?: ""
        }

        findViewById<IconTextView>(R.id.ic_back)?.apply {
            setOnClickListener(true) {
                finish()
            }
        }

        // The button is enabled in the item click handler in showList, after an equipment has been
        // selected.
        findViewById<MaterialButton>(R.id.reserve_now)?.apply {
            setOnClickListener(true) {
                // This progress bar is hidden again by the conflict result observer below.
                this@RecommendationActivity.findViewById<ProgressBar>(R.id.progressBar)?.showProgress(this@RecommendationActivity)
                viewModel.checkConflict()
            }
        }

        initTime()

        loadList()

        // Registered once in onCreate. After an error the list is reloaded, so the user sees
        // current availability after a failed reservation.
        viewModel.getReserveResult().observe(this) {
            findViewById<ProgressBar>(R.id.progressBar)?.hideProgress(this@RecommendationActivity)
            if (it is Result.Success) {
                // If the view model holds no equipment, nothing happens beyond hiding the progress
                // bar. Otherwise the center name is set on the entity before it is put into the
                // extra for the done screen.
                viewModel.equipment?.let {
                    it.centerName = centerName
                    startActivity(
                            Intent(this, EquipmentReserveDoneActivity::class.java)
                                    .putExtra(EquipmentReserveDoneActivity.PARAM, it)
                    )
                    // The result is set before finish so the caller that started this screen
                    // receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } else if (it is Result.Error) {
                ErrorHelper(this, it.error).showError()
                loadList()
            }
        }

        viewModel.getConflictResult().observe(this) {
            findViewById<ProgressBar>(R.id.progressBar)?.hideProgress(this@RecommendationActivity)
            if (it is Result.Success) {
                // No conflict, so the reservation goes ahead at once, with the progress bar shown
                // again until its outcome arrives through reserveResult.
                findViewById<ProgressBar>(R.id.progressBar)?.showProgress(this@RecommendationActivity)
                viewModel.doReserveNow()
            } else if (it is Result.Error) {
                // A CustomException is treated as a clash with an existing reservation. Yes
                // reserves anyway through doReserveNow with the progress bar shown, and No only
                // dismisses the dialog. Any other error is shown through ErrorHelper.
                if (it.error is CustomException) {
                    ActiveAlertDialog.show(
                        this,
                        message = resources.getString(R.string.reservation_conflicts_existing),
                        positiveButton = resources.getString(R.string.yes),
                        positiveButtonBlock = {
                            findViewById<ProgressBar>(R.id.progressBar)?.showProgress(this@RecommendationActivity)
                            viewModel.doReserveNow()
                        },
                        negativeButton = resources.getString(R.string.no)
                    )
                } else {
                    ErrorHelper(this, it.error).showError()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent replaces the parameters, then the title, the time header and the list are
        // rebuilt from them.
        initParams(intent)
        findViewById<TextView>(R.id.action_bar_title)?.text = type?.name ?: ""
        initTime()
        loadList()
    }

    /**
     * Each value falls back when the intent or the extra is missing: type becomes null, the
     * numbers 0 and the name empty. Those defaults then flow unchanged into the title, the header
     * and the list request.
     */
    private fun initParams(intent: Intent?) {
        this.type = intent?.getParcelableExtra(TimeSelectionActivity.KEY_EQUIPMENT_TYPE)
        this.centerId = intent?.getLongExtra(TimeSelectionActivity.KEY_CENTER_ID, 0) ?: 0
        this.centerName = intent?.getStringExtra(TimeSelectionActivity.KEY_CENTER_NAME) ?: ""
        this.startTime = intent?.getLongExtra(TimeSelectionActivity.KEY_START_TIME, 0) ?: 0
        this.duration = intent?.getIntExtra(TimeSelectionActivity.KEY_DURATION, 0) ?: 0
    }

    private fun initTime() {
        findViewById<TextView>(R.id.time_weekday)?.apply {
            text = dateHelper.orgDateStringFromTimestamp(startTime, "EEE,")
        }

        findViewById<TextView>(R.id.time_date)?.apply {
            text = dateHelper.orgDateStringFromTimestamp(startTime, "MMM d ")
        }

        val time12 = dateHelper.orgDateStringFromTimestamp(startTime, TIME_12_FORMAT)
        // TimeUnit.convert truncates, so a 90-minute duration gives hour 1 and minute 30, shown as
        // "1h 30min". A duration of 60 gives "1h ", 45 gives "45min", and 0 gives an empty string,
        // leaving "Start at 2:05 PM, ".
        val hour = TimeUnit.HOURS.convert(duration.toLong(), TimeUnit.MINUTES)
        val minute = duration % 60
        val duration = "${if (hour > 0) "${hour}h " else ""}${if (minute > 0) "${minute}min" else ""}"
        findViewById<TextView>(R.id.time_start_duration)?.apply {
            text = "Start at $time12, $duration"
        }

        // The listener is set again on each initTime call, replacing the previous one, so it
        // always sends the current parameters. RESULT_CANCELED is set before finish so the caller
        // does not treat this as a completed reservation.
        findViewById<LinearLayout>(R.id.select_time)?.apply {
            setOnClickListener(true) {
                setResult(Activity.RESULT_CANCELED)
                startActivity(
                    Intent(this@RecommendationActivity, TimeSelectionActivity::class.java).apply {
                        putExtra(TimeSelectionActivity.KEY_CENTER_ID, centerId)
                        putExtra(TimeSelectionActivity.KEY_CENTER_NAME, centerName)
                        putExtra(TimeSelectionActivity.KEY_START_TIME, startTime)
                        putExtra(TimeSelectionActivity.KEY_EQUIPMENT_TYPE, this@RecommendationActivity.type)
                        putExtra(TimeSelectionActivity.KEY_DURATION, this@RecommendationActivity.duration)
                    }
                )
                finish()
            }
        }
    }

    private fun loadList() {
        // With no type, 0 is sent as the type id.
        val typeId = type?.id?.toLong() ?: 0
        // The loading indicator is shown before the request and hidden on the first line of the
        // observer, whether the result is a success or an error.
        onLoadingStart()

        viewModel.getRecommendationList(centerId, typeId, startTime, duration).observe(this) {
            onLoadingComplete()
            if (it is Result.Success) {
                showList(it.data)
            } else if (it is Result.Error) {
                ErrorHelper(this, it.error).showError()
            }
        }
    }

    private fun showList(data: FacilityRecommendationEntity) {
        // When both lists are empty, the empty label is hidden and the dialog takes over. Its Back
        // button finishes with RESULT_OK. The return skips building the adapter, so any list shown
        // earlier stays as it is.
        if (data.availables.isEmpty() && data.recommendations.isEmpty()) {
            findViewById<TextView>(R.id.empty_available)?.apply {
                visibility = View.GONE
            }

            ActiveAlertDialog.show(
                    this,
                    message = "Oop! All ${type?.name ?: ""} have been reserved.\nYou can check other equipments.",
                    positiveButton = resources.getString(R.string.back),
                    positiveButtonBlock = {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
            )
            return
        }

        findViewById<TextView>(R.id.empty_available)?.apply {
            // The label shows only when there are no available items but recommendations exist.
            visibility = if (data.availables.isNullOrEmpty()) View.VISIBLE else View.GONE
        }

        // Available items are added first and recommendations after them, so available equipment
        // is always at the top of the list.
        val list = ArrayList<EquipmentSummaryEntity>()
        list.addAll(data.availables)
        list.addAll(data.recommendations)

        findViewById<RecyclerView>(R.id.recommendation_list)?.apply {
            adapter = SimpleItemAdapter<EquipmentSummaryEntity>(R.layout.equipment_list_item, list,
                    { view, item, _ -> view.run {
                        findViewById<TextView>(R.id.equipment_name)?.apply {
                            text = item.name
                        }

                        val time = "${dateHelper.orgDateStringFromTimestamp(item.start, TIME_12_FORMAT)} - ${dateHelper.orgDateStringFromTimestamp(item.end, TIME_12_FORMAT)}"
                        // crossDays counts how many days the end falls past the start. A range of
                        // 11:00 PM to 1:00 AM shows the "+1" badge, which is visible only when the
                        // count is above 0.
                        val days = dateHelper.crossDays(item.start, item.end)
                        findViewById<TextView>(R.id.cross_days)?.apply {
                            text = "+$days"
                        }
                        findViewById<FrameLayout>(R.id.cross_days_container)?.apply {
                            visibility = if (days > 0) View.VISIBLE else View.GONE
                        }
                        findViewById<TextView>(R.id.equipment_time)?.apply {
                            text = time
                        }

                        // Background and text colors are derived from the view model on every
                        // bind. That is why notifyDataSetChanged after a selection repaints every
                        // row and clears the previous highlight.
                        val selected = viewModel.isSelected(item)
                        setBackgroundResource(if (selected) R.drawable.bg_facility_card_selected else R.drawable.bg_facility_card)
                        findViewById<TextView>(R.id.equipment_name)?.apply {
                            setTextColor(resources.getColor(if (selected) android.R.color.white else R.color.text_color_1))
                        }
                        findViewById<TextView>(R.id.equipment_time)?.apply {
                            setTextColor(resources.getColor(if (selected) android.R.color.white else R.color.text_gray))
                        }
                        findViewById<TextView>(R.id.cross_days)?.apply {
                            setTextColor(resources.getColor(if (selected) android.R.color.white else R.color.text_gray))
                        }
                    } })
                    .apply {
                        // The selection is stored in the view model first, so the re-bind that
                        // follows reads the new state. The reserve button becomes usable once any
                        // item has been chosen.
                        onItemClick {
                            viewModel.selectEquipment(it)
                            notifyDataSetChanged()
                            this@RecommendationActivity.findViewById<MaterialButton>(R.id.reserve_now)?.apply {
                                isEnabled = true
                            }
                        }
                    }
        }
    }

    /**
     * Hides the loading container and stops its wave animation. onLoadingStart does the reverse,
     * and loadList calls the two as a pair around each request.
     */
    private fun onLoadingComplete() {
        findViewById<LinearLayout>(R.id.recommendation_list_loading)?.apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.recommendation_list_loading)?.apply {
            stopTwinkleWave()
        }
    }

    private fun onLoadingStart() {
        findViewById<LinearLayout>(R.id.recommendation_list_loading)?.apply {
            visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.recommendation_list_loading)?.apply {
            startTwinkleWave()
        }
    }
}
