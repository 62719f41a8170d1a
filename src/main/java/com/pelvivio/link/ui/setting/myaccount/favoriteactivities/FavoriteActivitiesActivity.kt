/*
 * Shows the user's favorite activities as a list and lets them open, reserve or remove entries.
 * The view model does the loading and removing, and reports back through LiveData results. The
 * observers here turn those results into toolbar, list and bottom-bar state. Each row's badge and
 * reservation control are chosen from the item's entity in a fixed priority order. Edit mode
 * switches row clicks from opening details to toggling selection, so the view model and the
 * adapter must be refreshed together. Reservation broadcasts and a flagged result from the detail
 * page both reload the list using the server timestamp.
 */
package com.pelvivio.link.ui.setting.myaccount.favoriteactivities

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.ui.schedule.activityDetail.ActivityDetailActivity
import com.pelvivio.link.ui.schedule.activityDetail.ReserveActionView
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageReceiver
import com.quarolor.schedule.ui.detail.IReserveActionWrapperImplList
import com.quarolor.schedule.ui.myaccount.FavoriteActivitiesActivityViewModel
import com.quarolor.schedule.ui.myaccount.FavoriteActivityItem
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.biz.user.model.IActiveUserForOrg
import commonmodules.ui.ErrorHelper

import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

class FavoriteActivitiesActivity : AppCompatActivity(), DIAware {

    /**
     * Supplies the Kodein container that resolves both the view model factory and the active user
     * for each list render.
     */
    override val di by closestDI()

    /**
     * Built from the factory resolved out of DI and created on first access, which happens when
     * onCreate sets up the observers.
     */
    private val viewModel: FavoriteActivitiesActivityViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    /**
     * Each getter runs findViewById on every access, so views are looked up fresh each time and
     * can only be found after setContentView; most callers use safe calls.
     */
    private val back_button get() = findViewById<View>(R.id.back_button)
    private val edit_button get() = findViewById<View>(R.id.edit_button)
    private val cancel_button get() = findViewById<View>(R.id.cancel_button)
    private val past_action_container get() = findViewById<View>(R.id.past_action_container)
    private val show_past get() = findViewById<View>(R.id.show_past)
    private val remove_past get() = findViewById<View>(R.id.remove_past)
    private val swipeToRefresh get() = findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
    private val fav_activity_list get() = findViewById<RecyclerView>(R.id.fav_activity_list)
    private val fav_activities_list_empty get() = findViewById<View>(R.id.fav_activities_list_empty)
    private val completed_classes_list_loading get() = findViewById<LinearLayout>(R.id.completed_classes_list_loading)
    private val fav_activity_bottom_action_container get() = findViewById<View>(R.id.fav_activity_bottom_action_container)
    private val select_all get() = findViewById<View>(R.id.select_all)
    private val unselect_all get() = findViewById<View>(R.id.unselect_all)
    private val remove get() = findViewById<TextView>(R.id.remove)
    private val progressBar get() = findViewById<ProgressBar>(R.id.progressBar)

