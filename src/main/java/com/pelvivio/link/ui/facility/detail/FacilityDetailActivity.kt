/*
 * Shows one facility passed in through the launching intent and lets the user favorite or
 * unfavorite it. onCreate builds a FacilityDetailViewModel from the parcelled FacilityEntity and
 * two Kodein-injected services. It then registers observers for the detail, favorite and
 * unfavorite results, and finally posts loadDetailEvent to start loading. When the detail arrives,
 * handleResultSuccess fills the views and builds the open-hours list. The activity keeps no
 * favorite flag of its own: it reads the state back from the favorite button's drawable, and the
 * result observers swap that drawable on success.
 */
package com.pelvivio.link.ui.facility.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.SuccessHelper
import com.pelvivio.link.common.ui.loadImageWithFullUrl
import com.quarolor.facility.biz.data.entity.FacilityDetailOpenHoursEntity
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.facility.biz.model.IFacilityListItemImpl
import com.quarolor.facility.biz.ui.FacilityDetailViewModel
import com.quarolor.facility.biz.ui.FacilityDetailViewObject
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class FacilityDetailActivity : AppCompatActivity(), DIAware {

    override val di by closestDI()
    /**
     * Assigned in onCreate and read again by onBackPressed, so it must be set before the user can
     * go back.
     */
    private lateinit var viewModel: FacilityDetailViewModel

    override fun onBackPressed() {
        // Hands the caller RESULT_OK with the view model's homeNeedRefresh() boolean under
        // RESULT_KEY, so the caller can tell whether its data needs reloading.
        setResult(RESULT_OK, Intent().putExtra(RESULT_KEY, viewModel.homeNeedRefresh()))
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_facility_detail)

        // The launching intent must carry a FacilityEntity under FACILITY_DETAIL_KEY; if it does
        // not, the !! throws and the screen never opens.
        val facility = intent?.getParcelableExtra<FacilityEntity>(FACILITY_DETAIL_KEY)!!
        // Resolved lazily from the closest Kodein container, which comes from the di property
        // above.
        val service: IFacilityService by instance()
        val userManager: IUserManager by instance()
        viewModel = FacilityDetailViewModel(
            IFacilityListItemImpl(
                facility,
                service
            ),
            service,
            userManager
        )


        findViewById<TextView>(R.id.name)?.apply {
            // The name from the passed entity shows at once; handleResultSuccess later replaces it
            // with vo.name().
            text = facility.name
        }
        findViewById<IconTextView>(R.id.back_button)?.apply {
            setOnClickListener(true) {
                onBackPressed()
            }
        }

        // Hidden until the detail is loaded
        findViewById<ImageView>(R.id.fav_button).visibility = View.INVISIBLE

        viewModel.loadDetailResult.observe(this, Observer { result ->
            when (result) {
                is Result.Success -> {
                    handleResultSuccess(result.data)
                }
                is Result.Error -> handleError(result.error)
            }
        })


        // The progress bar is hidden before the branch, so it goes away on both success and error.
        viewModel.favoriteResult.observe(this, Observer { result ->
            findViewById<ProgressBar>(R.id.progressBar)?.apply {
                hideProgress(this@FacilityDetailActivity)
            }

            when (result) {
                is Result.Success -> {
                    SuccessHelper(this, getString(R.string.added_to_favorites)).show()
                    // This filled drawable is what the click handler compares against, so it flips
                    // the next click into an unfavorite request.
                    findViewById<ImageView>(R.id.fav_button).setImageDrawable(resources.getDrawable(R.drawable.ic_fav_f_1))
                }
                is Result.Error -> handleError(result.error)
            }
        })

        viewModel.unfavoriteResult.observe(this, Observer { result ->
            findViewById<ProgressBar>(R.id.progressBar)?.apply {
                hideProgress(this@FacilityDetailActivity)
            }

            when (result) {
                is Result.Success -> {
                    SuccessHelper(this, getString(R.string.removed_from_favorites)).show()
                    findViewById<ImageView>(R.id.fav_button).setImageDrawable(resources.getDrawable(R.drawable.ic_fav_o_1))
                }
                is Result.Error -> handleError(result.error)
            }
        })

        findViewById<ImageView>(R.id.fav_button)?.apply {
            setOnClickListener(true) {
                this@FacilityDetailActivity.findViewById<ProgressBar>(R.id.progressBar)?.apply {
                    showProgress(this@FacilityDetailActivity)
                }

                // The state is found by comparing drawable constant states. For example, after a
                // successful favorite the button holds ic_fav_f_1, so this is true and the click
                // posts unfavoriteEvent. With the outline icon, it posts favoriteEvent.
                val currentIsFavorited =
                    this@FacilityDetailActivity.findViewById<ImageView>(R.id.fav_button).drawable.constantState == this@FacilityDetailActivity.resources.getDrawable(
                        R.drawable.ic_fav_f_1
                    ).constantState
                if (currentIsFavorited) {
                    viewModel.unfavoriteEvent.postValue(null)
                } else {
                    viewModel.favoriteEvent.postValue(null)
                }
            }
        }

        // Posted last, after all observers are registered, so the load result is delivered to the
        // observer above.
        viewModel.loadDetailEvent.postValue(null)
    }

    private fun handleError(error: Throwable) {
        ErrorHelper(this, error).showError()
    }

    /**
     * Makes the favorite button visible and picks its icon from vo.isFavorited(). It then fills
     * the text, image and open-hours views, and at the end hides and disables the button again if
     * favorites are not to be shown.
     */
    private fun handleResultSuccess(vo: FacilityDetailViewObject) {
        findViewById<ImageView>(R.id.fav_button)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.fav_button)?.apply {
            setImageDrawable(
                this@FacilityDetailActivity.resources.getDrawable(
                    if (vo.isFavorited()) R.drawable.ic_fav_f_1 else R.drawable.ic_fav_o_1
                )
            )
        }

        findViewById<TextView>(R.id.desc)?.apply {
            text = vo.description()

            // Show "read more" only when the description exceeds four lines
            if (lineCount > 4) {
                this@FacilityDetailActivity.findViewById<TextView>(R.id.read_more)?.apply {
                    visibility = View.VISIBLE
                }
            } else {
                this@FacilityDetailActivity.findViewById<TextView>(R.id.read_more)?.apply {
                    visibility = View.GONE
                }
            }
        }
        findViewById<TextView>(R.id.read_more)?.apply {

            // The full, unclamped description goes to ReadMoreActivity, because the text here is
            // limited to four lines further down.
            setOnClickListener(true) {
                startActivity(
                    Intent(this@FacilityDetailActivity, ReadMoreActivity::class.java)
                        .putExtra(ReadMoreActivity.PARAM_DESC, vo.description())
                )
            }
        }
        findViewById<ImageView>(R.id.imageView)?.apply {
            // The image loads only when the view object has a URL; with null, the ImageView keeps
            // whatever the layout gave it.
            vo.imageUrl()?.let {
                loadImageWithFullUrl(
                    it,
                    R.drawable.img_facility_1
                )
            }
        }
        // The four-line limit is set only after the line-count check above, so that check runs
        // while the view has no line limit from this method.
        findViewById<TextView>(R.id.desc)?.maxLines = 4
        findViewById<TextView>(R.id.name)?.text = vo.name()
        // The localized "unlimited" string is handed to the view object for it to use when
        // building the capacity text.
        findViewById<TextView>(R.id.txt_capacity)?.text =
            vo.capacityInfo(resources.getString(R.string.unlimited))
        findViewById<TextView>(R.id.txt_location)?.text = vo.locationInfo()

        findViewById<RecyclerView>(R.id.openhours_list)?.adapter = initListAdapter(vo.openHoursInfo())

        // This runs last, so it overrides the VISIBLE set at the top of this method and also
        // disables clicks on the button.
        if (!viewModel.isFavoriteShown()) {
            findViewById<ImageView>(R.id.fav_button)?.apply {
                visibility = View.INVISIBLE
            }
            findViewById<ImageView>(R.id.fav_button)?.isEnabled = false
        }
    }


    /**
     * The item click handler is a no-op, so the open-hours rows do nothing when tapped.
     */
    private fun initListAdapter(items: List<FacilityDetailOpenHoursEntity>): SimpleItemAdapter<Any> {
        return createListAdapter(items.getDisplayedData()).apply {
            onItemClick {  }
        }
    }

    /**
     * Copies the entities into a List<Any> in the same order. Each += builds a new list, and an
     * empty input gives an empty list.
     */
    private fun List<FacilityDetailOpenHoursEntity>.getDisplayedData(): List<Any> {
        var displayData: List<Any> = emptyList()
        this.forEach {
            displayData += it
        }
        return displayData
    }

    private fun createListAdapter(items: List<Any>): SimpleItemAdapter<Any> {
        return SimpleItemAdapter(items, object : SimpleItemAdapter.ItemViewBinder<Any> {

            // Every item maps to this single view type, so every row uses the same open-hours
            // layout.
            val TYPE_ITEM = 1

            override fun getViewType(item: Any): Int = when (item) {
                else -> TYPE_ITEM
            }

            override fun getLayout(viewType: Int): Int = when (viewType) {
                TYPE_ITEM -> R.layout.facility_detail_openhours_item
                else -> R.layout.facility_detail_openhours_item
            }

            // Items that are not FacilityDetailOpenHoursEntity are left unbound. A null dayOfWeek
            // or openTimes leaves that TextView's existing text unchanged.
            override val bindAction: ((view: View, adapter: ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, item: Any, viewType: Int) -> Unit) =
                { v, _, item, _ ->
                    when (item) {
                        is FacilityDetailOpenHoursEntity -> {
                            item.dayOfWeek?.let { dayOfWeek ->
                                v.findViewById<TextView>(R.id.week_day)?.apply {
                                    text = dayOfWeek
                                }
                            }
                            item.openTimes?.let { openTimes ->
                                v.findViewById<TextView>(R.id.time)?.apply {
                                    // Each comma-separated range goes on its own line; for example
                                    // "09:00-12:00,13:00-18:00" shows as two lines.
                                    text = openTimes.split(",").joinToString("\n")
                                }
                            }
                        }
                    }
                }
        })
    }

    companion object {
        /**
         * Intent extra key under which the launcher must put the FacilityEntity read in onCreate.
         */
        const val FACILITY_DETAIL_KEY = "FACILITY_DETAIL_KEY"
        /**
         * Request code exposed to callers; nothing inside this class reads it.
         */
        const val REQUEST_FACILITY_DETAIL = 302
        /**
         * Result extra key for the boolean set in onBackPressed.
         */
        const val RESULT_KEY = "RESULT_KEY"
    }
}
