/*
 * Shows reservations as one RecyclerView list of date headers, reservation rows, a bottom button
 * and a trailing empty row, with data from a view model resolved through Kodein. Once a lifecycle
 * owner is attached, the view either builds the list from no groups (when the view model says
 * reservations can't be shown) or observes the view model's load result and swaps in a fresh
 * adapter on each success or error. Every rebuild hands the header timestamps to the
 * index-complete listener. Scrolling reports the header in view, and scrollToIndex jumps to a
 * header, so an outside date index can follow the list. Tapping a reservation opens a remove
 * dialog or a cancel bottom sheet, and a finished cancel reloads through the view model.
 */
package com.pelvivio.link.ui.home.myreservations

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.mvvmCustomView.MvvmCustomView
import com.pelvivio.link.ui.home.MainActivity
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.reservations.CancelActivityBottomSheetFragment
import com.pelvivio.link.ui.reservations.CancelEquipmentBottomSheetFragment
import com.pelvivio.link.ui.reservations.IReservation
import com.pelvivio.link.ui.reservations.IReservationGroup
import com.pelvivio.link.ui.reservations.ReservationType
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import java.util.Date
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class MyReservationsView(context: Context, attrs: AttributeSet) :
        MvvmCustomView(context, attrs), DIAware {
    /**
     * Kodein container found from the view's context; viewModel resolves from it lazily on first
     * use, which is normally in onLifecycleOwnerAttached.
     */
    override val di: DI by closestDI()
    internal val viewModel: MyReservationsViewModel by instance()
    /**
     * Groups from the last success or the can't-show path; null before either, and read only to
     * tell loadFinishedListener whether the list is empty.
     */
    private var data: List<IReservationGroup>? = null
    /**
     * Called after every observed load result with true when the stored groups are null or empty;
     * never called on the can't-show path, which sets no observer.
     */
    var loadFinishedListener: ((Boolean) -> Unit)? = null
    /**
     * Receives the Long header entries of each newly built list, in display order.
     */
    private var onIndexCompleteListener: ((List<Long>) -> Unit)? = null
    /**
     * Receives the header timestamp of the section at the top of the list while scrolling.
     */
    private var onScrollIndexListener: ((Long) -> Unit)? = null

    init {
        // The inflated layout must contain registrations_list; the findViewById calls below all
        // look it up by that id.
        inflate(context, R.layout.home_my_reservations_view, this)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // Here the list gets only the bottom button and the trailing empty row, and no observer is
        // registered, so later loadReservations calls change nothing on screen.
        if (!viewModel.canShowReservation()) {
            handleReservationsSuccess(emptyList())
        } else {
            // If a value is neither Success nor Error, the adapter stays as it was, but
            // loadFinishedListener still fires.
            viewModel.loadReservationsResult.observe(lifecycleOwner, {
                when (it) {
                    is Result.Success -> {
                        handleReservationsSuccess(it.data)
                    }
                    is Result.Error -> {
                        handleReservationsError(it.error)
                    }
                }
                loadFinishedListener?.invoke(data.isNullOrEmpty())
            })
        }

        // A new scroll listener is added on each attach. It turns the top visible position into a
        // header timestamp.
        findViewById<RecyclerView>(R.id.registrations_list)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A negative dy means the content is moving back toward the start of the list.
                val isScrollingUp = dy < 0
                val llm = recyclerView.layoutManager as? LinearLayoutManager
                val adapter = recyclerView.adapter as? SimpleItemAdapter<*>
                val first = llm?.findFirstVisibleItemPosition()
                val date = first?.let {
                    // If the top visible item is itself a header, its timestamp is reported
                    // directly.
                    val data = adapter?.getItem(it) as? Long
                    data ?: if (isScrollingUp) { // scrolling to top => find the section that we're looking at
                        // Otherwise this runs only while scrolling up: it searches backwards for
                        // the nearest earlier header. For example, with items [h1, r, r, h2, r]
                        // and index 2 at the top, subList(0,2) reversed is [r, h1], so h1 is
                        // reported. Scrolling down over a non-header reports nothing.
                        adapter?.items?.subList(0, it)?.asReversed()?.firstOrNull { i -> i is Long } as? Long
                    } else {
                        null
                    }
                }
                date?.let { date -> onScrollIndexListener?.invoke(date) }
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Stores the groups for the emptiness check, then replaces the whole adapter instead of
     * updating the old one.
     */
    private fun handleReservationsSuccess(data: List<IReservationGroup>) {
        this.data = data
        val newAdapter = initReservationsAdapter(data)
        findViewById<RecyclerView>(R.id.registrations_list).adapter = newAdapter
    }

    /**
     * The list is reset to the bottom button and trailing row before the error is shown; data
     * keeps the previous groups.
     */
    private fun handleReservationsError(error: Throwable) {
        findViewById<RecyclerView>(R.id.registrations_list).adapter = initReservationsAdapter(emptyList())
        ErrorHelper(context, error).showError()
    }

    /**
     * Builds the display list, reports its headers before the adapter is installed, and wires the
     * tap handling.
     */
    private fun initReservationsAdapter(groups: List<IReservationGroup>): SimpleItemAdapter<Any> {
        val displayData = getDisplayedData(groups)
        // Only Long entries pass; the trailing 0 added by getDisplayedData is an Int literal, so
        // it is never reported as a header.
        onIndexCompleteListener?.invoke(displayData.filterIsInstance<Long>())
        val adapter = createReservationsAdapter(displayData)
        adapter.onItemClick {
            // Taps act only on reservations that are not in progress, or that are cancelled; an
            // uncancelled in-progress one and all headers and buttons do nothing.
            if (it is IReservation && (!it.dsIsNow() || it.dsIsCanceled())) {
                when (it.dsType()) {
                    ReservationType.ACTIVITY -> {
                        // A cancelled activity gets a confirm dialog whose positive button removes
                        // it by id; a null id makes the button do nothing.
                        if (it.dsIsCanceled()) {
                            ActiveAlertDialog.show(
                                    context,
                                    resources.getString(R.string.reservation_item_remove_title),
                                    positiveButton = resources.getString(R.string.remove),
                                    positiveButtonBlock = { it.dsId()?.let { removeItem(it) } },
                                    negativeButton = resources.getString(R.string.close)
                            )
                        } else {
                            (context as? AppCompatActivity)?.let { activity ->
                                val bottomSheet = CancelActivityBottomSheetFragment.newInstance(it)
                                // After a cancel, the reload goes through the view model, so the
                                // list is rebuilt by the observer rather than edited in place.
                                bottomSheet.registrationDidCancelled = { loadReservations() }
                                bottomSheet.show(activity.supportFragmentManager,
                                        "cancel_activity_bottom_sheet_fragment")
                            }
                        }
                    }
                    // Equipment taps open the equipment sheet whether or not the reservation is
                    // cancelled; there is no separate cancelled branch here.
                    ReservationType.EQUIPMENT -> {
                        (context as? AppCompatActivity)?.let { activity ->
                            val bottomSheet = CancelEquipmentBottomSheetFragment.newInstance(it)
                            bottomSheet.registrationDidCancelled = { loadReservations() }
                            bottomSheet.show(activity.supportFragmentManager,
                                    "cancel_registration_bottom_sheet_fragment")
                        }
                    }
                }
            }
        }
        return adapter
    }

    @VisibleForTesting
    internal fun removeItem(reservationId: Int) {
        // Exposed for tests; removal by id is left to the view model.
        viewModel.removeActivityReservation(reservationId)
    }

    /**
     * Each group adds its date and then its items, so every header comes before its rows. Two
     * groups with two and one items give [d1, a, b, d2, c, Date, 0]: the Date becomes the bottom
     * button and the Int 0 the empty last row.
     */
    private fun getDisplayedData(groups: List<IReservationGroup>): List<Any> {
        var newData = listOf<Any>()
        groups.forEach {
            newData = newData + it.groupDate() + it.groupItems()
        }
        return newData + Date() + 0
    }

    private fun createReservationsAdapter(data: List<Any>): SimpleItemAdapter<Any> {
        return SimpleItemAdapter(
                data,
                object : SimpleItemAdapter.ItemViewBinder<Any> {
                    // Any view type other than the three named ones, in practice TYPE_LAST, uses
                    // the empty layout.
                    override fun getLayout(viewType: Int): Int = when (viewType) {
                        TYPE_RESERVATION -> R.layout.home_reservations_item
                        TYPE_HEADER -> R.layout.home_reservations_section_header
                        TYPE_BOTTOM -> R.layout.home_reservations_bottom_button
                        else -> R.layout.home_reservations_empty
                    }

                    // The item's runtime class picks the type; the trailing Int 0 is not a Long,
                    // so it falls to TYPE_LAST.
                    override fun getViewType(item: Any): Int = when (item) {
                        is IReservation -> TYPE_RESERVATION
                        is Long -> TYPE_HEADER
                        is Date -> TYPE_BOTTOM
                        else -> TYPE_LAST
                    }

                    // The binder sets every field each time, because recycled views keep whatever
                    // an earlier item set.
                    override val bindAction: (View, ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, item: Any, position: Int) -> Unit =
                        { view, _, item, position: Int ->
                            when (item) {
                                is IReservation -> {
                                    // Equipment always uses the equipment colours and cardio icon,
                                    // even when cancelled; only activities switch to the cancel
                                    // colours.
                                    when (item.dsType()) {
                                        ReservationType.EQUIPMENT -> {
                                            view.findViewById<MaterialCardView?>(R.id.item_time_card)?.setCardBackgroundColor(view.resources.getColor(R.color.card_equipment))
                                            view.findViewById<MaterialCardView?>(R.id.item_card)?.setCardBackgroundColor(view.resources.getColor(R.color.item_card_color_equipment))
                                            view.findViewById<IconTextView?>(R.id.item_reg_status_logo)?.setText(R.string.ic_cardio)
                                            view.findViewById<IconTextView?>(R.id.item_reg_status_logo)?.setTextColor(view.resources.getColor(R.color.item_logo_equipment))
                                        }
                                        ReservationType.ACTIVITY -> {
                                            if (item.dsIsCanceled()) {
                                                view.findViewById<MaterialCardView?>(R.id.item_time_card)?.setCardBackgroundColor(view.resources.getColor(R.color.card_cancel))
                                                view.findViewById<MaterialCardView?>(R.id.item_card)?.setCardBackgroundColor(view.resources.getColor(R.color.item_card_color_cancel))
                                                view.findViewById<IconTextView?>(R.id.item_reg_status_logo)?.setTextColor(view.resources.getColor(R.color.item_logo_cancel))
                                            } else {
                                                view.findViewById<MaterialCardView?>(R.id.item_time_card)?.setCardBackgroundColor(view.resources.getColor(R.color.card_activity))
                                                view.findViewById<MaterialCardView?>(R.id.item_card)?.setCardBackgroundColor(view.resources.getColor(R.color.item_card_color_activity))
                                                view.findViewById<IconTextView?>(R.id.item_reg_status_logo)?.setTextColor(view.resources.getColor(R.color.item_logo_activity))
                                            }
                                            view.findViewById<IconTextView?>(R.id.item_reg_status_logo)?.setText(R.string.ic_running)
                                        }
                                    }

                                    // Times and the day-crossing count are computed in the active
                                    // org's timezone, read from the view's context.
                                    val timeZone = ActiveOrg.timezoneName(view.context)
                                    view.findViewById<TextView?>(R.id.item_start_time)?.text = item.dsStartTime(timeZone)
                                    view.findViewById<TextView?>(R.id.item_end_time)?.text = item.dsEndTime(timeZone)
                                    // The badge reads "+" and the count, so 2 gives "+2", and its
                                    // container shows only for counts above zero.
                                    val crossDays = item.dsCrossDays(timeZone)
                                    view.findViewById<TextView?>(R.id.item_cross_days)?.text = "+$crossDays"
                                    view.findViewById<FrameLayout>(R.id.cross_days_container)?.visibility = if (crossDays > 0) View.VISIBLE else View.GONE
                                    view.findViewById<TextView?>(R.id.item_name)?.text = item.dsItemName()

                                    // Cancelled takes priority over in-progress; when neither
                                    // applies, the badge must be hidden explicitly so a recycled
                                    // row doesn't keep an old status.
                                    if (item.dsIsCanceled()) {
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.background = view.resources.getDrawable(R.drawable.half_corner_1)
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.visibility = View.VISIBLE
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.text = view.resources.getText(R.string.cancelled)
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.setTextColor(view.resources.getColor(R.color.text_color_2))
                                    } else if (item.dsIsNow()) {
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.background = view.resources.getDrawable(R.drawable.half_corner_2)
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.visibility = View.VISIBLE
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.text = view.resources.getText(R.string.now)
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.setTextColor(view.resources.getColor(R.color.text_color_4))
                                    } else {
                                        view.findViewById<TextView?>(R.id.item_reg_status)?.visibility = View.GONE
                                    }

                                    // Hidden when the location is null or empty: `isEmpty() != false` is
                                    // true for both.
                                    view.findViewById<LinearLayout?>(R.id.item_info1_container)?.visibility = if (item.dsLocationName()?.isEmpty() != false) View.GONE else View.VISIBLE
                                    view.findViewById<TextView?>(R.id.item_info1_label)?.text = item.dsLocationName()
                                    // The customer name follows the same null-or-empty rule and is also hidden
                                    // for the user's own reservations.
                                    view.findViewById<LinearLayout?>(R.id.item_info2_container)?.visibility = if (item.dsCustomerName()?.isEmpty() != false || item.isMyReservation()) View.GONE else View.VISIBLE
                                    view.findViewById<TextView?>(R.id.item_info2_label)?.text = item.dsCustomerName()
                                }
                                is Long -> {
                                    // A negative timestamp gives a blank date; otherwise it is
                                    // formatted with the pattern "EEE, MMM d" in the org timezone,
                                    // such as "Mon, Jan 6".
                                    val date = if (item < 0) "" else
                                        DateHelper(ActiveOrg.timezoneName(view.context)).orgDateStringFromTimestamp(item, "EEE, MMM d")
                                    view.findViewById<TextView?>(R.id.section_date)?.text = date
                                    // The section title shows only on a header at position 0,
                                    // which is the first header whenever any group exists.
                                    view.findViewById<TextView?>(R.id.section_title)?.visibility = if (position == 0) View.VISIBLE else View.GONE
                                    // Headers below the first get full opacity and visibility
                                    // forced back on; the view at position 0 is left as it is.
                                    if (position != 0) {
                                        view.alpha = 1f
                                        view.visibility = View.VISIBLE
                                    }
                                }
                                is Date -> {
                                    // Which button to show is read from the view model at bind
                                    // time, not when the list was built.
                                    if (viewModel.canShowReservation()) {
                                        initReservableBottomButton(view, position)
                                    } else {
                                        initUnreservableBottomButton(view)
                                    }
                                }
                            }
                        }

                    // View type ids returned by getViewType and matched in getLayout.
                    val TYPE_RESERVATION = 1
                    val TYPE_HEADER = 2
                    val TYPE_BOTTOM = 3
                    val TYPE_LAST = 4
                }
        )
    }

    @VisibleForTesting
    internal fun initUnreservableBottomButton(view: View) {
        view.findViewById<MaterialButton?>(R.id.find_interests_btn)?.text =
                view.context.getString(R.string.sign_in_with_an_existing_account)

        view.findViewById<MaterialButton?>(R.id.find_interests_btn)?.setOnClickListener(true) {
            val main = view.context as? MainActivity
            main?.let {
                // Signs out first, then opens the login screen and finishes MainActivity, so the
                // user doesn't return to this screen.
                viewModel.signOut()
                view.context.startActivity(Intent(view.context, LoginActivity::class.java))
                main.finish()
            }
        }
    }

    @VisibleForTesting
    internal fun initReservableBottomButton(view: View, position: Int) {
        // The bottom item is at position 0 only when the list has no groups, so that case asks the
        // user to find an interest, and any other position asks for more.
        view.findViewById<MaterialButton?>(R.id.find_interests_btn)?.text = view.resources
                .getText(if (position == 0) R.string.find_interest else R.string.find_more_interest)
        view.findViewById<MaterialButton?>(R.id.find_interests_btn)?.setOnClickListener(true) {
            val main = view.context as? MainActivity
            main?.let {
                // Switches MainActivity's bottom navigation to the schedule tab instead of opening
                // a new screen.
                main.selectBottomNavMenu(R.id.menu_navigation_schedule)
            }
        }
    }

    fun loadReservations() {
        // Results reach the screen only through the observer set in onLifecycleOwnerAttached, so
        // this has no visible effect on the can't-show path.
        viewModel.loadReservations()
    }

    fun scrollToIndex(index: Long) {
        val adapter = findViewById<RecyclerView>(R.id.registrations_list)?.adapter as? SimpleItemAdapter<*>
        // indexOfFirst gives -1 when no header equals index; the 0 fallback applies only when the
        // adapter or its items are missing.
        val newIndex = adapter?.items?.indexOfFirst { it is Long && it == index } ?: 0
        (findViewById<RecyclerView>(R.id.registrations_list)?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(newIndex, 0)
        // Rebinds every row after the jump; this also rebinds headers, so their visibility rules
        // are applied again.
        findViewById<RecyclerView>(R.id.registrations_list)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    fun setOnScrollIndexListener(listener: (Long) -> Unit) {
        onScrollIndexListener = listener
    }

    /**
     * Only one listener is kept; it is first called on the next adapter rebuild, not for the list
     * already shown.
     */
    fun setOnIndexCompleteListener(listener: (List<Long>) -> Unit) {
        onIndexCompleteListener = listener
    }

}
