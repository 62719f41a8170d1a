/*
 * Shows one reservation in a bottom sheet and lets the user cancel it or open its QR code.
 * newInstance stores the reservation as a parcelable argument, and onCreate rebuilds an
 * IReservation from it using injected services. onActivityCreated hides the content, shows a
 * spinner and waits for the center-name fetch; only a successful fetch fills the fields and wires
 * the cancel button through initCancel. A confirmed cancel either opens CancelDetailActivity for
 * flex-registration results or dismisses the sheet and sets shouldReloadParent, which
 * onDestroyView turns into a registrationDidCancelled call.
 */
package com.pelvivio.link.ui.reservations

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import com.pelvivio.link.biz.reservation.model.ReservationItem
import com.pelvivio.link.ui.facility.detail.FacilityDetailActivity
import com.pelvivio.link.ui.schedule.ReservationQRCodeDisplayActivity
import com.pelvivio.link.ui.schedule.ReservationQRCodeDisplayActivityData
import com.pelvivio.link.ui.schedule.activityDetail.CancelDetailActivity
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.ReserveResultImplFlexReg
import com.quarolor.schedule.ui.SelectFamilyMember
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

/**
 * Bottom sheet showing a reservation, with options to cancel it or show its QR code.
 */
internal class CancelActivityBottomSheetFragment : BottomSheetDialogFragment(), DIAware {
  /**
   * Kodein container found from the nearest DI-aware host; every `by instance()` lookup in this
   * class resolves through it.
   */
  override val di: DI by closestDI()
  /**
   * Set only when a cancel succeeds without moving to CancelDetailActivity; onDestroyView reads it
   * to decide whether to notify the host.
   */
  private var shouldReloadParent: Boolean = false
  /**
   * Callback set by the host; it is invoked from onDestroyView only when shouldReloadParent is
   * true, so the host can refresh its list after a cancel.
   */
  var registrationDidCancelled: (() -> Unit)? = null
  /**
   * Stays null when arguments or the stored parcelable are missing; every view step that needs it
   * is then skipped.
   */
  private var reservedItem: IReservation? = null

  /**
   * Wraps the parcelable reservation in a ReservationItem, passing it the facility, schedule and
   * user services it needs for its own fetch and cancel calls.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      val facilityService: IFacilityService by instance()
      val scheduleService: IScheduleService by instance()
      val userForActiveLink: IActiveUserForActiveLink by instance()
      it.getParcelable<ReservationEntity>(ARG_RESERVATION)?.also { reservation ->
        reservedItem = ReservationItem(reservation, userForActiveLink, facilityService, scheduleService)
      }
    }
  }

  /**
   * Hides the spinner in case a fetch or cancel was still running, then notifies the host if a
   * cancel succeeded.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
    progressBar.hideProgress(activity)
    if (shouldReloadParent) {
      registrationDidCancelled?.also { invoke -> invoke() }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_cancel_activity_bottom_sheet, container, false)
  }

  /**
   * The "+N" cross-day label is built by concatenation, so the lint warning about concatenated
   * setText is suppressed.
   */
  @SuppressLint("SetTextI18n")
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The details stay hidden until the center-name fetch returns, so half-filled fields are never
    // shown.
    requireView().findViewById<LinearLayout>(R.id.cancel_main_layout)?.run {
      visibility = View.INVISIBLE
    }

