/*
 * Shows a filtered list of facilities and opens a detail screen when one is tapped. The fragment's
 * FacilityListViewModel takes the activity-scoped FacilitiesViewModel as its filter. doRefresh
 * stores a completion callback, shows the loading indicator and posts a load event. The
 * loadListResult observer then hides the indicator, runs the callback, and either rebuilds the
 * adapter or shows an error. Each facility row holds its own nested list of opening-hour strings
 * and a capacity bar. The observer is registered in onViewCreated before the first doRefresh, so
 * the first result is not missed.
 */
package com.pelvivio.link.ui.facility.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.ui.facility.detail.FacilityDetailActivity
import com.pelvivio.link.ui.home.facility.HomeFacilityListItemViewData
import com.pelvivio.link.ui.home.facility.HomeFacilityListView
import com.quarolor.facility.biz.ui.FacilitiesViewModel
import com.quarolor.facility.biz.ui.FacilityListViewModel
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Implementing IRefreshableFragment lets a host trigger a reload through doRefresh and learn when
 * it has finished.
 */
class FacilityListFragment : Fragment(), DIAware, IRefreshableFragment {

    override val di by closestDI()

    /**
     * viewModel belongs to this fragment, while parentViewModel is shared with the host activity.
     * That way, filter state set elsewhere in the activity reaches this list. Both are built by
     * the ViewModelProvider.Factory taken from the DI container.
     */
    private val viewModel by viewModels<FacilityListViewModel>(factoryProducer = { di.direct.instance<ViewModelProvider.Factory>() })
    private val parentViewModel by activityViewModels<FacilitiesViewModel>(factoryProducer = { di.direct.instance<ViewModelProvider.Factory>() })

