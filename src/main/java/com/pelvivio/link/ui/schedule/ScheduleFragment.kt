/*
 * Shows a week calendar, a list of schedules for the selected day, center and category filters, a
 * tab for only eligible versus all schedules, and a family member chip row. onViewCreated builds
 * the calendar data source first, then a new family member manager, then wires listeners and
 * LiveData observers; the schedules observer rebuilds the list adapter on every result. Schedules
 * are requested through loadSchedules from three places: tab selection, calendar date selection
 * and the family member mode change. viewModel.selectFamilyMember is the shared selection state,
 * written by the tab listener, the toggle handler and the chip handler.
 */
package com.pelvivio.link.ui.schedule

import android.app.Activity
import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvivio.calendarcomponent.inteface.AlkCalendarDataInterface
import com.pelvivio.calendarcomponent.inteface.AlkCalendarViewFactory
import com.pelvivio.calendarcomponent.inteface.CalendarDateChangeListener
import com.pelvivio.calendarcomponent.inteface.WeekCalendarView
import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource
import com.pelvivio.calendarcomponent.ui.ICalendarParent
import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.common.ui.getDpToPx
import com.pelvivio.link.ui.home.HomeFragment
import com.pelvivio.link.ui.schedule.activityDetail.ActivityDetailActivity
import com.pelvivio.link.ui.schedule.familyMember.HorizontalScrollChipGroup
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import com.quarolor.schedule.biz.data.entity.IScrollItemImplFamilyMemberEntity
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.FamilyMemberManager
import com.quarolor.schedule.biz.model.IFamilyMemberManager
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageReceiver
import com.quarolor.schedule.biz.model.ScheduleSharedProvider
import com.quarolor.schedule.ui.ScheduleViewModel
import com.quarolor.schedule.ui.SelectFamilyMember
import com.google.android.material.tabs.TabLayout
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.biz.user.model.IActiveUserForOrg
import commonmodules.ui.ErrorHelper
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.direct
import org.kodein.di.instance
import timber.log.Timber

/**
 * Acts as the ICalendarParent of the week calendar by exposing dataSource, and gets the view model
 * factory, the schedule service and the organization user from the closest Kodein DI container.
 */
class ScheduleFragment : Fragment(), DIAware, ICalendarParent {

  override val di: DI by closestDI()

  /**
   * Assigned only in initFamilyMember during onViewCreated, so any read before that, such as
   * updateScheduleTab or getSelectedCustomId, would throw UninitializedPropertyAccessException.
   */
  lateinit var familyMemberManager: IFamilyMemberManager
  internal var bottomSheet: ScheduleBottomSheetFragment? = null
  /**
   * Filled from dataSource.monthList at the end of setupWeekCalendar; showDatePicker reads it and
   * shows nothing while it is null or has fewer than two entries.
   */
  private var monthArray: ArrayList<String>? = null

  /**
   * Assigned in setupWeekCalendar, which must run before the date picker click can call
   * showDatePicker(dataSource).
   */
  override lateinit var dataSource: AlkCalendarDataSource

  /**
   * The factory comes from DI, so the view model's dependencies are supplied by the container
   * rather than built here.
   */
  internal val viewModel by viewModels<ScheduleViewModel> { direct.instance<ViewModelProvider.Factory>() }

  /**
   * Created on first use; each received reservation update asks the view model to refresh
   * schedules. Registered at the end of onViewCreated and unregistered in onDestroy.
   */
  private val reservationUpdatedMessageReceiver by lazy {
    ReservationUpdatedMessageReceiver { _, _ ->
      viewModel.refreshSchedules()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_schedule, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<TextView>(R.id.common_name)?.setText(R.string.title_schedule)
    // Runs first so dataSource and the posted date exist before any listener below can use them.
    setupWeekCalendar()

    val state = viewModel.state
    // Must precede updateScheduleTab, which reads familyMemberManager.
    initFamilyMember(state.familySwitchOn)

    requireView().findViewById<LinearLayout>(R.id.date_picker)
        ?.setOnClickListener(true) { showDatePicker(dataSource) }

    // A pull only syncs the family member manager; the spinner is turned off in onLoadingComplete
    // when a schedules result arrives.
    requireView().findViewById<SwipeRefreshLayout>(R.id.schedule_refresh)?.setOnRefreshListener {
      refreshWholePage()
    }

    requireView().findViewById<TabLayout>(R.id.schedule_tab)
        ?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

          // The eligible tab filters by the customer as selected member; the all tab clears the
          // selection. The chosen index is saved so the tab can be restored on the next view
          // creation.
          override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab?.position == TAB_INDEX_ONLY_ELIGIBLE) {
              viewModel.selectFamilyMember = viewModel.customerAsSelectedFamilyMember()
            } else {
              viewModel.selectFamilyMember = null
            }
            tab?.let { viewModel.saveState(tabIndex = it.position) }
            loadSchedules()
          }