    reservedItem?.let { reservedItem ->
      requireView().findViewById<ProgressBar?>(R.id.progressBar)?.also {
        it.showProgress(activity)
      }
      // The observer is tied to viewLifecycleOwner, so results that arrive after the view is
      // destroyed are dropped.
      reservedItem.fetchCenterName().observe(viewLifecycleOwner, Observer { fetchNameResult ->
        requireView().findViewById<ProgressBar?>(R.id.progressBar)?.also {
          it.hideProgress(activity)
        }
        // The layout is revealed on both success and error, so it becomes visible even when only
        // an error is shown.
        requireView().findViewById<LinearLayout?>(R.id.cancel_main_layout)?.also {
          it.visibility = View.VISIBLE
        }
        when (fetchNameResult) {
          is Result.Success -> {
            fetchNameResult.data.also { data ->
              requireView().findViewById<TextView?>(R.id.item_center)?.also {
                it.text = data
              }
              requireView().findViewById<TextView?>(R.id.item_name)?.also {
                it.text = reservedItem.dsItemName()
              }
              val context = requireContext()
              val timeZoneName = ActiveOrg.timezoneName(context)
              requireView().findViewById<TextView?>(R.id.item_time)?.also {
                it.text = reservedItem.timeRange(timeZoneName)
              }

              // Number of extra days the reservation spans in the org's time zone; for example, 1
              // gives the label "+1" and shows its container.
              val crossDays = reservedItem.dsCrossDays(timeZoneName)
              requireView().findViewById<TextView?>(R.id.cross_days)?.also {
                it.text = "+$crossDays"
              }

              val container = requireView().findViewById<FrameLayout?>(R.id.cross_days_container)
              // With 0 the label text is still set to "+0", but the whole container is gone.
              container?.visibility = if (crossDays > 0) {
                View.VISIBLE
              } else {
                View.GONE
              }

              requireView().findViewById<TextView?>(R.id.item_facility)?.also {
                it.text = reservedItem.dsLocationName()
              }
              requireView().findViewById<TextView?>(R.id.item_facility)?.also { textView ->
                textView.setOnClickListener(throttleFirst = true) {
                  // Nothing happens if the reservation has no facilityId or the context is not an
                  // Activity. The REQUEST_FACILITY_DETAIL result goes to the host Activity, not to this fragment.
                  reservedItem.toParcelable().facilityId?.also { facilityId ->
                    val facility = FacilityEntity(facilityId.toInt(), null, null, null, null, listOf())
                    (this@CancelActivityBottomSheetFragment.context as? Activity)?.also { ac ->
                      ac.startActivityForResult(Intent(this@CancelActivityBottomSheetFragment.context, FacilityDetailActivity::class.java)
                          .putExtra(FacilityDetailActivity.FACILITY_DETAIL_KEY, facility), FacilityDetailActivity.REQUEST_FACILITY_DETAIL)
                    }
                  }
                }
              }

              // The customer row appears only when the reservation names a customer.
              requireView().findViewById<LinearLayout?>(R.id.item_customer_container)?.also { layout ->
                layout.visibility = if (reservedItem.dsCustomerName() != null) View.VISIBLE else View.GONE
              }

              // Only FLEX_REG reservations show the QR code entry; the click handler set further
              // down is attached in every case.
              requireView().findViewById<LinearLayout?>(R.id.qrcode_container)?.also { layout ->
                layout.visibility = if (reservedItem.dsActivityType() == ActivityType.FLEX_REG) View.VISIBLE else View.GONE
              }
              requireView().findViewById<TextView?>(R.id.item_customer)?.also {
                it.text = reservedItem.dsCustomerName()
              }
              // The cancel button gets its listener only here, so it does nothing after a failed
              // name fetch or without a reservation.
              initCancel(reservedItem)
            }
          }
          is Result.Error -> {
            // On error only the message helper runs; the field text views stay unset.
            ErrorHelper(this.context, fetchNameResult.error).showError()
          }
        }
      })
    }

    requireView().findViewById<IconTextView?>(R.id.cancel_button_bottom_sheet)?.run {
      setOnClickListener(throttleFirst = true) {
        dismiss()
      }
    }

