/*
 * HomeFragment builds the home screen: the user's profile header, a membership barcode entry, the
 * current center, reservations with a date picker, and the facility list. The view model's
 * userInfo, memberships and orgInfoResult LiveData are observed in onViewCreated. A successful org
 * load starts the spinner and asks the three section views to reload, and the facility list's
 * finish callback stops the spinner. Swipe refresh, a changed center or detail result, and
 * reservation updates all go through loadOrgIfNeeded. The update receiver lives from onCreate to
 * onDestroy, longer than the view.
 */
package com.pelvivio.link.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.user.model.UserAvatarNext
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.ui.loadAvatarById
import com.pelvivio.link.ui.facility.detail.FacilityDetailActivity
import com.pelvivio.link.ui.home.currentCenter.HomeCurrentCenterView
import com.pelvivio.link.ui.home.facility.HomeFacilityListView
import com.pelvivio.link.ui.home.myreservations.MyReservationsView
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.schedule.activityDetail.ActivityDetailActivity
import com.pelvivio.link.ui.setting.AccountActivity
import com.pelvivio.link.ui.setting.BarcodeActivity
import com.pelvivio.link.ui.setting.SelectCenterActivity
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageReceiver
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import java.util.concurrent.TimeUnit
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Being DIAware with closestDI lets direct.instance() resolve the view model factory from the
 * enclosing Kodein container.
 */
class HomeFragment : Fragment(), DIAware {

  override val di: DI by closestDI()

  /**
   * The factory comes from DI, and viewModels scopes the view model to this fragment, so it
   * survives configuration changes.
   */
  private val homeViewModel: HomeViewModel by viewModels { direct.instance() }

