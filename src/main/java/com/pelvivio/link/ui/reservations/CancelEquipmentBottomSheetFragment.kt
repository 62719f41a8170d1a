/*
 * Shows one reserved equipment item in a bottom sheet and lets the user cancel it after a yes/no
 * confirmation. newInstance puts the reservation into the arguments in its parcelable form, and
 * onCreate rebuilds an IReservation from that entity using services taken from DI.
 * onActivityCreated fills the views and wires the buttons. A successful cancel dismisses the sheet
 * and sets shouldReloadParent, so onDestroyView then invokes registrationDidCancelled. The caller
 * must assign that callback after creation, because it is not kept in the arguments.
 */
package com.pelvivio.link.ui.reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import com.pelvivio.link.biz.reservation.model.ReservationItem
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

/**
 * Bundle key shared by newInstance and onCreate; if they used different keys, no reservation would
 * be found.
 */
private const val ARG_RESERVATION = "param1"

class CancelEquipmentBottomSheetFragment : BottomSheetDialogFragment(), DIAware {

    override val di: DI by closestDI()
    /**
     * Stays null when there are no arguments or no entity under ARG_RESERVATION; the details and
     * the cancel button are then left unset.
     */
    private var reservedItem: IReservation? = null
    /**
     * Set only after a successful cancel; onDestroyView reads it to decide whether to notify the
     * caller.
     */
    private var shouldReloadParent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // These delegated instances come from the closest DI container and are used only to
            // build the ReservationItem from the parcelled entity.
            val facilityService: IFacilityService by di.instance()
            val scheduleService: IScheduleService by di.instance()
            val userForActiveLink: IActiveUserForActiveLink by di.instance()
            it.getParcelable<ReservationEntity>(ARG_RESERVATION)?.let { entity ->
                reservedItem = ReservationItem(entity, userForActiveLink, facilityService, scheduleService)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_cancel_registration_bottom_sheet,
            container, false
        )
    }

    /**
     * Hides the progress bar if it can still be found, since a cancel may still be in flight when
     * the view goes away; the callback fires only if a cancel succeeded.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val parentProgressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
        parentProgressBar?.hideProgress(activity)
        if (shouldReloadParent) {
            registrationDidCancelled?.invoke()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Details and the cancel handler are set up only when a reservation was parsed; the close
        // icon below is wired either way.
        reservedItem?.let { item ->
            view?.run {
                findViewById<TextView>(R.id.equipment_title)?.run {
                    text = item.dsItemName()
                }

                // The organisation's time zone name is passed to the start, end and day-crossing
                // values so that all of them agree.
                val orgTimeZoneId = ActiveOrg.timezoneName(requireContext())

                val startTime = item.dsStartTime(orgTimeZoneId)
                val endTime = item.dsEndTime(orgTimeZoneId)

                findViewById<TextView>(R.id.item_time)?.run {
                    text = "$startTime - $endTime"
                }

                // For example, a crossDays of 1 shows "+1"; when it is 0 or less the text is still
                // set, but its container is hidden.
                val crossDays = item.dsCrossDays(orgTimeZoneId)
                findViewById<TextView>(R.id.cross_days)?.run {
                    text = "+$crossDays"
                }
                findViewById<FrameLayout>(R.id.cross_days_container)?.run {
                    visibility = if (crossDays > 0) View.VISIBLE else View.GONE
                }

                findViewById<TextView>(R.id.item_center_name)?.run {
                    text = item.dsLocationName()
                }
            }

            initCancelEquipment(item)
        }

        // Set listener for cancel icon button
        requireView().findViewById<IconTextView>(R.id.cancel_button_bottom_sheet)?.setOnClickListener(true) {
            // Closing here leaves shouldReloadParent false, so no callback fires.
            this.dismiss()
        }
    }

    /**
     * Observing with viewLifecycleOwner ties the result observer to the sheet's view rather than
     * to the fragment itself.
     */
    private fun initCancelEquipment(item: IReservation) {
        requireView().findViewById<MaterialButton>(R.id.cancel_button).setOnClickListener(true) {
            ActiveAlertDialog.show(
                requireContext(),
                message = resources.getString(R.string.confirm_cancel_equipment),
                positiveButton = resources.getString(R.string.yes),
                positiveButtonBlock = {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.showProgress(activity)
                    item.cancel().observe(viewLifecycleOwner, { result ->
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.hideProgress(activity)
                        when (result) {
                            is Result.Success<ReserveResult> -> {
                                // dismiss() only schedules removal, and onDestroyView runs later,
                                // so it still sees the flag set on the next line.
                                dismiss()
                                shouldReloadParent = true
                            }
                            is Result.Error -> {
                                // An error without a message shows nothing; the sheet stays open
                                // so the user can try again.
                                result.error.message?.run {
                                    ActiveAlertDialog.show(
                                        requireActivity(),
                                        message = this,
                                        positiveButton = resources.getString(R.string.ok)
                                    )
                                }
                            }
                        }
                    })
                },
                negativeButton = resources.getString(R.string.no)
            )
        }
    }

    /**
     * Invoked from onDestroyView after a successful cancel; a recreated fragment starts with this
     * as null.
     */
    var registrationDidCancelled: (() -> Unit)? = null

    companion object {
        @JvmStatic
        fun newInstance(reservation: IReservation) =
            CancelEquipmentBottomSheetFragment().apply {
                // Only the entity travels in the bundle; onCreate wraps it again with fresh
                // services.
                arguments = Bundle().apply {
                    putParcelable(ARG_RESERVATION, reservation.toParcelable())
                }
            }
    }
}
