/*
 * Shows a list of facility cards, plus an optional trailing "view all" card, with data supplied by
 * HomeFacilityListViewModel. loadFacilityList asks the view model to load for the current date.
 * The result arrives through the LiveData observer set up in onLifecycleOwnerAttached, which
 * routes it to handleSuccess or handleError and then reports whether any data is held. On success
 * the items are put into a mixed List<Any> and bound by a two-type SimpleItemAdapter. Clicks
 * either go to didClickFacilityListener or open FavorFacilityActivity.
 */
package com.pelvivio.link.ui.home.facility

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.dpToPx
import com.pelvivio.link.common.ui.loadAvatarByURL
import com.pelvivio.link.common.ui.mvvmCustomView.MvvmCustomView
import com.pelvivio.link.ui.facility.FavorFacilityActivity
import com.google.android.material.card.MaterialCardView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import java.lang.reflect.Field
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class HomeFacilityListView(context: Context, attrs: AttributeSet) : MvvmCustomView(context, attrs), DIAware {
    override val di by closestDI()
    /**
     * Resolved lazily from the closest Kodein container, so that container must be reachable from
     * the context when the view model is first used.
     */
    private val viewModel: HomeFacilityListViewModel by instance()

    var didClickFacilityListener: ((FacilityEntity) -> Unit)? = null
    var loadFinishedListener: ((isEmpty: Boolean) -> Unit)? = null

    /**
     * Last successfully loaded list; an error leaves it unchanged, so visibility and the empty
     * flag after an error reflect the previous load.
     */
    private var data: List<HomeFacilityListItemViewData>? = null

    companion object {
        /**
         * Occupancy ratio at or above which the bar turns red; below it the bar is green.
         */
        const val ALMOST_FULL: Float = 0.9F
        /**
         * Ratios at or below this hide the capacity bar, so a 0F from percentage() shows no bar.
         */
        const val ALMOST_ZERO: Float = 0.000001F
    }

    init {
        inflate(context, R.layout.home_facility_list_fragment, this)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        viewModel.loadFacilityListResult.observe(lifecycleOwner, Observer { result: Result<List<HomeFacilityListItemViewData>> ->
            when (result) {
                is Result.Success -> handleSuccess(result.data)
                is Result.Error -> handleError(result.error)
            }
            // Runs after either branch and reads the field, not the result, so after an error it
            // reports whether an earlier successful load left items.
            loadFinishedListener?.invoke(data.isNullOrEmpty())
        })
    }

    /**
     * Passes the start of the current date from ServerTimeManager; the result is delivered only
     * through the observer registered in onLifecycleOwnerAttached.
     */
    fun loadFacilityList() {
        val currentDateStart = ServerTimeManager.currentDateStart(context)
        viewModel.loadFacilityList(currentDateStart)
    }

    private fun handleError(error: Throwable) {
        // Stays visible when an earlier load still has cards on screen and hides only when nothing
        // was loaded before.
        this.visibility = if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
        ErrorHelper(context, error).showError()
    }

    private fun handleSuccess(data: List<HomeFacilityListItemViewData>) {
        // Stored before the size check, so an empty success clears older data and the listener
        // then reports empty.
        this.data = data
        if (data.size > 0) {
            this.visibility = View.VISIBLE
            val facilityListRv: RecyclerView = findViewById(R.id.facility_list)
            facilityListRv.adapter = initListAdapter(data)
        } else {
            this.visibility = View.GONE
        }
    }

    private fun initListAdapter(list: List<IHomeFacilityListItemViewData>): SimpleItemAdapter<Any> {
        val adapter = createListAdapter(getDisplayedData(list))
        // Facility items hand their entity to the listener; the only other item is the trailing
        // sentinel, which opens the full facility screen.
        adapter.onItemClick { item ->
            if (item is IHomeFacilityListItemViewData) {
                showFacilityDetailPage(item)
            } else {
                showViewAllFacilityPage()
            }
        }
        return adapter
    }

    private fun showViewAllFacilityPage() {
        context.startActivity(Intent(context, FavorFacilityActivity::class.java))
    }

    private fun showFacilityDetailPage(item: IHomeFacilityListItemViewData) {
        didClickFacilityListener?.invoke(item.getEntity())
    }

    private fun getDisplayedData(list: List<IHomeFacilityListItemViewData>): List<Any> {
        var result = listOf<Any>()
        // Copies each item into a List<Any> so the sentinel string can share the list with the
        // facility items.
        list.map { item ->
            result = result.plus(item)
        }

        if (viewModel.canShowAll()) {
            // add an empty string to trigger the non-facility item "view all" view
            result = result.plus("")
        }
        return result
    }

    private fun createListAdapter(data: List<Any>): SimpleItemAdapter<Any> {
        return SimpleItemAdapter<Any>(data, object : SimpleItemAdapter.ItemViewBinder<Any> {
            // Facility items use TYPE_FACILITY; any other item, including the appended sentinel,
            // maps to TYPE_LAST and inflates the view-all layout.
            val TYPE_FACILITY = 1
            val TYPE_LAST = 2
            override val bindAction: View.(ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, Any, Int) -> Unit =
                { _, item, position ->
                    val view = this
                    if (item is IHomeFacilityListItemViewData) {
                        // The first card gets a 25dp left margin and the rest get 8dp, so only the
                        // list's leading edge has the wide inset; the params are reassigned so the
                        // change takes effect.
                        val facilityCard = view.findViewById<MaterialCardView>(R.id.facility_card)
                        (facilityCard.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                            lp.leftMargin = if (position == 0) 25.dpToPx else 8.dpToPx
                            view.findViewById<MaterialCardView>(R.id.facility_card).layoutParams = lp
                        }

                        // Cycles through three drawable names by position; for example position 0
                        // gives img_facility_1 and position 4 gives img_facility_2.
                        val imageField = "img_facility_" + (position % 3 + 1).toString()
                        // Without a URL the placeholder shows, not a recycled card's picture.
                        item.imageUrl().orEmpty().let { url ->
                            view.findViewById<ImageView>(R.id.bkg_img)?.let {
                                var bkgField: Field
                                var bkgImage: Int
                                try {
                                    // Looks the drawable id up by name through reflection on the
                                    // static field; if no such field exists the id falls back to
                                    // -1.
                                    bkgField = R.drawable::class.java.getDeclaredField(imageField)
                                    bkgImage = bkgField.getInt(bkgField)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    bkgImage = -1
                                }

                                // Passes the URL, possibly empty, together with the position-based
                                // drawable id as the fallback resource.
                                it.loadAvatarByURL(url, bkgImage)
                            }
                        }

                        view.findViewById<TextView>(R.id.name)?.setText(item.name())

                        // Open-hour text goes into at most three views: entry n fills view n, a
                        // blank or missing entry hides its view, and entries beyond the third are
                        // dropped, so with two entries the third view is hidden.
                        item.openingHours()?.let {
                            val openHourTextViews: List<TextView> = listOf(
                                view.findViewById<TextView>(R.id.open_hour_1),
                                view.findViewById<TextView>(R.id.open_hour_2),
                                view.findViewById<TextView>(R.id.open_hour_3)
                            )

                            openHourTextViews.forEachIndexed { index, value ->
                                val openTimeDesc: String? = it.getOrNull(index)
                                if (openTimeDesc.isNullOrBlank()) {
                                    value.visibility = View.GONE
                                } else {
                                    value.text = openTimeDesc
                                    value.visibility = View.VISIBLE
                                }
                            }
                        } ?: listOf(R.id.open_hour_1, R.id.open_hour_2, R.id.open_hour_3).forEach {
                            view.findViewById<TextView>(it)?.visibility = View.GONE
                        }

                        val percentage: Float = item.percentage()
                        if (percentage > ALMOST_ZERO) {
                            view.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.let {
                                it.visibility = View.VISIBLE
                            }
                            view.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.let {
                                // Scales the ratio by 10000; for example 0.45 becomes 4500.
                                it.progress = (percentage * 10000).toInt()
                            }
                            // With this threshold a ratio of 0.85 binds the green drawable, while
                            // 0.9 and above binds the red one.
                            if (percentage < ALMOST_FULL) {
                                view.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.let {
                                    it.progressDrawable = view.resources.getDrawable(R.drawable.green_progress)
                                }
                            } else {
                                view.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.let {
                                    it.progressDrawable = view.resources.getDrawable(R.drawable.red_progress)
                                }
                            }
                        } else {
                            view.findViewById<ProgressBar>(R.id.capacity_progress_bar)?.let {
                                it.visibility = View.GONE
                            }
                        }
                    } else {
                        val viewAllCard = view.findViewById<MaterialCardView>(R.id.view_all_card)
                        (viewAllCard.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                            lp.rightMargin = if (position == data.size - 1) 25.dpToPx else 8.dpToPx
                            view.findViewById<MaterialCardView>(R.id.view_all_card).layoutParams = lp
                        }
                    }
                }

            override fun getLayout(viewType: Int): Int {
                return if (viewType == TYPE_FACILITY) {
                    R.layout.home_facility_list_item
                } else {
                    R.layout.home_facility_list_item_view_all
                }
            }

            override fun getViewType(item: Any): Int {
                return if (item is IHomeFacilityListItemViewData)
                    TYPE_FACILITY
                else
                    TYPE_LAST
            }
        })
    }
}