          override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
          override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })

    // The listener is attached first so restoring a different tab goes through onTabSelected,
    // which saves state and loads schedules; TabLayout reports an already selected tab as
    // reselected, which does nothing here.
    requireView().findViewById<TabLayout>(R.id.schedule_tab)
        ?.selectTab(requireView().findViewById<TabLayout>(R.id.schedule_tab)?.getTabAt(
            state.selectedTabIndex))

    // Hides the tab row unless eligible only filtering applies and family member reserving is off.
    updateScheduleTab()

    // Ref holders give the observers and the filter click listener one shared mutable slot.
    // Centers start as a one element list with the current center, or null when there is none.
    val centers = Ref.ObjectRef<List<CenterEntity>?>().apply { element = viewModel.currentCenter?.let { listOf(it) } }
    viewModel.centers.observe(viewLifecycleOwner, CentersObserver(centers))

    // Stays null until the categories LiveData first delivers a value.
    val categories = Ref.ObjectRef<List<CategoryEntity>?>()
    viewModel.categories.observe(viewLifecycleOwner, CategoriesObserver(categories))

    requireView().findViewById<TextView>(R.id.schedule_filter_category)
        ?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
          // Center and category labels share the space left beside the comma and the arrow.
          val filterMaxWidth = requireView().findViewById<LinearLayout>(R.id.schedule_list_filter).width
              .minus(requireView().findViewById<TextView>(R.id.schedule_filter_comma).width)
              .minus(requireView().findViewById<IconTextView>(R.id.schedule_filter_down).width)
              .minus(20.getDpToPx())
              .div(2)

          // Example: filter 400px, comma 10px, arrow 30px, 20dp = 40px at density 2 gives (400 -
          // 10 - 30 - 40) / 2 = 160px for each label.
          // Setting a max width lays the label out again, which calls this listener again: only a change is set.
          if (requireView().findViewById<TextView>(R.id.schedule_filter_category).maxWidth == filterMaxWidth) return@addOnLayoutChangeListener
          requireView().findViewById<TextView>(R.id.schedule_filter_center).maxWidth = filterMaxWidth
          requireView().findViewById<TextView>(R.id.schedule_filter_category).maxWidth = filterMaxWidth
        }

    val centerTextView = requireView().findViewById<TextView>(R.id.schedule_filter_center)
    val categoryTextView = requireView().findViewById<TextView>(R.id.schedule_filter_category)
    // The listener gets the holders, not their contents, so a click always sees the lists most
    // recently delivered by the observers.
    requireView().findViewById<LinearLayout>(R.id.schedule_list_filter)
        ?.setOnClickListener(true,
            ScheduleFilterClickListener(this, centers, categories, centerTextView, categoryTextView)
        )

    // With no current center the label is blanked rather than left with layout text.
    centerTextView?.text = viewModel.currentCenter?.name ?: ""

    viewModel.date.observe(viewLifecycleOwner, object : Observer<Calendar> {
      override fun onChanged(date: Calendar) {
        // Calendar.MONTH is zero based, so a MONTH value of 2 is shown as 3/ followed by the four
        // digit year.
        requireView().findViewById<TextView>(R.id.common_calendar)?.text =
            "${date.get(Calendar.MONTH)+1}/${date.get(Calendar.YEAR)}"
      }
    })
    viewModel.schedules.observe(viewLifecycleOwner, object : Observer<Result<List<ScheduleEntity>>> {
      override fun onChanged(result: Result<List<ScheduleEntity>>) {
        // Loading indicators are cleared before any branch, so success and error both end the
        // refresh state.
        onLoadingComplete()
        when (result) {
          is Result.Success -> {
            if (result.data.isEmpty()) {
              requireView().findViewById<RecyclerView>(R.id.schedule_list)?.visibility = View.GONE
              requireView().findViewById<TextView>(R.id.schedule_list_empty)?.visibility =
                  View.VISIBLE
              // The adapter is still replaced with an empty one so rows from an earlier date do
              // not stay bound behind the hidden list.
              showScheduleList(listOf())
            } else {
              requireView().findViewById<RecyclerView>(R.id.schedule_list)?.visibility = View.VISIBLE
              requireView().findViewById<TextView>(R.id.schedule_list_empty)?.visibility =
                  View.GONE
              showScheduleList(result.data)
            }
          }
          is Result.Error -> {
            // On error the list is emptied but the visibility of the list and the empty text keeps
            // its previous state.
            ErrorHelper(context, result.error).showError()
            showScheduleList(listOf())
          }
        }
      }
    })


    // Registered with the activity, so updates arrive while the activity lives until onDestroy
    // unregisters it.
    reservationUpdatedMessageReceiver.register(requireActivity())
  }

  override fun onDestroy() {
    reservationUpdatedMessageReceiver.unregister(requireActivity())
    super.onDestroy()
  }

  /**
   * Visible only when isOnlyEligibleShown is true and family member reserving is off; in every
   * other combination the tab row is gone.
   */
  private fun updateScheduleTab() {
    requireView().findViewById<TabLayout>(R.id.schedule_tab)?.visibility =
        if (viewModel.isOnlyEligibleShown()) {
          if (familyMemberManager.isEnableFamilyMemberReserve()) View.GONE else View.VISIBLE
        } else {
          View.GONE
        }
  }

  /**
   * Builds a fresh manager on every view creation, seeds its switch from the saved state,
   * publishes it through ScheduleSharedProvider, starts a sync, and observes results with the view
   * lifecycle so the observer ends with the view.
   */
  private fun initFamilyMember(initSwitchOn: Boolean) {
    val service: IScheduleService by instance()
    familyMemberManager = FamilyMemberManager(service).also {
      it.initSwitch(initSwitchOn)
    }

    // Stays published until onDestroyView sets the provider back to null.
    ScheduleSharedProvider.setFamilyMemberManager(familyMemberManager)

    familyMemberManager.sync()

    familyMemberManager.familyMemberResults.observe(viewLifecycleOwner, Observer { result ->
      when (result) {
        is Result.Success -> {
          Timber.d("Load Family Member success!")
        }
        is Result.Error -> {
          // Only errors reach the user; a successful load is just logged.
          ErrorHelper(context, result.error).showError()
        }
      }
    })

    // Switching family member mode rebuilds the chips, updates the selection and reloads
    // schedules.
    familyMemberManager.setOnFamilyMemberModeChangeListener {
      reserveForFamilyMemberToggleDidChange()
    }
  }

  override fun onStart() {
    super.onStart()
    // Each time the fragment becomes visible, the family member manager syncs again.
    refreshWholePage()
  }

  /**
   * Stops pull-to-refresh, hides the loading placeholder and stops its animation.
   */
  private fun onLoadingComplete() {
    requireView().findViewById<SwipeRefreshLayout>(R.id.schedule_refresh)?.isRefreshing = false
    requireView().findViewById<LinearLayout>(R.id.schedule_list_loading)?.visibility = View.GONE
    requireView().findViewById<LinearLayout>(R.id.schedule_list_loading)
        ?.stopTwinkleWave()
  }

  /**
   * Shows the loading placeholder and starts its animation; onLoadingComplete reverses both.
   */
  private fun onLoadingStart() {
    requireView().findViewById<LinearLayout>(R.id.schedule_list_loading)?.visibility = View.VISIBLE
    requireView().findViewById<LinearLayout>(R.id.schedule_list_loading)
        ?.startTwinkleWave()

  }

  /**
   * Every schedule request passes through here so the loading placeholder is always shown first.
   */
  internal fun loadSchedules() {
    onLoadingStart()
    // Falls back to -1 when the tab view is missing, which makes the request not eligible only.
    val selectedTabPosition = requireView().findViewById<TabLayout>(R.id.schedule_tab)
        ?.selectedTabPosition ?: -1
    viewModel.loadSchedules(selectedTabPosition == TAB_INDEX_ONLY_ELIGIBLE)
  }

  /**
   * Builds a new adapter for each result instead of updating the old one; a row click opens the
   * detail page for that schedule.
   */
  private fun showScheduleList(data: List<ScheduleEntity>) {
    val org: IActiveUserForOrg by instance()
    // Created only when the row binder first uses it, with the organization's time zone.
    val dateHelper by lazy { DateHelper(org.orgTimeZone) }
    requireView().findViewById<RecyclerView>(R.id.schedule_list)?.let { recycleView ->
      SimpleItemAdapter(R.layout.schedule_list_item, data, ScheduleItemBinder(this, dateHelper, org)).apply {
        onItemClick {
          showScheduleDetailPage(it)
        }
      }.also {
        recycleView.adapter = it
      }
    }
  }

  /**
   * Marks a row cancelled with a gray badge and hides its reservation actions.
   */
  internal fun showCancelled(itemView: View) {
    itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.text = itemView.resources.getString(R.string.cancelled)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setTextColor(itemView.resources.getColor(R.color.text_gray))
    itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
  }

  /**
   * REQUEST_DETAIL is matched in onActivityResult to decide whether to refresh.
   */
  private fun showScheduleDetailPage(item: ScheduleEntity) {
    // REQUEST_DETAIL is matched in onActivityResult to decide whether to refresh.
    startActivityForResult(
        Intent(context, ActivityDetailActivity::class.java)
            .putExtra(ActivityDetailActivity.KEY_SCHEDULE_ENTITY, item)
            .putExtra(ActivityDetailActivity.KEY_SUPPORT_FAMILY_MEMBER, true)
            .putExtra(ActivityDetailActivity.KEY_SELECTED_CUSTOM_ID, getSelectedCustomId()),
        ActivityDetailActivity.REQUEST_DETAIL
    )
  }

  /**
   * With family reserving off the result is -1. With it on, the id of the selected member is used,
   * and no selection (the All chip) gives ALL_ID, 0.
   */
  private fun getSelectedCustomId() =
      if (familyMemberManager.isEnableFamilyMemberReserve()) viewModel.selectFamilyMember?.id
          ?: ALL_ID else -1

  /**
   * Marks a row not eligible with a gray badge and hides its reservation actions.
   */
  internal fun showNotEligible(itemView: View) {
    itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.text = itemView.resources.getString(R.string.not_eligible)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setTextColor(itemView.resources.getColor(R.color.text_gray))
    itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility = View.GONE
  }

  /**
   * Green reserved badge; the reservation actions follow isReserveShown.
   */
  internal fun showReserved(itemView: View) {
    itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setBackgroundResource(R.drawable.bg_schedule_status_green)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.text = itemView.resources.getString(R.string.schedule_reserved)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setTextColor(Color.WHITE)
    itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility =
        if (viewModel.isReserveShown()) View.VISIBLE else View.GONE
  }

  /**
   * Shows the waiting state only when the row is watched and spots is exactly 0; otherwise the
   * given message, or an empty text for null. The reservation actions are shown only in that same
   * watched and full case.
   */
  internal fun showNotReserved(
      itemView: View,
      message: String?,
      spots: Int?,
      isWatched: Boolean
  ) {
    itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility = View.VISIBLE
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.text =
        if (isWatched && (spots != null) && (spots == 0)) getString(R.string.watching) else message
            ?: ""
    itemView.findViewById<IconTextView>(R.id.schedule_status)
        ?.setTextColor(itemView.resources.getColor(R.color.text_gray))
    itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility =
        if (isWatched && spots != null && spots == 0) View.VISIBLE else View.GONE
  }

  /**
   * The badge is hidden when spots is null or above MAX_DISPLAY_SPOTS, so 12 spots shows none
   * while 3 shows it. Watched wins over full: watched with 0 spots reads as watching. Otherwise 1
   * gives the singular spot label and 3 gives the plural.
   */
  internal fun showNormal(itemView: View, spots: Int?, isWatched: Boolean) {
    itemView.findViewById<IconTextView>(R.id.schedule_status)?.visibility =
        if (spots == null || spots > MAX_DISPLAY_SPOTS) View.GONE else View.VISIBLE
    if (isWatched || spots == 0) {
      itemView.findViewById<IconTextView>(R.id.schedule_status)
          ?.setBackgroundResource(R.drawable.bg_schedule_status_gray)
      itemView.findViewById<IconTextView>(R.id.schedule_status)
          ?.text = if (isWatched) getString(R.string.watching) else getString(
          R.string.full)
      itemView.findViewById<IconTextView>(R.id.schedule_status)
          ?.setTextColor(itemView.resources.getColor(R.color.text_gray))
    } else {
      itemView.findViewById<IconTextView>(R.id.schedule_status)
          ?.setBackgroundResource(R.drawable.bg_schedule_status_orange)
      itemView.findViewById<IconTextView>(R.id.schedule_status)
          ?.text = "$spots ${
        if (spots == 1) itemView.resources.getString(R.string.spot_left)
        else itemView.resources.getString(R.string.spots_left)
      }"
      itemView.findViewById<IconTextView>(R.id.schedule_status)
          ?.setTextColor(Color.WHITE)
    }
    itemView.findViewById<FrameLayout>(R.id.reservation_action_container)?.visibility =
        if (viewModel.isReserveShown()) View.VISIBLE else View.GONE
  }

  /**
   * REQUEST_SIGN_OUT finishes the host activity. REQUEST_DETAIL refreshes only when the detail page
   * returns RESULT_KEY = true.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only RESULT_OK results are acted on; a cancelled detail page never refreshes.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == HomeFragment.REQUEST_SIGN_OUT) {
        activity?.finish()
      }
      if (requestCode == ActivityDetailActivity.REQUEST_DETAIL) {
        // A missing result intent counts as no change.
        if (data != null) {
          data.getBooleanExtra(ActivityDetailActivity.RESULT_KEY, false).let {
            if (it) {
              refreshWholePage()
            }
          }
        }
      }
    }
  }

  /**
   * The only full-page refresh here is a family member sync; schedules reload through the paths
   * that call loadSchedules.
   */
  private fun refreshWholePage() {
    familyMemberManager.sync()
  }

  private fun showDatePicker(dataSource: AlkCalendarDataInterface) {
    // A single month gives no choice, so the popup is skipped.
    if (monthArray != null && monthArray!!.size > 1) {
      PopupMenu(requireContext(), requireView().findViewById(R.id.common_calendar)).apply {
        // Each menu item's id is its index in monthArray, and that index is handed to the click
        // listener together with the popup, this fragment and the data source.
        monthArray!!.forEachIndexed { index, s ->
          menu.add(MONTH_MENU_GROUP_ID, index, Menu.NONE, s)
              ?.setOnMenuItemClickListener(MonthMenuItemClickListener(index, this, this@ScheduleFragment, dataSource))

        }
      }.show()
    }
  }

  private fun setupWeekCalendar() {
    // Starts from the server's start of the current day when a context is available; otherwise the
    // device's current time is kept.
    val serverCurrentDate = context?.let { ServerTimeManager.currentDateStart(it) }
    val date = Calendar.getInstance()
    if (serverCurrentDate != null) {
      date.timeInMillis = serverCurrentDate
    }
    // postValue delivers on the main thread later, so observers see the date after this method
    // returns.
    viewModel.date.postValue(date)
    val instant: Instant = date.toInstant()
    // The day is taken in the Calendar's own time zone, while the label below uses the
    // organization time zone.
    val localDate =
        LocalDateTime.ofInstant(instant, date.timeZone.toZoneId()).toLocalDate()
    val org: IActiveUserForOrg by instance()
    val dateHelper by lazy { DateHelper(org.orgTimeZone) }
    requireView().findViewById<TextView>(R.id.common_date)?.text =
        dateHelper.orgDateStringFromTimestamp(date.timeInMillis, "MMM d")
    // The calendar runs from that day up to the organization's furthest reservable date minus 1.
    dataSource =
        AlkCalendarViewFactory.createCalendarDataSource(localDate, org.reservedFurthestDate.minus(1))
    requireView().findViewById<WeekCalendarView>(R.id.weekCalendar)
        .initWeekData(childFragmentManager, dataSource)
    // A day tapped in the week calendar goes to loadSchedulesByDate, which also reloads schedules.
    dataSource.setDateChangeListener(object : CalendarDateChangeListener {
      override fun didSelectDate(selectDate: LocalDate) {
        loadSchedulesByDate(selectDate)
      }
    })
    monthArray = dataSource.monthList
  }

  /**
   * Turns the tapped LocalDate into an ISO yyyy-MM-dd string, converts it with the organization's
   * DateHelper into a timestamp, updates the day label and the posted date, then loads schedules.
   */
  private fun loadSchedulesByDate(selectDate: LocalDate) {
    val org: IActiveUserForOrg by instance()
    val dateHelper by lazy { DateHelper(org.orgTimeZone) }
    val date = Calendar.getInstance()
    date.timeInMillis = dateHelper.dateToTimestamp(selectDate.toString(), "yyyy-MM-dd")
    requireView().findViewById<TextView>(R.id.common_date)?.text =
        dateHelper.orgDateStringFromTimestamp(date.timeInMillis, "MMM d")
    viewModel.date.postValue(date)
    loadSchedules()
  }

  /**
   * Saves the new switch state, then either shows and fills the chip row or hides it and derives
   * the selection from the tab, and in both cases reloads schedules and updates the tab row.
   */
  private fun reserveForFamilyMemberToggleDidChange() {
    val isFamilySwitchOn = familyMemberManager.isEnableFamilyMemberReserve()

    viewModel.saveState(isFamilySwitchOn)

    if (isFamilySwitchOn) {
      requireView().findViewById<HorizontalScrollChipGroup>(R.id.family_member_list)?.visibility =
          View.VISIBLE

      // The customer appears as a "Me" chip and the no-filter choice as an "All" chip with ALL_ID;
      // the manager merges them with the family members.
      val selfFamilyMembers =
          listOf(FamilyMemberEntity(viewModel.customerId(), "Me", ""))

      val all = listOf(FamilyMemberEntity(ALL_ID, "All", ""))
      val mergedFamilyMembers = familyMemberManager.getFamilyMemberList(selfFamilyMembers, all)
          .map { IScrollItemImplFamilyMemberEntity(it) }

      mergedFamilyMembers.also {
        // The saved member id is checked again if it is still in the list; otherwise the first
        // chip is checked.
        if (it.any { it.id() == viewModel.state.selectedMemberId }) {
          it.find { it.id() == viewModel.state.selectedMemberId }
              ?.setChecked(true)
        } else {
          it.first()
              .setChecked(true)
        }

        // The checked chip becomes the view model selection before the chips are shown.
        it.find { it.isChecked() }
            ?.let { selectedFamilyMember -> updateSelectedFamilyMember(selectedFamilyMember) }

        requireView().findViewById<HorizontalScrollChipGroup>(R.id.family_member_list)
            ?.setData(it)
      }

      requireView().findViewById<HorizontalScrollChipGroup>(R.id.family_member_list)
          ?.setOnChangeListener(ReserveForFamilyMemberToggleListener(this))
    } else {
      requireView().findViewById<HorizontalScrollChipGroup>(R.id.family_member_list)?.visibility =
          View.GONE

      // With the switch off, the selection matches what the tab listener would set: the customer
      // on the eligible tab, none on the all tab.
      viewModel.selectFamilyMember =
          if (requireView().findViewById<TabLayout>(R.id.schedule_tab)?.selectedTabPosition ==
              TAB_INDEX_ONLY_ELIGIBLE) viewModel.customerAsSelectedFamilyMember() else null
    }

    loadSchedules()
    // Runs after the switch state changes because the tab row's visibility depends on it.
    updateScheduleTab()
  }

  /**
   * ALL_ID means no member filter, the customer's id maps to the customer selection, and any other
   * chip becomes a SelectFamilyMember with its id and name. ALL_ID is tested first.
   */
  internal fun updateSelectedFamilyMember(item: IScrollItemImplFamilyMemberEntity) {
    viewModel.selectFamilyMember = when (item.id()) {
      ALL_ID -> null
      viewModel.customerId() -> viewModel.customerAsSelectedFamilyMember()
      else -> SelectFamilyMember(item.id(), item.name())
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // A new manager is created with the next view, so the published one is cleared with this view.
    ScheduleSharedProvider.setFamilyMemberManager(null)
  }

  companion object {
    const val MONTH_MENU_GROUP_ID = 1
    const val TAB_INDEX_ONLY_ELIGIBLE = 0
    /**
     * Evaluates to 1, the tab after the eligible only tab.
     */
    const val TAB_INDEX_ALL = TAB_INDEX_ONLY_ELIGIBLE + 1
    /**
     * Spot counts above 9 hide the status badge in showNormal.
     */
    const val MAX_DISPLAY_SPOTS = 9
    /**
     * Id of the "All" chip, and the selected custom id sent to the detail page when no member is
     * chosen.
     */
    const val ALL_ID = 0

  }
}
