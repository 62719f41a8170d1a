/*
 * Shows a facility's equipment types and lets a member open TimeSelectionActivity for a type that
 * is available. onViewCreated points the view model's filter at the activity-scoped
 * FacilitiesViewModel, observes loadListResult and starts the first load. doRefresh shows the
 * loading wave, stores the caller's callback and posts loadListEvent. The observer then hides the
 * wave, runs that callback, toggles the empty message and either rebuilds the adapter or shows the
 * error. Coming back from time selection triggers another refresh, and membership from the view
 * model decides the overlay, each row's colours and whether taps do anything.
 */
package com.pelvivio.link.ui.facility.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.ui.facility.detail.TimeSelectionActivity
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.quarolor.facility.biz.ui.EquipmentListViewModel
import com.quarolor.facility.biz.ui.FacilitiesViewModel
import com.google.android.material.card.MaterialCardView
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.android.x.closestDI

/**
 * Implements IRefreshableFragment through doRefresh, and DIAware so both view models get their
 * ViewModelProvider.Factory from the closest Kodein DI container.
 */
class EquipmentListFragment : Fragment() , IRefreshableFragment, DIAware {

    /**
     * Scoped to this fragment, unlike parentViewModel, which the host activity shares with its
     * other users.
     */
    internal val viewModel: EquipmentListViewModel by viewModels { di.direct.instance<ViewModelProvider.Factory>() }

    override val di: DI by closestDI()

    /**
     * Callback from the most recent doRefresh; it is not cleared after it runs, so each later
     * result invokes it again until another doRefresh replaces it.
     */
    private var completeListener: (()->Unit)? = null

    // Get parent ViewModel
    private val parentViewModel: FacilitiesViewModel by activityViewModels { di.direct.instance<ViewModelProvider.Factory>() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        return inflater.inflate(R.layout.equipment_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before the observer is attached and before the doRefresh at the end of this
        // method, so the first load already has the parent as its filter.
        viewModel.filter = parentViewModel
        // Bound to viewLifecycleOwner, so results arrive only while the view exists and the
        // requireView calls inside have a view to use.
        viewModel.loadListResult.observe(viewLifecycleOwner, object: Observer<Result<List<EquipmentTypeEntity>>> {
            override fun onChanged(result: Result<List<EquipmentTypeEntity>>) {
                // Runs for every result, success or error, so the wave always stops and the
                // waiting caller is always released.
                onLoadingComplete()
                completeListener?.invoke()
                if(result is Result.Success) {
                    // An empty list still reaches handleSuccess, so an empty adapter replaces any
                    // rows shown earlier while the empty message is visible.
                    if (result.data.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.facility_tab_equipment_type_list_empty)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.facility_tab_equipment_type_list_empty)?.visibility = View.GONE
                    }
                    handleSuccess(result.data)
                } else if(result is Result.Error) {
                    // On error the list and empty message keep their previous state; only the
                    // error is shown.
                    ErrorHelper(requireContext(), result.error).showError()
                }
            }
        })

        requireView().findViewById<TextView>(R.id.unqualified_message)
            ?.text = resources.getString(R.string.for_members_only)
        requireView().findViewById<FrameLayout>(R.id.unqualified_msg_container)
            ?.visibility = if(!viewModel.isMembership) { View.VISIBLE } else { View.GONE }