  /**
   * Created lazily on first use in onCreate; it ignores both callback arguments and simply reloads
   * the page.
   */
  private val reservationUpdatedMessageReceiver by lazy {
    ReservationUpdatedMessageReceiver { _, _ ->
      refreshHomePage()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered against the host activity in onCreate, so updates can arrive while the view is
    // destroyed; refreshHomePage therefore tolerates a null view.
    reservationUpdatedMessageReceiver.register(requireActivity())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_home, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<ImageView>(R.id.user_avatar)?.setOnClickListener(true) {

      // Login signs out, opens the login screen and finishes the host activity so Back cannot
      // return here; MyAccount passes the current user info to the account screen.
      when (homeViewModel.getUserAvatarNext()) {
        UserAvatarNext.Login -> {
          homeViewModel.signOut()
          startActivity(Intent(context, LoginActivity::class.java))
          requireActivity().finish()
        }
        UserAvatarNext.MyAccount -> {
          startActivityForResult(
            Intent(context, AccountActivity::class.java)
              .putExtra(USER_INFO, homeViewModel.userInfo.value),
            REQUEST_SIGN_OUT
          )
        }
      }
    }

    homeViewModel.userInfo.observe(viewLifecycleOwner) {
      // A null avatar id becomes an empty string; the blurred background always uses the id, the
      // round avatar only when custom avatars are shown.
      val avatar = it.avatar ?: ""
      requireView().findViewById<ImageView>(R.id.user_avatar_bg)?.loadAvatarById(avatar)
      requireView().findViewById<ImageView>(R.id.user_avatar)?.loadAvatarById(
        if (homeViewModel.isCustomAvatarShown()) avatar else "",
        isCircle = true
      )
      requireView().findViewById<TextView>(R.id.username).text =
        "${it.firstName ?: ""} ${it.lastName ?: ""}"
      requireView().findViewById<TextView>(R.id.user_classes).text =
        it.completedActivityCount.toString()
      requireView().findViewById<LinearLayout>(R.id.user_classes_container)?.apply {
        // The completed-classes block is hidden when the count is null or zero.
        visibility = if (it.completedActivityCount == null || it.completedActivityCount == 0) {
          View.GONE
        } else {
          View.VISIBLE
        }
      }
      // Server time is used instead of the device clock, so a wrong phone clock does not skew the
      // day count.
      val currentTime = ServerTimeManager.currentTimestamp()
      it.memberSince?.let {
        // A join time in the future leaves the day texts unchanged; the container check below
        // hides them.
        if (currentTime < it) return@let
        else {
          // The current day counts as a day with the organization
          val days = TimeUnit.DAYS.convert(currentTime - it, TimeUnit.MILLISECONDS) + ONE
          val orgName = homeViewModel.orgName()
          val days_with = resources.getString(R.string.days_with)
          val day_with = resources.getString(R.string.day_with)
          requireView().findViewById<TextView>(R.id.user_days).text =
            days.toString()
          requireView().findViewById<TextView>(R.id.days_with)?.text =
            "${if (days == ONE) day_with else days_with} ${orgName}"
        }
      }
      requireView().findViewById<LinearLayout>(R.id.user_days_container)?.apply {
        // Same conditions as above plus zero, so a memberSince of 0 hides the block even though a
        // day count was written.
        visibility = if (it.memberSince == null
          || it.memberSince == 0L
          || currentTime < it.memberSince!!
        ) {
          View.GONE
        } else {
          View.VISIBLE
        }
      }
    }

    homeViewModel.memberships.observe(viewLifecycleOwner) {
      // The barcode icon appears only when at least one membership exists.
      requireView().findViewById<ImageView>(R.id.user_barcode)?.visibility = if (it.isNullOrEmpty()) {
        View.GONE
      } else {
        View.VISIBLE
      }
      // The click reads the LiveData value at tap time and copies it into an ArrayList, which
      // putParcelableArrayListExtra requires.
      requireView().findViewById<ImageView>(R.id.user_barcode)?.setOnClickListener(true) {
        startActivity(
          Intent(context, BarcodeActivity::class.java)
            .putParcelableArrayListExtra(
              USER_MEMBERSHIPS,
              ArrayList(homeViewModel.memberships.value ?: emptyList())
            )
            .putExtra(USER_INFO, homeViewModel.userInfo.value)
        )
      }
    }

    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.setColorSchemeColors(
      resources.getColor(R.color.colorPrimary)
    )
    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.setOnRefreshListener {
      doSwipeRefresh()
    }
    // This is where the refresh spinner is stopped after an org load succeeds. Success below turns
    // it on and reloads this list.
    requireView().findViewById<HomeFacilityListView>(R.id.home_facility_list)?.loadFinishedListener = {
      requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
      requireView().findViewById<View>(R.id.action_bar_holder_top)?.visibility =
        if (it) View.GONE else View.VISIBLE
      requireView().findViewById<View>(R.id.action_bar_holder_bottom)?.visibility =
        if (it) View.GONE else View.VISIBLE
    }
    // Opens center selection for a result; both OK and cancel are handled in onActivityResult.
    requireView().findViewById<HomeCurrentCenterView>(R.id.home_current_center)
      ?.onCurrentCenterClickListener = {
        startSelectCenterActivity()
      }
    homeViewModel.orgInfoResult.observe(viewLifecycleOwner) {
      when (it) {
        is Result.Success -> {
          // A successful org load shows the spinner and reloads all three sections. Errors show a
          // message and stop the spinner.
          requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = true
          refreshHomeInfo()
        }
        is Result.Error -> {
          requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
          handleOrgInfoError(it.error)
        }
      }
    }
    // The first load on view creation; swipe refresh and refreshHomePage call the same method.
    homeViewModel.loadOrgIfNeeded()
    // A facility detail screen that reports a change through RESULT_KEY triggers a full page
    // refresh on return.
    requireView().findViewById<HomeFacilityListView>(R.id.home_facility_list)
      ?.didClickFacilityListener = { facility ->
        startActivityForResult(
          Intent(context, FacilityDetailActivity:: class.java)
            .putExtra(FacilityDetailActivity.FACILITY_DETAIL_KEY, facility), FacilityDetailActivity.REQUEST_FACILITY_DETAIL
        )
      }
    initDatePicker()
  }

  private fun initDatePicker() {
    // When the reservations view has built its date index, an empty list hides the picker;
    // otherwise the label shows the first date and a tap opens a menu of all dates.
    requireView().findViewById<MyReservationsView>(R.id.home_my_reservations)
      ?.setOnIndexCompleteListener { indexList ->
        requireView().findViewById<LinearLayout>(R.id.date_picker)?.visibility =
          if (indexList.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.home_calendar)?.text =
          if (indexList.isNullOrEmpty()) "" else dateFormat(indexList.first())
        requireView().findViewById<LinearLayout>(R.id.date_picker)?.setOnClickListener(true) {
          showDatePicker(indexList)
        }
      }
    // Scrolling the reservations keeps the label in step with the date currently in view.
    requireView().findViewById<MyReservationsView>(R.id.home_my_reservations)
      ?.setOnScrollIndexListener { index ->
        requireView().findViewById<TextView>(R.id.home_calendar)?.text = dateFormat(index)
      }
  }

  internal fun dateFormat(timeStamp: Long): String {
    // Negative timestamps return an empty label, as does a detached fragment (null context) or a
    // missing org timezone name.
    if (timeStamp < 0L) return ""
    // Dates are formatted in the organization's timezone, not the device's, using a short weekday,
    // month and day pattern.
    return context?.let { ActiveOrg.timezoneName(it) }?.let { timezoneName ->
      DateHelper(timezoneName).orgDateStringFromTimestamp(timeStamp, "EEE, MMM d")
    } ?: ""
  }

  internal fun showDatePicker(indexList: List<Long>) {
    if (indexList.isEmpty()) {
      return
    }
    // The popup is anchored on the calendar label so it opens beneath the current date.
    val menu = PopupMenu(
      requireContext(),
      requireView().findViewById<TextView>(R.id.home_calendar)
    )
    for (index in indexList) {
      val s = dateFormat(index)
      // Each item's listener captures its own index and formatted text, so choosing one sets the
      // label and scrolls the reservations to that date.
      menu.menu.add((s)).setOnMenuItemClickListener {
        requireView().findViewById<TextView>(R.id.home_calendar)?.text = s
        requireView().findViewById<MyReservationsView>(R.id.home_my_reservations)
          ?.scrollToIndex(index)
        // Returning true marks the click as handled.
        true
      }
    }
    menu.show()
  }

  private fun doSwipeRefresh() {
    // Only the org is reloaded here; the sections reload when the orgInfoResult observer sees
    // success.
    homeViewModel.loadOrgIfNeeded()
  }

  private fun handleOrgInfoError(error: Throwable) {
    // ErrorHelper turns the throwable into a user-facing message.
    ErrorHelper(context, error).showError()
  }

  /**
   * Called only from the success branch; the spinner it relies on is stopped by the facility
   * list's finish callback.
   */
  private fun refreshHomeInfo() {
    requireView().findViewById<HomeCurrentCenterView>(R.id.home_current_center)
      ?.loadCurrentCenter()
    requireView().findViewById<MyReservationsView>(R.id.home_my_reservations)
      ?.loadReservations()
    requireView().findViewById<HomeFacilityListView>(R.id.home_facility_list)
      ?.loadFacilityList()
  }

  private fun startSelectCenterActivity() {
    startActivityForResult(
      Intent(activity, SelectCenterActivity::class.java),
      REQUEST_SWITCH_CENTER
    )
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The result code is checked before the request code. REQUEST_FACILITY_DETAIL and REQUEST_DETAIL refresh only
    // when RESULT_KEY is true.
    when (resultCode) {
      Activity.RESULT_OK -> {
        when (requestCode) {
          REQUEST_SWITCH_CENTER -> {
            refreshHomePage()
          }
          FacilityDetailActivity.REQUEST_FACILITY_DETAIL -> {
            if (data?.getBooleanExtra(FacilityDetailActivity.RESULT_KEY, false) == true) {
              refreshHomePage()
            }
          }
          ActivityDetailActivity.REQUEST_DETAIL -> {
            if (data?.getBooleanExtra(ActivityDetailActivity.RESULT_KEY, false) == true) {
              refreshHomePage()
            }
          }
        }
      }
      // Cancelling center selection is passed to the current center view so it can restore its
      // state.
      Activity.RESULT_CANCELED -> {
        when (requestCode) {
          REQUEST_SWITCH_CENTER -> {
            requireView().findViewById<HomeCurrentCenterView>(R.id.home_current_center)
              .handleSelectCenterCancelled()
          }
        }
      }
    }
  }

  internal fun refreshHomePage() {
    // The spinner is shown before reloading the org. The sections then reload when orgInfoResult
    // reports success. The update message also comes while another tab has destroyed this view.
    view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = true
    doSwipeRefresh()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Paired with the register call in onCreate so the receiver does not outlive the fragment.
    reservationUpdatedMessageReceiver.unregister(requireActivity())
  }

  companion object {
    /**
     * ONE is both the same-day offset added to the day count and the value that picks the singular
     * label.
     */
    const val ONE = 1L
    const val REQUEST_SIGN_OUT = 1001
    /**
     * Matched in onActivityResult for both RESULT_OK (refresh) and RESULT_CANCELED (notify the
     * center view).
     */
    const val REQUEST_SWITCH_CENTER = 3002
    /**
     * Intent extra keys shared with the account and barcode screens.
     */
    const val USER_INFO = "user_info"
    const val USER_MEMBERSHIPS = "user_memberships"

  }
}