    // Missing customer name or QR code are passed as empty strings instead of null.
    requireView().findViewById<LinearLayout?>(R.id.qrcode_container)?.also { layout ->
      layout.setOnClickListener(throttleFirst = true) {
        reservedItem?.also { rsvItem ->
          ReservationQRCodeDisplayActivity.open(requireActivity(), ReservationQRCodeDisplayActivityData(rsvItem.dsCustomerName() ?: "", rsvItem.dsQrCode() ?: ""))
        }
      }
    }
  }

  /**
   * Wires the cancel button to a yes/no dialog; nothing is sent until the user confirms with the
   * positive button.
   */
  fun initCancel(item: IReservation) {
    val cancelText = resources.getString(R.string.cancel_the_reservation)
    val yesText = resources.getString(R.string.yes)
    val noText = resources.getString(R.string.no)
    requireView().findViewById<MaterialButton>(R.id.cancel_button).run {
      setOnClickListener(throttleFirst = true) {
        val context = requireContext()
        ActiveAlertDialog.show(
            context = context,
            message = cancelText,
            positiveButton = yesText,
            positiveButtonBlock = {
              // cancel
              requireView().findViewById<ProgressBar?>(R.id.progressBar)?.also {
                it.showProgress(activity)
              }
              item.cancel().observe(viewLifecycleOwner, Observer { cancelResult ->
                requireView().findViewById<ProgressBar?>(R.id.progressBar)?.also {
                  it.hideProgress(activity)
                }
                when (cancelResult) {
                  is Result.Success -> {
                    // go to cancel successfully
                    val parcelable = arguments?.getParcelable<ReservationEntity>(ARG_RESERVATION)
                    // The original arguments are read again because ScheduleInfo needs raw fields
                    // such as dates and names that are taken from the entity.
                    if (parcelable != null) {
                      val result = cancelResult.data
                      // Only flex-registration results carry data for the cancel-detail screen;
                      // any other success just closes the sheet.
                      if (result is ReserveResultImplFlexReg) {
                        val appForActiveLink: IActiveUserForActiveLink by instance()
                        // A null activityDateId becomes 0. The customer id falls back from the
                        // reservation's customer to the logged-in user's id, then to 0; for
                        // example, a null customer id with user id 42 gives 42. The name falls
                        // back from the customer name to the user's first name, then to "".
                        val scheduleInfo = ScheduleInfo(
                            parcelable.activityDateId ?: 0,
                            parcelable.activityName,
                            parcelable.facilityName,
                            parcelable.endTime,
                            parcelable.startTime,
                            SelectFamilyMember(
                                item.dsCustomerId() ?: appForActiveLink.userInfo?.id?.toInt() ?: 0,
                                item.dsCustomerName() ?: appForActiveLink.userInfo?.firstName ?: ""),
                            true,
                            null)
                        // The schedule info is attached to the result's data before it is handed
                        // to CancelDetailActivity.
                        val reserveData = result.data.also { data -> data.scheduleInfo = scheduleInfo }
                        // This path leaves shouldReloadParent false, so registrationDidCancelled
                        // is not called.
                        CancelDetailActivity.startActivity(requireActivity(), reserveData)
                        dismiss()
                      } else {
                        // The flag is set right after dismiss, and onDestroyView reads it later to
                        // notify the host.
                        dismiss()
                        shouldReloadParent = true
                      }
                    } else {
                      dismiss()
                      shouldReloadParent = true
                    }
                  }
                  is Result.Error -> {
                    // The alert appears only when the error has a message; otherwise the failure
                    // shows nothing beyond the spinner being hidden.
                    cancelResult.error.message?.also { errorMsg ->
                      ActiveAlertDialog.show(context = requireContext(), message = errorMsg,
                          positiveButton = this@CancelActivityBottomSheetFragment.resources.getString(R.string.ok))
                    }
                  }
                }
              })
            },
            negativeButton = noText)
      }
    }
  }

  companion object {
    /**
     * Private to this class, so the equipment sheet declares its own key of the same name.
     */
    private const val ARG_RESERVATION = "param1"

    /**
     * Stores the reservation's parcelable form under ARG_RESERVATION; onCreate and the
     * cancel-success branch both read it back from there.
     */
    @JvmStatic
    fun newInstance(
        reservation: IReservation,
    ) = CancelActivityBottomSheetFragment().apply {
      arguments = Bundle().apply {
        putParcelable(ARG_RESERVATION, reservation.toParcelable())
      }
    }
  }
}
