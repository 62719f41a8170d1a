/*
 * Shows the user's favorite facilities and lets them reorder the list by dragging. Results arrive
 * through the view model's facilities LiveData, and every emission goes through onFavorComplete
 * before showFavorList or an error dialog runs. Reorder mode is tracked by mIsEditMode. Entering
 * it snapshots the adapter items into mTempFacilities and attaches the ItemTouchHelper. Cancel
 * restores the snapshot, and done sends the new 1-based positions to the view model. Picking a
 * center from the filter popup updates the shared ICenterFilter and reloads the list. Unavailable
 * favorites cannot be dragged or opened, and tapping one offers to remove it.
 */
package com.pelvivio.link.ui.facility

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.common.ui.dpToPx
import com.pelvivio.link.ui.facility.detail.FacilityDetailActivity
import com.pelvivio.link.ui.home.MainActivity
import com.quarolor.facility.biz.data.entity.FavorFacilityEntity
import com.quarolor.facility.biz.data.entity.FavorOrderEntity
import com.quarolor.facility.biz.ui.FavorFacilityViewModel
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.android.closestDI

class FavorFacilityActivity : AppCompatActivity(), DIAware {

    override val di: DI by closestDI()

    /**
     * The factory comes from the Kodein container, and viewModels keeps the same instance across
     * configuration changes.
     */
    internal val mViewModel: FavorFacilityViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    /**
     * Both this and mTouchHelper are assigned once in initList and stay null until then.
     */
    private var mAdapter: SimpleItemAdapter<FavorFacilityEntity>? = null
    private var mTouchHelper: ItemTouchHelper? = null