    /**
     * Created lazily, so it exists only once onCreate registers it; every reservation update from
     * elsewhere reloads the list through refresh, which also shows the swipe spinner.
     */
    private val reservationUpdatedMessageReceiver: ReservationUpdatedMessageReceiver by lazy {
        ReservationUpdatedMessageReceiver(onReceive = { context, intent ->
            refresh()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_activities)

        initListeners()
        initObservers()

        // The placeholder animation starts before the first request and is stopped by the
        // loadListResult observer, whatever the outcome.
        onLoadingStart()
        viewModel.loadList(timeInMillis())

        // Registered last and paired with unregister in onDestroy, so broadcasts are handled only
        // for this activity's lifetime.
        reservationUpdatedMessageReceiver.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        reservationUpdatedMessageReceiver.unregister(this)
    }

    private fun initObservers() {
        // Rebinding every row is needed because check images and reservation controls depend on
        // edit mode. Pull-to-refresh is off while editing. Back becomes INVISIBLE rather than
        // GONE, so it keeps its space while cancel is shown.
        viewModel.editingModelResult.observe(this) { live ->
            fav_activity_list?.adapter?.notifyDataSetChanged()
            swipeToRefresh?.isEnabled = !live
            cancel_button?.visibility = if(live) View.VISIBLE else View.GONE
            edit_button?.visibility = if(live) View.GONE else View.VISIBLE
            back_button?.visibility = if(live) View.INVISIBLE else View.VISIBLE
            fav_activity_bottom_action_container?.visibility = if(live) View.VISIBLE else View.GONE

        }
        // Every load result, success or error, clears the swipe spinner, the progress bar and the
        // placeholder before the list or error is shown.
        viewModel.loadListResult.observe(this) { result ->
            swipeToRefresh?.isRefreshing = false
            hideProgressBarLoading()
            onLoadingComplete()
            when (result) {
                is Result.Success -> {
                    handleSuccess(data = result.data)
                }
                is Result.Error -> {
                    handleError(error = result.error)
                }
            }
        }
        // Renders a list from the view model without the loading teardown that loadListResult
        // does.
        viewModel.displayListResult.observe(this) { entities ->
            handleSuccess(data = entities)
        }

        // The show-past and remove-past buttons are mutually exclusive inside the container, which
        // itself shows only when result.show is true.
        viewModel.pastActionResult.observe(this) { result ->
            past_action_container?.visibility = if (result.show) View.VISIBLE else View.GONE
            remove_past?.visibility = if (result.isRemove) View.VISIBLE else View.GONE
            show_past?.visibility = if (result.isRemove) View.GONE else View.VISIBLE
        }
        // After a successful removal, edit mode is left first and then the list is reloaded at the
        // current server time; on error, edit mode and the selection stay as they were.
        viewModel.removePastResult.observe(this) { result ->
            hideProgressBarLoading()
            when (result) {
                is Result.Success -> {
                    viewModel.cancelEditMode()
                    viewModel.loadList(timeInMillis())
                }
                is Result.Error -> {
                    ErrorHelper(this@FavoriteActivitiesActivity, result.error).showError()
                }
            }
        }

        viewModel.removeSelectedResult.observe(this) { result ->
            hideProgressBarLoading()
            when (result) {
                is Result.Success -> {
                    viewModel.cancelEditMode()
                    viewModel.loadList(timeInMillis())
                }
                is Result.Error -> {
                    ErrorHelper(this@FavoriteActivitiesActivity, result.error).showError()
                }
            }
        }

        // The remove button is enabled and colored primary only when the view model reports true,
        // otherwise it is disabled and gray.
        viewModel.showRemoveButtonResult.observe(this) { result ->
            remove?.isEnabled = result
            remove?.setTextColor(resources.getColor(if(result) R.color.colorPrimary else R.color.text_gray))
        }

        // Select-all and unselect-all swap visibility, so exactly one of them is shown.
        viewModel.showSelectAllButtonResult.observe(this) { result ->
            select_all?.visibility = if (result) View.VISIBLE else View.GONE
            unselect_all?.visibility = if (result) View.GONE else View.VISIBLE
        }

    }

    private fun initListeners() {
        back_button?.setOnClickListener(throttleFirst = true){
            onBackPressed()
        }

        edit_button?.setOnClickListener(throttleFirst = true){
            viewModel.enterEditMode()
        }
        cancel_button?.setOnClickListener(throttleFirst = true){
            viewModel.cancelEditMode()
        }

        show_past?.setOnClickListener(throttleFirst = true){
            viewModel.showPastFavoriteActivities()
        }
        remove_past?.setOnClickListener(throttleFirst = true){
            viewModel.removePastFavoriteActivities()
        }

        // Selection flags live on the items themselves, so the list is rebound here right after
        // the view model changes them.
        select_all?.setOnClickListener(throttleFirst = true){
            viewModel.selectAllItems()
            fav_activity_list?.adapter?.notifyDataSetChanged()
        }

        unselect_all?.setOnClickListener(throttleFirst = true){
            viewModel.unselectAllItems()
            fav_activity_list?.adapter?.notifyDataSetChanged()
        }

        remove?.setOnClickListener(throttleFirst = true){
            // The progress bar shown here is hidden by the removeSelectedResult observer once the
            // view model answers.
            showProgressBarLoading()
            viewModel.removeSelectedItems()
        }

        // The layout already shows its own spinner on a pull, so only the load is started; the
        // loadListResult observer clears the spinner.
        swipeToRefresh?.setOnRefreshListener {
            viewModel.loadList(timeInMillis())
        }
    }

    private fun handleError(error: Throwable) {
        ErrorHelper(this, error).showError()
    }

    private fun handleSuccess(data: List<FavoriteActivityItem>) {
        // Emptiness is taken from the view model, not from the data argument. With nothing to
        // edit, the edit button is hidden, and it comes back outside edit mode once there is.
        if (viewModel.isEmpty()) {
            edit_button?.visibility = View.GONE
            fav_activities_list_empty?.visibility = View.VISIBLE
        } else {
            fav_activities_list_empty?.visibility = View.GONE
            if (!viewModel.isInEditMode()) edit_button?.visibility = View.VISIBLE
        }
        // Runs even when the list is empty, so the adapter is replaced with whatever data arrived.
        showScheduleList(data = data)
    }

    /**
     * Builds a new adapter on every call. The active user is resolved from DI once per call and
     * handed to each row bind. The click handler gets the adapter so selection changes can rebind
     * it.
     */
    private fun showScheduleList(data: List<FavoriteActivityItem>) {
        val org: IActiveUserForOrg by instance<IActiveUserForOrg>()

        fav_activity_list?.adapter = SimpleItemAdapter<FavoriteActivityItem>(
            R.layout.fav_activity_list_item,
            data
        ) { _, item, _ ->
            initListItem(this, item, org)
        }.apply {
            onItemClick { item ->
                initListItemClick(this@apply, item)
            }
        }
    }

    /**
     * In edit mode, a click flips the item's own selected flag, rebinds all rows and has the view
     * model recompute from the items. Outside edit mode, only items that are neither past nor
     * unavailable open the detail page.
     */
    private fun initListItemClick(adapter: SimpleItemAdapter<FavoriteActivityItem>, item: FavoriteActivityItem) {
        if (viewModel.isInEditMode()) {
            item.selected = !item.selected
            adapter.notifyDataSetChanged()
            viewModel.updateSelectedItems()
        } else {
            if (item.isPast()) {
                // do nothing
            } else if (!item.isAvailable()) {
                // do nothing
            } else {
                showScheduleDetailPage(item.toActivityDetailEntity())
            }
        }
    }

    /**
     * The name color and card background are reset first because rows are rebound and showPast
     * changes both; without the reset, a past style could stay on a reused row.
     */
    private fun initListItem(itemView: View, item: FavoriteActivityItem, org: IActiveUserForOrg) {
        val entity = item.entity
        itemView.findViewById<TextView>(R.id.common_name)?.text = entity.activityName ?: ""
        itemView.findViewById<TextView>(R.id.common_name)?.setTextColor(itemView.resources.getColor(R.color.colorPrimary))
        itemView.findViewById<RelativeLayout>(R.id.bkg)?.background = itemView.resources.getDrawable(R.drawable.bg_schedule_card)
        itemView.findViewById<TextView>(R.id.schedule_location)?.text = entity.facilityName ?: ""

        val context = itemView.context

        val timezone = ActiveOrg.timezoneName(context)

        // Time range and day offset use the active organization's timezone name. For example,
        // crossDays 1 shows "+1", while 0 hides the container.
        itemView.findViewById<TextView>(R.id.schedule_time)?.text = item.timeRange(timezone)
        val crossDays = item.crossDays(timezone)
        itemView.findViewById<TextView>(R.id.cross_days)?.text = "+" + crossDays
        itemView.findViewById<FrameLayout>(R.id.cross_days_container)?.visibility = if(crossDays > 0L) View.VISIBLE else View.GONE

        // The action control gets the detail entity, the org timezone and the view model's
        // customer. Its reload callback refreshes the whole list, and its loading callback drives
        // the shared progress bar.
        itemView.findViewById<ReserveActionView>(R.id.reservation_action_view)?.setData(
            IReserveActionWrapperImplList(
                entity = item.toActivityDetailEntity(),
                timezoneName = org.orgTimeZone,
                selectedFamilyMember = viewModel.customer(),
            ),
            reload = {
                refresh()
            }, showLoading = { loading ->
                if(loading) {
                    showProgressBarLoading()
                } else {
                    hideProgressBarLoading()
                }
            }
        )

        // Checkboxes appear only in edit mode and show the item's current selected flag.
        itemView.findViewById<ImageView>(R.id.check_image)?.visibility = if(viewModel.isInEditMode()) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(R.id.check_image)?.setImageDrawable(
            if(item.selected) itemView.resources.getDrawable(R.drawable.ic_checked_2) else itemView.resources.getDrawable(
                R.drawable.ic_uncheck_1
            )
        )

        // The first matching case wins: past, then unavailable, reserved, not reservable now,
        // unqualified, then normal. For example, a past item that is also reserved is shown only
        // as past.
        if (item.isPast()) {
            showPast(itemView)
        } else if(entity.available == false) {
            showCancelled(itemView)
        } else if (entity.reserved == true) {
            showReserved(itemView)
        } else if (entity.canReserveNow == false) {
            showNotReserved(itemView, entity.cornerTagMessage)
        } else if (entity.unqualifiedMessage != null) {
            showNotEligible(itemView)
        } else {
            showNormal(itemView, entity.availableSpots)
        }
    }

    /**
     * Gray badge carrying the entity's corner tag message, or an empty text when it is null; the
     * reservation control is hidden.
     */
    private fun showNotReserved(itemView: View, message: String?) {
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.text = message ?: ""
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setTextColor(itemView.resources.getColor(R.color.text_gray))

        itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
    }

    private fun showScheduleDetailPage(item: ScheduleEntity) {
        // REQUEST_DETAIL must match the one checked in onActivityResult.
        startActivityForResult(
            Intent(this, ActivityDetailActivity::class.java)
                .putExtra(ActivityDetailActivity.KEY_SCHEDULE_ENTITY, item),
            ActivityDetailActivity.REQUEST_DETAIL,
        )
    }

    /**
     * Unavailable entries get a gray cancelled badge and no reservation control.
     */
    private fun showCancelled(itemView: View) {
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.text = itemView.resources.getString(R.string.cancelled)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setTextColor(itemView.resources.getColor(R.color.text_gray))

        itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
    }

    /**
     * Past entries get dimmed name text and the past card background, with no badge and no
     * reservation control.
     */
    private fun showPast(itemView: View) {
        itemView.findViewById<TextView>(R.id.common_name)?.setTextColor(itemView.resources.getColor(R.color.text_color_3))
        itemView.findViewById<RelativeLayout>(R.id.bkg)?.background = itemView.resources.getDrawable(R.drawable.bg_schedule_card_past)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.GONE

        itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
    }

    /**
     * Reached when an entity has an unqualified message; shows a gray not-eligible badge and hides
     * the reservation control.
     */
    private fun showNotEligible(itemView: View) {
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.text = itemView.resources.getString(R.string.not_eligible)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setTextColor(itemView.resources.getColor(R.color.text_gray))

        itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
    }

    /**
     * Green reserved badge; the reservation control stays visible outside edit mode.
     */
    private fun showReserved(itemView: View) {
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setBackgroundResource(R.drawable.bg_schedule_status_green)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.text = itemView.resources.getString(R.string.schedule_reserved)
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.setTextColor(Color.WHITE)

        itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = if(viewModel.isInEditMode()) View.GONE else View.VISIBLE
    }

    /**
     * The spots badge is visible only when the count is known and at most 9. For example, 12 spots
     * or null spots hide it, while 3 spots shows an orange "3" badge with the plural string.
     */
    private fun showNormal(itemView: View, spots: Int?) {
        val maxDisplaySpots = 9
        itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = if(spots != null && spots <= maxDisplaySpots) View.VISIBLE else View.GONE

        // Zero spots gives a gray full badge and removes the reservation control, even outside
        // edit mode.
        if (spots == 0) {
            itemView.findViewById<IconTextView>(R.id.schedule_status)?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
            itemView.findViewById<IconTextView>(R.id.schedule_status)?.text = itemView.resources.getString(R.string.full)
            itemView.findViewById<IconTextView>(R.id.schedule_status)?.setTextColor(itemView.resources.getColor(R.color.text_gray))

            itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
        } else {
            itemView.findViewById<IconTextView>(R.id.schedule_status)?.setBackgroundResource(R.drawable.bg_schedule_status_orange)
            // Singular text only for exactly 1 spot; any other count uses the plural string.
            itemView.findViewById<IconTextView>(R.id.schedule_status)?.text = "$spots ${
                if (spots == 1)
                    itemView.resources.getString(R.string.spot_left)
                else
                    itemView.resources.getString(R.string.spots_left)
            }"
            itemView.findViewById<IconTextView>(R.id.schedule_status)?.setTextColor(Color.WHITE)

            // As for reserved entries, the control is hidden while editing so a row tap only
            // toggles selection.
            itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = if(viewModel.isInEditMode()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Reloads only when the result is OK, the request is the detail request and its boolean extra
     * is true; a missing extra counts as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                ActivityDetailActivity.REQUEST_DETAIL ->
                    data?.getBooleanExtra(ActivityDetailActivity.RESULT_KEY, false)?.let {
                        if (it) refresh()
                    }
            }
        }
    }

    /**
     * Shows the swipe spinner so programmatic reloads look like a pull, and the loadListResult
     * observer clears it.
     */
    private fun refresh() {
        swipeToRefresh?.isRefreshing = true
        viewModel.loadList(timeInMillis())
    }

    private fun showProgressBarLoading() {
        // Uses the same bar as removals and row reservation actions, so any of them can hide it
        // once their own work ends.
        progressBar.showProgress(this)
    }

    private fun hideProgressBarLoading() {
        progressBar?.hideProgress(this)
    }

    /**
     * Called from the loadListResult observer, so the placeholder set up by onLoadingStart ends on
     * the first result of any kind.
     */
    private fun onLoadingComplete() {
        completed_classes_list_loading?.visibility = View.GONE
        completed_classes_list_loading?.stopTwinkleWave()
    }

    private fun onLoadingStart() {
        completed_classes_list_loading?.visibility = View.VISIBLE
        completed_classes_list_loading?.startTwinkleWave()
    }


    /**
     * Every load is based on the server timestamp from ServerTimeManager, not the device clock.
     */
    private fun timeInMillis(): Long {
        return ServerTimeManager.currentTimestamp()
    }

}