    /**
     * Holds the callback from the most recent doRefresh. It is never cleared, so every later
     * result invokes it again.
     */
    private var completeListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.facility_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the doRefresh call at the end of this method, so the first load
        // already uses the activity's filter.
        viewModel.filter = parentViewModel

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. Loading is
        // ended before the branch, so success and error both hide the indicator and release the
        // waiting caller.
        viewModel.loadListResult.observe(viewLifecycleOwner, Observer {
            onLoadingComplete()
            completeListener?.invoke()
            when(it) {
                is Result.Success -> {
                    // With zero facilities the empty message is shown, but handleSuccess still
                    // runs. It installs an empty adapter, which clears rows from any earlier load.
                    if (it.data.isEmpty()) {
                        view?.findViewById<TextView>(R.id.facility_tab_facility_list_empty)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.facility_tab_facility_list_empty)?.visibility = View.GONE
                    }
                    handleSuccess(it.data)
                }
                is Result.Error -> {
                    ErrorHelper(context, it.error).showError()
                }
            }
        })

        doRefresh {  }
    }

    /**
     * A new adapter replaces the old one on every result, so all rows are rebound from scratch
     * rather than diffed.
     */
    private fun handleSuccess(facilities: List<FacilityEntity>) {
        view?.findViewById<RecyclerView>(R.id.facility_tab_facility_list)
                ?.adapter = initListAdapter(facilities)
    }

    /**
     * Copies the input in the same order, without filtering. For [a, b] it returns a new list [a,
     * b]; each += allocates a fresh list.
     */
    private fun getDisplayedData(newData: List<FacilityEntity>): List<FacilityEntity> {
        var displayedData: List<FacilityEntity> = listOf()
        newData.forEach {
            displayedData += it
        }
        return displayedData
    }

    private fun initListAdapter(data: List<FacilityEntity>): SimpleItemAdapter<Any> {
        val displayableItems = getDisplayedData(data)

        return createListAdapter(displayableItems).apply {
                        // Only FacilityEntity items open the detail screen; clicks on any other
                        // item type do nothing.
                        onItemClick {
                            when(it) {
                                is FacilityEntity -> {
                                    showFacilityDetail(it)
                                }
                            }
                        }
                    }
    }

    private fun createListAdapter(data: List<FacilityEntity>)
            : SimpleItemAdapter<Any> =
        SimpleItemAdapter(
            data,
            object : SimpleItemAdapter.ItemViewBinder<Any> {
                override val bindAction: (itemView: View, adapter: ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, data: Any, position: Int) -> Unit
                    = { itemView, adapter, item, position ->
                    run {
                        // Data customization for each item type
                        if (item is FacilityEntity) {
                            val itemViewData = HomeFacilityListItemViewData(item)
                            itemView.findViewById<TextView>(R.id.facility_tab_facility_name)?.text = itemViewData.name()
                            // A null schedule becomes a single "closed all day" line. An empty,
                            // non-null list stays empty and shows no hours.
                            var openingHourList = itemViewData.openingHours()
                            if (openingHourList == null) {
                                openingHourList = listOf(itemView.context.getString(R.string.closed_all_day))
                            }

                            // open schedules
                            val rvOpenList = itemView.findViewById<RecyclerView>(R.id.open_list)
                            // The nested hours adapter is recreated every time the row binds.
                            // Tapping any hour opens the detail of the facility that owns the row.
                            rvOpenList?.adapter =
                                initOpenListAdapter(openingHourList).apply {
                                    onItemClick {
                                        showFacilityDetail(item)
                                    }
                                }

                            val percentage = itemViewData.percentage()
                            // At or below ALMOST_ZERO the bar is hidden entirely, not shown empty.
                            if (percentage > HomeFacilityListView.ALMOST_ZERO) {
                                itemView.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.visibility = View.VISIBLE
                                // Scales the fraction to an integer with four decimal places of
                                // precision. For example, 0.4567 becomes 4567, and 0.12349
                                // truncates to 1234.
                                val value = (percentage * 10000).toInt()

                                itemView.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.progress = value

                                // Below ALMOST_FULL the bar is green; at or above it, red.
                                if (percentage < HomeFacilityListView.ALMOST_FULL) {
                                    itemView.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.progressDrawable = itemView.resources.getDrawable(R.drawable.green_progress)
                                } else {
                                    itemView.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.progressDrawable = itemView.resources.getDrawable(R.drawable.red_progress)
                                }
                            } else {
                                itemView.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.visibility = View.GONE
                            }


                        }
                    }
                }
                // Every item uses this single view type, so getLayout always returns the same row
                // layout.
                val TYPE = 1

                override fun getViewType(item: Any)
                        : Int = TYPE

                override fun getLayout(viewType: Int)
                        : Int = R.layout.facility_list_item

            })
    internal fun showFacilityDetail(item: FacilityEntity) {
        // REQUEST_FACILITY_DETAIL identifies this launch in the result callback. The detail screen must
        // read the same extra key. FacilityEntity must match a putExtra overload such as
        // Parcelable or Serializable.
        startActivityForResult(
            Intent(context, FacilityDetailActivity::class.java)
                .putExtra(FacilityDetailActivity.FACILITY_DETAIL_KEY, item),
            FacilityDetailActivity.REQUEST_FACILITY_DETAIL
        )
    }

    /**
     * Returns the hours adapter without a click handler; the caller attaches one.
     */
    internal fun initOpenListAdapter(data: List<String>): SimpleItemAdapter<Any> {
        val displayableItems = getOpenDisplayedData(data)

        return createOpenListAdapter(displayableItems)
    }

    /**
     * Same order-preserving copy as getDisplayedData, applied to opening-hour strings.
     */
    private fun getOpenDisplayedData(newData: List<String>): List<String> {
        var openDisplayedData: List<String> = listOf()
        newData.forEach {
            openDisplayedData += it
        }
        return openDisplayedData
    }

    private fun createOpenListAdapter(data: List<Any>)
            : SimpleItemAdapter<Any> =
        SimpleItemAdapter(
            data,
            object : SimpleItemAdapter.ItemViewBinder<Any> {
                override val bindAction: (itemView: View, adapter: ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, data: Any, position: Int) -> Unit
                        = { itemView, adapter, item, position ->
                    run {
                        // Data customization for each item type
                        if (item is String) {
                            itemView.findViewById<TextView>(R.id.open_time_range)?.text = item

                        }
                    }
                }
                val TYPE = 1

                override fun getViewType(item: Any)
                        : Int = TYPE

                override fun getLayout(viewType: Int)
                        : Int = R.layout.facility_list_item_open_item

            })

    override fun doRefresh(complete: () -> Unit) {
        // When the fragment is not attached, no load starts. The callback runs at once so the
        // caller is not left waiting.
        if (this.isAdded) {
            completeListener = complete
            onLoadingStart()
            // postValue delivers asynchronously on the main thread, so the result arrives later
            // through the loadListResult observer.
            viewModel.loadListEvent.postValue(null)
        } else {
            complete()
        }
    }

    /**
     * view is null once the view is destroyed, and the safe calls then skip the work. The
     * animation is stopped as well as hidden.
     */
    private fun onLoadingComplete() {
        view?.findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.stopTwinkleWave()
    }

    /**
     * Counterpart of onLoadingComplete; the indicator is shown and animated until the next result
     * arrives.
     */
    private fun onLoadingStart() {
        view?.findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.facility_tab_facility_list_loading)?.startTwinkleWave()
    }
}