    /**
     * This is a separate list holding the order at the moment reorder mode starts, so swaps made
     * during the drag do not change it; cancel puts it back into the adapter.
     */
    private var mTempFacilities: List<FavorFacilityEntity>? = null
    /**
     * Read by the row bind lambda for drag handles, by the item click handler to ignore taps, and
     * by onStart to skip reloading.
     */
    internal var mIsEditMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favor_facility)

        // initList runs before the observer is registered, so mAdapter already exists when the
        // first result reaches showFavorList.
        initList()
        with(mViewModel) {
            facilities.observe(this@FavorFacilityActivity, Observer {
                // Runs for both success and error, so the loading wave and the pull-to-refresh
                // spinner stop whichever way the load ends.
                onFavorComplete()
                when (it) {
                    is Result.Success -> showFavorList(it.data)
                    is Result.Error -> ErrorHelper(this@FavorFacilityActivity, it.error).showError()
                }
            })
        }

        setupCenterFilter(mViewModel.centerFilter)

        findViewById<ImageView>(R.id.action_reorder)?.setOnClickListener(true) {
            mIsEditMode = true
            // Pull-to-refresh and the center filter are off while reordering, so a reload cannot
            // replace the list in the middle of a drag.
            findViewById<SwipeRefreshLayout>(R.id.favor_facility_refresh)?.isEnabled = false
            findViewById<TextView>(R.id.filter_center)?.isEnabled = false
            // Rebinds every row so the bind lambda, which reads mIsEditMode, shows the drag
            // handles on available items.
            findViewById<RecyclerView>(R.id.favor_facility_list)?.adapter?.notifyDataSetChanged()
            mTouchHelper?.attachToRecyclerView(findViewById(R.id.favor_facility_list))
            // The snapshot is taken from the adapter's current items; if the adapter has none, an
            // empty list is stored, and cancelling then sets an empty list.
            mTempFacilities = ArrayList(mAdapter?.items ?: emptyList())
            showEditAction()
        }

        findViewById<TextView>(R.id.action_cancel)?.setOnClickListener(true) {
            mIsEditMode = false
            findViewById<SwipeRefreshLayout>(R.id.favor_facility_refresh)?.isEnabled = true
            findViewById<TextView>(R.id.filter_center)?.isEnabled = true
            mTouchHelper?.attachToRecyclerView(null)
            // If reorder mode was never entered, mTempFacilities is null and the adapter is left
            // as it is.
            mTempFacilities?.let {
                mAdapter?.setItems(it)
            }
            showNormalAction()
        }

        findViewById<TextView>(R.id.action_done)?.setOnClickListener(true) {
            mIsEditMode = false
            findViewById<SwipeRefreshLayout>(R.id.favor_facility_refresh)?.isEnabled = true
            findViewById<TextView>(R.id.filter_center)?.isEnabled = true
            // Rebinds again so the drag handles disappear now that mIsEditMode is false.
            findViewById<RecyclerView>(R.id.favor_facility_list)?.adapter?.notifyDataSetChanged()
            mTouchHelper?.attachToRecyclerView(null)
            // The order sent is read from the adapter after the drag, before the buttons switch
            // back.
            updateFavorOrders()
            showNormalAction()
        }

        findViewById<IconTextView>(R.id.ic_back)?.setOnClickListener(true) {
            finish()
        }

        findViewById<MaterialButton>(R.id.view_all_facilities)?.setOnClickListener(true) {
            // CLEAR_TOP returns to an existing MainActivity in the task and removes the activities
            // above it, and the extra asks it to show the facilities view.
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra(MainActivity.KEY_VISIT_FACILITIES, true)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }

        findViewById<SwipeRefreshLayout>(R.id.favor_facility_refresh)?.let { refresh ->
            refresh.setOnRefreshListener {
                mViewModel.refreshFavorFacilities()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Skipped in reorder mode so that returning to the screen does not replace a drag order
        // that has not been saved yet.
        if (!mIsEditMode) loadFavorFacilities()
    }

    /**
     * Shows the loading wave; onFavorComplete hides it when facilities next emits a result.
     */
    internal fun loadFavorFacilities() {
        findViewById<LinearLayout>(R.id.schedule_list_loading)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.schedule_list_loading)?.startTwinkleWave()
        mViewModel.refreshFavorFacilities()
    }

    private fun onFavorComplete() {
        findViewById<LinearLayout>(R.id.schedule_list_loading)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.schedule_list_loading)?.stopTwinkleWave()
        findViewById<SwipeRefreshLayout>(R.id.favor_facility_refresh)?.isRefreshing = false
    }

    private fun showEditAction() {
        findViewById<IconTextView>(R.id.ic_back)?.visibility = View.GONE
        findViewById<ImageView>(R.id.action_reorder)?.visibility = View.GONE
        findViewById<TextView>(R.id.action_cancel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.action_done)?.visibility = View.VISIBLE
    }

    private fun showNormalAction() {
        findViewById<IconTextView>(R.id.ic_back)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.action_reorder)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.action_cancel)?.visibility = View.GONE
        findViewById<TextView>(R.id.action_done)?.visibility = View.GONE
    }

    /**
     * Positions start at 1 and use the favorite's own id rather than facilityId; for example,
     * items [A, B, C] become (A.id, 1), (B.id, 2), (C.id, 3). If mAdapter is null, nothing is
     * sent.
     */
    private fun updateFavorOrders() {
        val orders = mAdapter?.items
            ?.mapIndexed { index, favorFacilityEntity ->
                FavorOrderEntity(favorFacilityEntity.id, index + 1)
            }
        orders?.let {
            mViewModel.updateFavorOrders(it)
        }
    }

    private fun showFavorList(facilityList: List<FavorFacilityEntity>) {
        // An empty result disables the reorder button and dims it to 30% opacity. The adapter is
        // not updated in that case, so it keeps its previous items behind the hidden list.
        val isEmpty = facilityList.isEmpty()
        findViewById<ImageView>(R.id.action_reorder)?.isClickable = !isEmpty
        findViewById<ImageView>(R.id.action_reorder)?.alpha = if (isEmpty) 0.3f else 1f
        if (isEmpty) {
            findViewById<RecyclerView>(R.id.favor_facility_list)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.favor_facility_empty_view)?.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.favor_facility_list)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.favor_facility_empty_view)?.visibility = View.GONE

            mAdapter?.setItems(facilityList)
        }
    }

    private fun initList() {
        // The bind lambda runs with the item view as receiver
        val adapter = SimpleItemAdapter<FavorFacilityEntity>(R.layout.favor_facility_list_item,
            bindAction = { _, item, _ ->
                findViewById<TextView>(R.id.common_name)?.text = item.facilityName ?: ""
                findViewById<TextView>(R.id.common_name)?.setTextColor(
                    if (item.available)
                        getColor(R.color.text_color_3)
                    else
                        getColor(R.color.text_color_3_50P)
                )
                findViewById<IconTextView>(R.id.facility_status)?.visibility =
                    if (item.available) View.GONE else View.VISIBLE
                findViewById<RelativeLayout>(R.id.favor_facility_card)?.setBackgroundResource(
                    if (item.available)
                        R.drawable.bg_facility_card
                    else
                        R.drawable.bg_facility_card_unavailable
                )
                findViewById<ImageView>(R.id.ic_hamburger)?.visibility =
                    if (mIsEditMode && item.available) View.VISIBLE else View.GONE
            })
        // Available items open the detail screen with a FacilityEntity built from facilityId
        // converted to Int. Unavailable ones show a dialog whose remove button deletes the
        // favorite through the view model and also drops the row locally, without waiting for a
        // reload.
        adapter.onItemClick {
            if (mIsEditMode) return@onItemClick
            if (it.available)
                startActivity(
                    Intent(this, FacilityDetailActivity::class.java)
                        .putExtra(
                            FacilityDetailActivity.FACILITY_DETAIL_KEY, FacilityEntity(
                                it.facilityId.toInt(), it.facilityName
                            )
                        )
                )
             else
                ActiveAlertDialog.show(
                    this, message = resources.getString(R.string.facility_unavailable_alert)
                    , positiveButton = resources.getString(R.string.remove), positiveButtonBlock = {
                        mViewModel.deleteFavorite(it.id)
                        adapter.removeItem(it)
                    }, negativeButton = resources.getString(R.string.close)
                )
        }
        mAdapter = adapter
        findViewById<RecyclerView>(R.id.favor_facility_list)?.adapter = adapter

        // Drags are allowed up and down only; the swipe directions are 0, so onSwiped is never
        // reached.
        val helper = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
        ) {
            override fun getDragDirs(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Returning 0 for an unavailable row stops ItemTouchHelper from picking it up;
                // available rows get the UP|DOWN directions from the constructor.
                val item = mAdapter?.getItem(viewHolder.absoluteAdapterPosition)
                return if (item?.available == true) {
                    super.getDragDirs(recyclerView, viewHolder)
                } else {
                    0
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // The move is refused when the target row is unavailable. With [A, B, X] where X
                // is unavailable, dragging A down swaps it with B, but it cannot take X's
                // position.
                val item = mAdapter?.getItem(target.absoluteAdapterPosition)
                return if (item?.available == true) {
                    mAdapter?.swapItems(
                        viewHolder.absoluteAdapterPosition,
                        target.absoluteAdapterPosition
                    )
                    true
                } else {
                    false
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
        }
        mTouchHelper = ItemTouchHelper(helper).apply {
            // mIsEditMode is still false during onCreate, so the helper starts detached and is
            // only attached by the reorder button.
            attachToRecyclerView(if (mIsEditMode) {
                findViewById(R.id.favor_facility_list)
            } else {
                null
            })
        }
    }

    private fun setupCenterFilter(centerFilter: ICenterFilter) {
        // Only load errors of the center list are shown here; its successful results are read
        // later from centerList when the popup opens.
        centerFilter.centerListResult.observe(this@FavorFacilityActivity, Observer {
            when (it) {
                is Result.Error -> ErrorHelper(
                    this@FavorFacilityActivity, it.error
                ).showError()
                else -> {}
            }
        })
        // Recomputed on every layout pass of the filter row. The label's width is the row width
        // minus the arrow icon width minus 68.dpToPx; for example, if the row is 400 px, the icon
        // is 48 px and 68.dpToPx gives 136, the label may use up to 216 px.
        findViewById<LinearLayout>(R.id.schedule_list_filter)?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            findViewById<TextView>(R.id.filter_center)!!.maxWidth =
                findViewById<LinearLayout>(R.id.schedule_list_filter)!!.width - findViewById<IconTextView>(
                    R.id.fav_filter_down
                )!!.width - 68.dpToPx
        }
        // The popup is built again on each tap from the current centerList, using the list index
        // as the item id.
        findViewById<TextView>(R.id.filter_center)?.setOnClickListener(true) {
            val centerList = centerFilter.centerList
            val anchorView = findViewById<TextView>(R.id.filter_center)
            val popup = PopupMenu(this, anchorView)
            centerList.forEachIndexed { index, facilityCenterEntity ->
                val menuItem = popup.menu.add(1, index, Menu.NONE, facilityCenterEntity.name)
                val spannable = SpannableString(facilityCenterEntity.name)
                // The currently selected center is tinted with the primary color and the others
                // with the secondary text color, compared by id.
                val color = resources.getColor(
                    if (centerFilter.selectedCenter.id == facilityCenterEntity.id)
                        R.color.colorPrimary
                    else
                        R.color.text_color_2
                )
                // The span covers the whole name, so the color applies to the full menu title.
                spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, 0)
                menuItem.title = spannable
                menuItem.setOnMenuItemClickListener {
                    // The filter's selection is changed before loadFavorFacilities starts the
                    // refresh, so the reload happens after the new center is set.
                    centerFilter.selectedCenter = facilityCenterEntity
                    findViewById<TextView>(R.id.filter_center)?.text =
                        facilityCenterEntity.name

                    loadFavorFacilities()
                    true
                }
            }
            popup.show()
        }
        // Sets the label's initial text from the filter's current selection before the user picks
        // anything.
        findViewById<TextView>(R.id.filter_center)?.text = centerFilter.selectedCenter.name
    }
}