        // First load; nothing waits on it, so the callback is empty.
        doRefresh{}
    }

    private fun handleSuccess(result: List<EquipmentTypeEntity>) {
        requireView().findViewById<RecyclerView>(R.id.facility_tab_equipment_type_list)
            ?.apply{
                // Builds a new adapter for each successful result rather than updating the
                // existing one.
                adapter = initListAdapter(result)
            }
    }

    private fun initListAdapter(result: List<EquipmentTypeEntity>): SimpleItemAdapter<Any> {
        return createListAdapter(getDisplayedData(result)).apply {
            onItemClick { item ->
                if (item is EquipmentTypeEntity) {
                    // Uses == true, so an availability of null counts as unavailable, and
                    // non-members' taps do nothing. startActivityForResult makes the return
                    // trigger onActivityResult.
                    if(item.available == true && viewModel.isMembership) {
                        startActivityForResult(
                            Intent(context, TimeSelectionActivity::class.java).apply {
                                // Sent as a Long, whatever numeric type centerId has.
                                putExtra(KEY_CENTER_ID, viewModel.centerId.toLong())
                                putExtra(TimeSelectionActivity.KEY_CENTER_NAME, viewModel.centerName)
                                putExtra(KEY_SELECTED_DATE, viewModel.selectedDate)
                                putExtra(KEY_EQUIPMENT_TYPE, item)
                            }, REQUEST_SELECT_TIME
                        )
                    }
                }
            }
        }
    }

    /**
     * Copies the loaded items into a new list in the same order, so [A, B] becomes [] then [A]
     * then [A, B]. Each + allocates a new list.
     */
    private fun getDisplayedData(loadedData: List<EquipmentTypeEntity>): List<EquipmentTypeEntity> {
        var displayedData = listOf<EquipmentTypeEntity>()
        loadedData.forEach{
            displayedData = displayedData + it
        }
        return displayedData
    }

    private fun createListAdapter(data: List<EquipmentTypeEntity>): SimpleItemAdapter<Any> {
        return SimpleItemAdapter(
            data,
            object : SimpleItemAdapter.ItemViewBinder<Any> {
                // There is only one view type, so every row uses the same item layout.
                val TYPE = 1

                override fun getViewType(item: Any) = TYPE

                override fun getLayout(viewType: Int) = R.layout.facility_tab_equipment_type_list_item

                // Non-members see every type as unavailable; members see each type's own availability
                override val bindAction: View.(ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, Any, Int) -> Unit = { _, item, position ->
                    run {
                        if(item is EquipmentTypeEntity) {
                            findViewById<TextView>(R.id.name)?.text = item.name
                            // Membership is read at bind time, so rows bound after it changes use
                            // the new value.
                            if(!viewModel.isMembership) {
                                findViewById<TextView>(R.id.name)
                                    ?.setTextColor(resources.getColor(R.color.unavailable_color))

                                findViewById<LinearLayout>(R.id.availability_container)?.visibility = View.GONE

                                findViewById<MaterialCardView>(R.id.equipment_type_card)
                                    ?.setCardBackgroundColor(resources.getColor(R.color.card_equipment_unavailable))
                            } else {
                                // Both branches set the name colour, the availability text and
                                // colour, the card colour and the icon visibility. This keeps a
                                // recycled row from keeping the look of the row it showed before.
                                if(item.available == true) {

                                    findViewById<TextView>(R.id.name)
                                        ?.setTextColor(resources.getColor(R.color.text_color_3))
                                    findViewById<TextView>(R.id.availability)
                                        ?.text = resources.getString(R.string.available)
                                    findViewById<TextView>(R.id.availability)
                                        .setTextColor(resources.getColor(R.color.available_color))
                                    findViewById<MaterialCardView>(R.id.equipment_type_card)
                                        ?.setCardBackgroundColor(
                                            resources.getColor(
                                                R.color.item_card_color_activity
                                            )
                                        )
                                    findViewById<IconTextView>(R.id.available_icon).visibility = View.VISIBLE
                                } else {

                                    findViewById<TextView>(R.id.name)
                                        ?.setTextColor(resources.getColor(R.color.unavailable_color))
                                    findViewById<TextView>(R.id.availability)
                                        ?.text =
                                        resources.getString(R.string.unavailable)
                                    findViewById<TextView>(R.id.availability)
                                        .setTextColor(resources.getColor(R.color.progress_bkg_tint_1))
                                    findViewById<MaterialCardView>(R.id.equipment_type_card)
                                        ?.setCardBackgroundColor(
                                            resources.getColor(
                                                R.color.card_equipment_unavailable
                                            )
                                        )
                                    findViewById<IconTextView>(R.id.available_icon).visibility = View.GONE
                                }

                            }
                        }
                    }
                }
            }
        )
    }

    override fun doRefresh(complete: ()->Unit) {
        // When the fragment is not attached, the caller is released at once and no load is posted,
        // because requireView would fail in onLoadingStart.
        if(!isAdded) {
            complete()
            return
        }
        // Only the latest caller is kept, so a refresh started before the previous result arrives
        // replaces the earlier callback.
        completeListener = complete
        onLoadingStart()
        // The null value only acts as a trigger. postValue delivers on the main thread later, and
        // several posts made before delivery can merge into one.
        viewModel.loadListEvent.postValue(null)
    }

    private fun onLoadingComplete() {
        requireView().findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.visibility = View.GONE
        // Stops the wave animation that onLoadingStart started on the same container.
        requireView().findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.stopTwinkleWave()
    }

    private fun onLoadingStart() {
        requireView().findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.startTwinkleWave()
    }

    /**
     * Refreshes for any requestCode and resultCode, including a cancelled selection, so
     * availability is reloaded after every return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        doRefresh{}
    }

    companion object {
        /**
         * Intent extra keys read by TimeSelectionActivity; the center name uses that activity's
         * own KEY_CENTER_NAME instead.
         */
        const val KEY_CENTER_ID = "key_center_id"
        const val KEY_EQUIPMENT_TYPE = "key_equipment_type"
        const val KEY_SELECTED_DATE = "key_selected_date"
        /**
         * Passed to startActivityForResult; onActivityResult does not compare against it.
         */
        const val REQUEST_SELECT_TIME = 3001
    }
}
