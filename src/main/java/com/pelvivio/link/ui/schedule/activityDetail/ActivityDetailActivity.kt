/*
 * Shows one scheduled activity's details, built from a ScheduleEntity passed in the launching
 * intent, and lets the user favorite it, switch family members and act on a reservation. onCreate
 * builds an ActivityDetailViewModel, wires the buttons, observes the load, favorite and unfavorite
 * results, and then starts the first load. Each request shows the progress bar; its observer hides
 * it and either renders the entity through handleResultSuccess or calls handleError. handleError
 * puts back the last family member whose load succeeded and re-renders any cached entity. A
 * reservation-updated broadcast, or the reserve view's reload callback, starts the same load
 * again.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.SuccessHelper
import com.pelvivio.link.common.ui.loadImageWithFullUrl
import com.pelvivio.link.ui.facility.detail.ReadMoreActivity
import com.pelvivio.link.ui.facility.detail.FacilityDetailActivity
import com.pelvivio.link.ui.schedule.familyMember.HorizontalScrollChipGroup
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.ActivityListItem
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageReceiver
import com.quarolor.schedule.ui.detail.ActivityDetailViewModel
import com.quarolor.schedule.ui.detail.ActivityDetailViewObject
import com.quarolor.schedule.ui.detail.IReserveActionWrapperImplDetail
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class ActivityDetailActivity : AppCompatActivity(), DIAware {
    /**
     * Kodein resolves the nearest DI container for this activity; the instance() lookups in
     * onCreate read from it.
     */
    override val di by closestDI()

    private lateinit var viewModel: ActivityDetailViewModel

    /**
     * Member id that handleError restores after a failed load; -1 means there is none to restore.
     */
    private var lastSelectFamilyMemberId = -1

    // Views of activity_activity_detail, by the names the layout gives them.
    private val back_button get() = findViewById<IconTextView>(R.id.back_button)
    private val fav_button get() = findViewById<ImageView>(R.id.fav_button)
    private val more_button get() = findViewById<IconTextView>(R.id.more_button)
    private val content_scroll get() = findViewById<ScrollView>(R.id.content_scroll)
    private val activity_img get() = findViewById<ImageView>(R.id.activity_img)
    private val name get() = findViewById<TextView>(R.id.name)
    private val price_container get() = findViewById<LinearLayout>(R.id.price_container)
    private val price get() = findViewById<TextView>(R.id.price)
    private val view_price_details get() = findViewById<TextView>(R.id.view_price_details)
    private val txt_open_hours get() = findViewById<TextView>(R.id.txt_open_hours)
    private val cross_days_container get() = findViewById<FrameLayout>(R.id.cross_days_container)
    private val cross_days get() = findViewById<TextView>(R.id.cross_days)
    private val txt_center get() = findViewById<TextView>(R.id.txt_center)
    private val txt_facility get() = findViewById<TextView>(R.id.txt_facility)
    private val txt_open_spots_bold get() = findViewById<TextView>(R.id.txt_open_spots_bold)
    private val txt_open_spots_regular get() = findViewById<TextView>(R.id.txt_open_spots_regular)
    private val icon_requirements get() = findViewById<IconTextView>(R.id.icon_requirements)
    private val desc get() = findViewById<TextView>(R.id.desc)
    private val read_more get() = findViewById<TextView>(R.id.read_more)
    private val family_members_container get() = findViewById<LinearLayout>(R.id.family_members_container)
    private val family_members get() = findViewById<HorizontalScrollChipGroup>(R.id.family_members)
    private val unqualified_msg_container get() = findViewById<FrameLayout>(R.id.unqualified_msg_container)
    private val unqualified_message get() = findViewById<TextView>(R.id.unqualified_message)
    private val detail_action_container get() = findViewById<FrameLayout>(R.id.detail_action_container)
    private val reserve_action_view get() = findViewById<ReserveActionView>(R.id.reserve_action_view)
    private val progressBar get() = findViewById<ProgressBar>(R.id.progressBar)

    /**
     * Every back exit, whether from the system or the back button, returns RESULT_OK with
     * RESULT_KEY set to true.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(RESULT_KEY, true)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activity_detail)
        // Makes the window full screen, hiding the status bar.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val schedule = intent?.getParcelableExtra<ScheduleEntity>(KEY_SCHEDULE_ENTITY)!! // Must exist, force !!
        // A missing extra counts as false; the value goes to the view model unchanged.
        val mayFromSchedule = intent?.getBooleanExtra(KEY_SUPPORT_FAMILY_MEMBER, false) ?: false

        val scheduleService by instance<IScheduleService>()
        val userManager by instance<IUserManager>()

        // The view model is built directly here, not fetched from a provider, so each onCreate
        // starts with fresh state.
        viewModel = ActivityDetailViewModel(ActivityListItem(schedule, scheduleService), scheduleService, userManager, mayFromSchedule)

        // The content stays invisible until handleResultSuccess gets its first entity.
        content_scroll?.let { scrollView ->
            scrollView.visibility = View.INVISIBLE
        }

        back_button?.setOnClickListener(true) {
            onBackPressed()
        }

        fav_button?.setOnClickListener(true) {
            progressBar?.showProgress(this)
            // The favorite state is read from the icon now shown: the filled ic_fav_f_1 drawable
            // means "favorited", so a tap posts an unfavorite. The result observers below swap the
            // icon on success.
            if (fav_button.drawable.constantState == resources.getDrawable(R.drawable.ic_fav_f_1).constantState) {
                // unfavorite
                viewModel.unfavoriteEvent.postValue(null)
            } else {
                // favorite
                viewModel.favoriteEvent.postValue(null)
            }
        }

        more_button?.setOnClickListener(true) {
            val popupMenu = PopupMenu(this, more_button)
            // The menu inflated depends on the current favorite state, so it offers either
            // removing or marking the favorite.
            popupMenu.menuInflater.inflate(
                    if (viewModel.isFavorite()) R.menu.unfav_pop_menu else R.menu.fav_pop_menu,
                    popupMenu.menu
            )
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.add_to_calendar -> {
                        // Adding to the calendar is left to the reserve action view, which holds
                        // the reservation data given to it in showActions.
                        findViewById<ReserveActionView>(R.id.reserve_action_view)?.addReservationToCalendar()
                    }

                    R.id.remove_from_favorites -> {
                        progressBar?.showProgress(this)
                        viewModel.unfavoriteEvent.postValue(null)
                    }

                    R.id.mark_as_favorites -> {
                        progressBar?.showProgress(this)
                        viewModel.favoriteEvent.postValue(null)
                    }
                }
                // Returning true marks every item click as handled, including ids not matched
                // above.
                true
            }
            popupMenu.show()
        }

        // Hides the progress that loadDetailInfo or a favorite tap showed, then renders the data
        // or reports the error.
        viewModel.loadDetailResult.observe(this, Observer {
            progressBar?.hideProgress(this)
            if (it is Result.Success) {
                // The member whose detail loaded is the one a later failure goes back to.
                viewModel.selectedCustomerId?.let { id -> lastSelectFamilyMemberId = id }
                handleResultSuccess(it.data)
            } else if (it is Result.Error) {
                handleError(it.error)
            }
        })

        viewModel.favoriteResult.observe(this, Observer {
            progressBar?.hideProgress(this)
            if (it is Result.Success) {
                SuccessHelper(this, resources.getString(R.string.added_to_favorites)).show()
                // The new icon matters beyond looks: the fav_button click handler reads it to pick
                // the next action.
                fav_button?.let { imageView ->
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_fav_f_1))
                }
            } else if (it is Result.Error) {
                handleError(it.error)
            }
        })

        viewModel.unfavoriteResult.observe(this, Observer {
            progressBar?.hideProgress(this)
            if (it is Result.Success) {
                SuccessHelper(this, resources.getString(R.string.remove_from_favorites)).show()
                fav_button?.let { imageView ->
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_fav_o_1))
                }
            } else if (it is Result.Error) {
                handleError(it.error)
            }
        })

        // preselect the family member passed in by the caller
        val selectFamilyMemberId = intent?.getIntExtra(KEY_SELECTED_CUSTOM_ID, -1) ?: -1
        // Only a non-negative id preselects a member. It also becomes the restore point, so an
        // early failure falls back to it.
        if (selectFamilyMemberId >= 0) {
            lastSelectFamilyMemberId = selectFamilyMemberId
            viewModel.selectedCustomerId = selectFamilyMemberId
        }

        // The first load starts only after every observer is attached, so its result is delivered.
        loadDetailInfo()

        // Registered here and unregistered in onDestroy; the lazy receiver is created at this
        // call.
        reservationUpdatedMessageReceiver.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        reservationUpdatedMessageReceiver.unregister(this)
    }

    /**
     * Shows the chip group only when the view model enables family members and the list is
     * non-empty. INVISIBLE keeps the row's space in the layout.
     */
    private fun showFamilyMembers() {
        if (!viewModel.isFamilyMemberEnable() || viewModel.familyMemberList.isEmpty()) {
            family_members_container?.visibility = View.INVISIBLE
            return
        }
        family_members_container?.visibility = View.VISIBLE
        // The listener is cleared while the chips are replaced, so no change callback during
        // setData can start a reload. It is attached again afterwards.
        family_members?.setOnChangeListener(null)
        family_members?.setData(viewModel.familyMemberList)
        family_members?.setOnChangeListener { item ->
            val lastSelectedId = viewModel.selectedCustomerId
            val selectedItemId = item.id()
            // A load starts only when the tapped member differs from the current one. For example,
            // with member 7 selected, tapping 9 records 7 as the restore point, selects 9 and
            // loads; if that load fails, handleError selects 7 again.
            if (lastSelectedId == null || lastSelectedId != selectedItemId) {
                lastSelectFamilyMemberId = viewModel.selectedCustomerId ?: -1
                viewModel.selectedCustomerId = item.id()
                loadDetailInfo()
            }
        }

    }

    /**
     * On a reservation-updated message, marks the home screen for refresh and reloads this detail.
     */
    private val reservationUpdatedMessageReceiver by lazy {
        ReservationUpdatedMessageReceiver(
                onReceive = { _, _ ->
                    viewModel.forceHomeNeedRefresh()
                    loadDetailInfo()
                }
        )
    }

    /**
     * After showing the error, puts the selection back on the last member whose detail loaded,
     * both as the id and as the chip state. It then re-renders the cached entity, if any, so the
     * screen matches that member again.
     */
    private fun handleError(error: Throwable) {
        ErrorHelper(this, error).showError()

        // reset select familymember
        if (lastSelectFamilyMemberId >= 0) {
            viewModel.selectedCustomerId = lastSelectFamilyMemberId
            viewModel.setMemberSelected(lastSelectFamilyMemberId)
        }

        viewModel.getActivityDetailEntity()?.let {
            handleResultSuccess(it)
        }
    }

    /**
     * Renders the whole screen from one entity and runs on every successful load and after errors.
     * Every view's visibility and listener is set again each time, so no state from an earlier
     * render remains.
     */
    private fun handleResultSuccess(data: ActivityDetailEntity) {
        content_scroll?.visibility = View.VISIBLE

        ActivityDetailViewObject(data).apply {

            // The text is laid out with room for 5 lines to find out whether it runs past 4. If it
            // does, "read more" appears. The view is then capped at 4 lines and the full text
            // opens in ReadMoreActivity.
            desc?.let { descTxt ->
                descTxt.maxLines = 5
                descTxt.text = this.description()
                if (descTxt.lineCount > 4) {
                    read_more?.visibility = View.VISIBLE
                } else {
                    read_more?.visibility = View.GONE
                }
                descTxt.maxLines = 4
            }

            read_more?.setOnClickListener(true) {
                startActivity(
                        Intent(
                                this@ActivityDetailActivity,
                                ReadMoreActivity::class.java
                        ).putExtra(ReadMoreActivity.PARAM_DESC, this.description())
                )
            }

            activity_img?.loadImageWithFullUrl(this.imageUrl(), R.drawable.bkg)
            name?.text = this.name()
            // Two decimals after a dollar sign; a starting price of 12.5 shows as "$12.50".
            price?.text = "$" + String.format("%.2f", data.startingPricePerDay)

            // The whole price row is hidden when the entity has no starting price.
            price_container?.isVisible = data.startingPricePerDay != null

            view_price_details?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The fee bottom sheet opens only when the entity has fees; otherwise the tap
                    // does nothing.
                    data.fees?.let { ActivityDetailBottomSheetFragment.newInstance(it) }
                            ?.show(supportFragmentManager, "activity_detail_bottom_sheet_fragment")
                }
            })

            val timezoneName = ActiveOrg.timezoneName(this@ActivityDetailActivity)
            txt_open_hours?.text = this.openHoursInfo(timezoneName)
            // The open hours and the day overflow use the organization's time zone. A value of 1
            // shows "+1"; 0 or less hides the badge.
            val crossedDays = crossDays(timezoneName)
            cross_days?.text = "+" + crossedDays
            cross_days_container?.visibility = if (crossedDays > 0) View.VISIBLE else View.GONE

            txt_center?.let { centerTxt ->
                centerTxt.text = this.centerInfo()
            }
            // The facility name and its link are set only when facility info is present. With
            // none, the text view keeps whatever it showed before.
            this.facilityInfo()?.let { facility ->
                txt_facility?.text = facility.name
                txt_facility?.setOnClickListener(true) {
                    startActivityForResult(
                            Intent(this@ActivityDetailActivity, FacilityDetailActivity::class.java)
                                    .putExtra(FacilityDetailActivity.FACILITY_DETAIL_KEY, facility),
                            FacilityDetailActivity.REQUEST_FACILITY_DETAIL
                    )
                }
            }


            val spotsString = this.spotsInfo(
                    this@ActivityDetailActivity,
                    resources.getString(R.string.unlimited_reservable_spots),
                    resources.getString(R.string.reservable_spot),
                    resources.getString(R.string.reservable_spots)
            )

            // spotsInfo returns either one string, shown in regular style with the bold part
            // cleared, or several. With several, the first is shown bold and the last regular.
            if (spotsString.size == 1) {
                txt_open_spots_bold?.text = ""
                txt_open_spots_regular?.text = spotsString.first()
            } else {
                txt_open_spots_bold?.text = spotsString.first()
                txt_open_spots_regular?.text = spotsString.last()
            }

            // A reserved activity gets the overflow menu instead of the favorite button; otherwise
            // the reverse.
            if (this.isReserved()) {
                fav_button?.let {
                    it.visibility = View.GONE
                    it.isEnabled = false
                }
                more_button?.let {
                    it.visibility = View.VISIBLE
                    it.isEnabled = true
                }
            } else {
                fav_button?.let {
                    it.visibility = View.VISIBLE
                    it.isEnabled = true
                }
                more_button?.let {
                    it.visibility = View.GONE
                    it.isEnabled = false
                }
            }

            icon_requirements?.visibility = if (this.requirements().isNotEmpty()) View.VISIBLE else View.GONE
            // Two or more requirements become bulleted lines: ["A", "B"] gives "* A\n* B". A
            // single requirement is shown as is, and none gives an empty message with the icon
            // hidden.
            val requirementString = if (this.requirements().size > 1) {
                this.requirements().joinToString("\n") { "* $it" }
            } else {
                this.requirements().firstOrNull() ?: ""
            }

            icon_requirements?.setOnClickListener {
                ActiveAlertDialog.show(this@ActivityDetailActivity, message = requirementString,
                        positiveButton = getString(R.string.ok))
            }

            // When favorites are not shown, both buttons are hidden, overriding the
            // reserved/unreserved choice above.
            if (!viewModel.isFavoriteShown()) {
                fav_button.let {
                    it?.visibility = View.GONE
                    it?.isEnabled = false
                }
                more_button.let {
                    it?.visibility = View.GONE
                    it?.isEnabled = false
                }
            }

            // fav status
            if (viewModel.isFavorite()) {
                fav_button?.setImageDrawable(resources.getDrawable(R.drawable.ic_fav_f_1))
            } else {
                fav_button?.setImageDrawable(resources.getDrawable(R.drawable.ic_fav_o_1))
            }

            // Both run last, after the rest of the screen, and rebuild the chips and reserve
            // actions for the member now selected.
            showFamilyMembers()
            showActions(data)
        }
    }

    /**
     * The alert text and both containers follow the view model's flags. The reserve view gets the
     * entity wrapped with the org time zone and the selected member. Its reload callback repeats
     * the receiver's refresh-and-load, and showLoading shows or hides the shared progress bar.
     */
    private fun showActions(data: ActivityDetailEntity) {
        unqualified_message?.text = viewModel.getAlertMessage()
        unqualified_msg_container?.visibility = if (viewModel.isAlertMessageShown()) View.VISIBLE else View.GONE
        detail_action_container?.visibility = if (viewModel.isReservedShown()) View.VISIBLE else View.GONE

        reserve_action_view?.setData(
                IReserveActionWrapperImplDetail(data, ActiveOrg.timezoneName(this@ActivityDetailActivity), viewModel.getSelectFamilyMember()),
                reload = {
                    viewModel.forceHomeNeedRefresh()
                    loadDetailInfo()
                }, showLoading = {
            if (it) progressBar?.showProgress(this)
            else    progressBar?.hideProgress(this)
        })
    }

    /**
     * Shows progress and asks the view model to load. The result arrives only through the
     * loadDetailResult observer, which hides the progress again.
     */
    fun loadDetailInfo() {
        progressBar?.showProgress(this)
        viewModel.loadDetail()
    }

    /**
     * Intent extra keys callers use to start this screen and read its result. REQUEST_DETAIL is a
     * request code for callers, and RESULT_KEY is the extra set in onBackPressed.
     */
    companion object {
        const val KEY_SCHEDULE_ENTITY = "key_schedule_entity"
        const val KEY_SELECTED_CUSTOM_ID = "key_selected_custom_id"
        const val KEY_SUPPORT_FAMILY_MEMBER = "key_support_family_member"
        const val REQUEST_DETAIL = 202

        const val RESULT_KEY = "RESULT_KEY"
    }
}
