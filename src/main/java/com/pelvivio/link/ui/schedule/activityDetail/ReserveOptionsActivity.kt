/*
 * Lets the user choose a punch pass, or an extra pay-the-price option, for a flex-registration
 * schedule, then submits the reservation and moves on to payment or confirmation. open() passes a
 * FlexRegReserveResultEntity in the intent. onCreate unpacks it, builds the option list and a view
 * model, and observes the view model's reserveResult. onContinueClicked shows progress and calls
 * reserve with the selected package. The observer hides progress and then either launches the next
 * screen or shows an error. selectedPkg is shared state: the list's click listener writes it, and
 * both the continue handler and the success path read it.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.commonmodules.biz.exception.BizException
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.data.entity.flexreg.PackageEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.ReserveResultImplFlexReg
import com.quarolor.schedule.biz.model.reserve.ReserveResultStatus
import com.quarolor.schedule.ui.detail.ReserveOptionsViewModel

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import kotlin.math.abs

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class ReserveOptionsActivity : AppCompatActivity(), DIAware {

    companion object {

        /**
         * Codes are matched against bizException.result.code in handleBizError. Only NOT_QUALIFY
         * gets its own dialog; the rest, and any unlisted code, use the generic showError.
         */
        const val kErrorActivityNotFound = "030500"
        const val kErrorActivityStatusInvalid = "030501"
        const val kErrorActivityNoAvailableSpot = "030502"
        const val NOT_QUALIFY = "030503"
        const val kErrorActivityAlreadyReserved = "030505"
        const val kErrorActivityHavenotReservedYet = "030506"
        const val kErrorActivityReservationClosed = "030515"
        const val kErrorActivityReservationNotStart = "030516"

        private const val FLEX_REG_RESERVE_RESULT = "FLEX_REG_RESERVE_RESULT"

        /**
         * The entity travels as a parcelable extra under FLEX_REG_RESERVE_RESULT, which is the key
         * onCreate reads back.
         */
        fun open(activity: Activity, data: FlexRegReserveResultEntity) {
            activity.startActivity(Intent(activity, ReserveOptionsActivity::class.java)
                .putExtra(FLEX_REG_RESERVE_RESULT, data))
        }
    }

    /**
     * Being DIAware lets di.instance resolve IScheduleService from the closest container.
     */
    override val di: DI by closestDI()

    private lateinit var viewModel: ReserveOptionsViewModel
    /**
     * Set in onCreate before the adapter exists and replaced by row clicks. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedPkg: PackageEntity
    /**
     * When true, the reserve-by option is placed first and stays selected, and every other row is
     * drawn disabled and ignores clicks.
     */
    internal var extraTransactionNeeded = false
    /**
     * Can be negative; the price row then shows a leading minus sign.
     */
    internal var totalDue = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, scheduleInfo or packages list ends startup with
        // IllegalArgumentException. An empty packages list is allowed and leaves only the
        // reserve-by row.
        val data = intent.getParcelableExtra<FlexRegReserveResultEntity>(FLEX_REG_RESERVE_RESULT)
            ?: throw IllegalArgumentException("No reserve result parameter found")
        val schedule = data.scheduleInfo ?: throw IllegalArgumentException("No schedule found")
        // toMutableList makes a new list, so inserting the extra option does not change
        // data.packages.
        val pkgList = data.packages?.toMutableList()
            ?: throw IllegalArgumentException("No punch pass list found")
        extraTransactionNeeded = data.extraTransactionNeeded ?: false
        totalDue = data.totalDue ?: 0f
        // This delegate is resolved only when the view model initializer first reads it.
        val service by di.instance<IScheduleService>()
        // Kept across configuration changes, so a reservation in flight reaches the recreated screen.
        viewModel = ViewModelProvider(this, viewModelFactory { initializer { ReserveOptionsViewModel(schedule, service) } })
            .get(ReserveOptionsViewModel::class.java)
        // Registered during onCreate, because the Activity Result API needs registration before
        // the activity starts. A RESULT_OK from the next screen closes this one as well.
        val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

        setContentView(R.layout.activity_reserve_options)

        // The disable message appears only in the locked mode, where passes cannot be chosen.
        findViewById<LinearLayout>(R.id.disable_msg).visibility = if (extraTransactionNeeded) View.VISIBLE else View.GONE

        // Add one more "Reserve by Xxx.xx" option to list
        val pkg = PackageEntity()
        // Index 0 is the row that starts selected. The locked mode therefore puts the reserve-by
        // entry there; otherwise it goes at the end.
        if (extraTransactionNeeded) {
            pkgList.add(0, pkg)
        } else {
            pkgList.add(pkg)
        }

        // Must match the adapter's initial lastSelectedPosition of 0. Example: with no extra
        // transaction and passes [A, B], selectedPkg is A; with an empty list it is the reserve-by
        // entry.
        selectedPkg = pkgList.first()

        val punchPassList = findViewById<RecyclerView>(R.id.punch_pass_list)
        punchPassList.adapter = createAdapter(pkgList)

        // Progress is hidden on both success and error, pairing with showProgress in
        // onContinueClicked.
        viewModel.reserveResult.observe(this, Observer { result ->
            findViewById<ProgressBar>(R.id.progressBar)?.run {
                hideProgress(this@ReserveOptionsActivity)
            }

            if (result is Result.Success) {
                val reserveResult: ReserveResultImplFlexReg = result.data as ReserveResultImplFlexReg
                // The chosen package's name is written into the schedule before it is attached, so
                // the next screen receives which option was used.
                schedule.punchPass = selectedPkg.packageName
                reserveResult.attachScheduleInfo(schedule)

                // The when yields the Intent to launch: PAY goes to order detail, every other
                // status goes to the success screen. Both are launched through activityLauncher,
                // so either can close this screen.
                when (reserveResult.status()) {
                    ReserveResultStatus.PAY -> {
                        OrderDetailActivity.intent(this, reserveResult.data)
                    }
                    else -> {
                        ScheduleReserveSuccessActivity.intent(this, reserveResult.data)
                    }
                }.run {
                    activityLauncher.launch(this)
                }

            } else if (result is Result.Error) {
                handleError(result)
            }
        })
    }

    /**
     * BizException goes to code-specific handling; any other error gets ErrorHelper's default
     * display.
     */
    private fun handleError(result: Result.Error){
        if (result.error is BizException) {
            handleBizError(result.error)
        } else {
            ErrorHelper(this, result.error).showError()
        }
    }

    private fun handleBizError(bizException: BizException){
        val errorHelper = ErrorHelper(this, bizException)
        when (bizException.result.code) {
            kErrorActivityNotFound -> {
                errorHelper.showError()
            }
            kErrorActivityStatusInvalid -> {
                errorHelper.showError()
            }
            kErrorActivityNoAvailableSpot -> {
                errorHelper.showError()
            }
            NOT_QUALIFY -> {
                errorHelper.showErrorDialog(
                    getString(R.string.not_qualified_to_reserve)
                )
            }
            kErrorActivityAlreadyReserved -> {
                errorHelper.showError()
            }
            kErrorActivityHavenotReservedYet -> {
                errorHelper.showError()
            }
            kErrorActivityReservationClosed -> {
                errorHelper.showError()
            }
            kErrorActivityReservationNotStart -> {
                errorHelper.showError()
            }
            else -> {
                errorHelper.showError()
            }
        }
    }

    fun onBackClicked(view: View) {
        onBackPressed()
    }

    /**
     * Takes a View so it can serve as a layout onClick handler. The spinner shown here is hidden
     * by the reserveResult observer.
     */
    fun onContinueClicked(view: View) {
        findViewById<ProgressBar>(R.id.progressBar)?.run {
            showProgress(this@ReserveOptionsActivity)
        }

        // Sends only the pass and membership ids of the current selection; the schedule is already
        // held by the view model.
        viewModel.reserve(selectedPkg.passId, selectedPkg.membershipId)
    }

    private fun createAdapter(dataList: List<PackageEntity>): SimpleItemAdapter<PackageEntity> {

        return SimpleItemAdapter(dataList, object : SimpleItemAdapter.ItemViewBinder<PackageEntity> {

            // The row layout is chosen by whether isReserveByOriginalPrice holds for the item.
            private val VIEW_TYPE_RESERVE_BY = 1
            private val VIEW_TYPE_PUNCH_PASS = 2

            override fun getViewType(item: PackageEntity): Int {
                return if (isReserveByOriginalPrice(item)) VIEW_TYPE_RESERVE_BY else VIEW_TYPE_PUNCH_PASS
            }

            override fun getLayout(viewType: Int): Int {
                return if (viewType == VIEW_TYPE_PUNCH_PASS) R.layout.reservation_list_cell_punch_pass_item else R.layout.reservation_list_cell_reserve_by_item
            }

            // Held inside this binder, so a recreated activity starts again at 0, in step with
            // selectedPkg being reset to the first entry.
            var lastSelectedPosition: Int = 0

            override val bindAction: (View, ItemRecyclerViewAdapter<PackageEntity, RecyclerView.ViewHolder>, PackageEntity, Int) -> Unit =
                { itemView, adapter, item, position ->
                    val viewType = getViewType(item)
                    val checked: Boolean? = when {
                        // checked is three-state: true means selected, false means selectable but
                        // unselected, and null means disabled. Example with three rows: in locked
                        // mode row 0 is true and rows 1 and 2 are null; otherwise, with
                        // lastSelectedPosition 2, row 2 is true and the others are false.
                        lastSelectedPosition == position && position == 0 -> true
                        extraTransactionNeeded -> null
                        else -> lastSelectedPosition == position
                    }

                    if (viewType == VIEW_TYPE_RESERVE_BY) {
                        val reservePrice = itemView.findViewById<TextView>(R.id.reserve_by_price)
                        // Formats the absolute value to two decimals and adds the sign in front.
                        // For example, -12.5 becomes "-$12.50" and 3 becomes "$3.00".
                        val reservePriceStr = "${if (totalDue < 0) { "-" } else {""}}${'$'}${"%.2f".format(abs(totalDue))}"
                        reservePrice.text = reservePriceStr
                        updateReserveByItemCheckedState(itemView, checked)

                    } else if (viewType == VIEW_TYPE_PUNCH_PASS) {
                        // A null count shows as 0. The Long is narrowed to Int because
                        // getQuantityString takes an Int quantity.
                        val punchesLeftNum = item.remainingNumberOfUsesLeft ?: 0L
                        val punchesLeft = itemView.findViewById<TextView>(R.id.punches_left)
                        punchesLeft.text = punchesLeftNum.toString()
                        val punchesLeftLabel = itemView.findViewById<TextView>(R.id.punches_left_label)
                        punchesLeftLabel.text = itemView.resources.getQuantityString(R.plurals.reservation_punches_left_format, punchesLeftNum.toInt())
                        val passName = itemView.findViewById<TextView>(R.id.pass_name)
                        passName.text = item.packageName
                        val passNumber = itemView.findViewById<TextView>(R.id.pass_number)
                        passNumber.text = itemView.resources.getString(R.string.reservation_punch_pass_number_format, item.passNumber)

                        updatePunchPassItemCheckedState(itemView, checked)
                    }

                    itemView.setOnClickListener {
                        // Clicks on the row that is already selected, and all clicks in locked
                        // mode, change nothing.
                        if (position != lastSelectedPosition && !extraTransactionNeeded) {
                            val previousPosition = lastSelectedPosition
                            lastSelectedPosition = position
                            selectedPkg = item
                            // The old row is rebound through the adapter so it redraws unchecked.
                            // The clicked view is restyled directly instead of being rebound.
                            adapter.notifyItemChanged(previousPosition)
                            if (viewType == VIEW_TYPE_RESERVE_BY) {
                                updateReserveByItemCheckedState(it, true)
                            } else {
                                updatePunchPassItemCheckedState(it, true)
                            }
                        }
                    }
                }

            // Background, elevation and every text color follow the three-state flag, so a rebind
            // fully restores a row's look.
            private fun updatePunchPassItemCheckedState(itemView: View, checked: Boolean?) {
                itemView.background = ResourcesCompat.getDrawable(itemView.resources,
                    when (checked) {
                        true -> R.drawable.reservation_bg_punch_pass_item_checked
                        false -> R.drawable.reservation_bg_punch_pass_item_normal
                        else -> R.drawable.reservation_bg_punch_pass_item_disabled
                    },
                    null
                )

                // Only the selected row gets the shadow elevation; the others lie flat.
                itemView.elevation = if (checked == true) itemView.resources.getDimension(R.dimen.reservation_list_item_shadow) else 0.0f

                val punchesLeft = itemView.findViewById<TextView>(R.id.punches_left)
                punchesLeft.setTextColor(ResourcesCompat.getColor(itemView.resources,
                    getTextColor(checked, R.color.reservation_text_color_gray), null))
                val punchesLeftLabel = itemView.findViewById<TextView>(R.id.punches_left_label)
                punchesLeftLabel.setTextColor(ResourcesCompat.getColor(itemView.resources,
                    getTextColor(checked, R.color.reservation_text_color_gray), null))

                val passName = itemView.findViewById<TextView>(R.id.pass_name)
                passName.setTextColor(ResourcesCompat.getColor(itemView.resources,
                    getTextColor(checked, R.color.reservation_text_color_black), null))

                val passNumber = itemView.findViewById<TextView>(R.id.pass_number)
                passNumber.setTextColor(ResourcesCompat.getColor(itemView.resources,
                    getTextColor(checked, R.color.reservation_text_color_gray_dark), null))
            }

            private fun updateReserveByItemCheckedState(itemView: View, checked: Boolean?) {
                itemView.background = ResourcesCompat.getDrawable(itemView.resources,
                    when (checked) {
                        true -> R.drawable.reservation_bg_punch_pass_item_checked
                        false -> R.drawable.reservation_bg_punch_pass_item_normal
                        else -> R.drawable.reservation_bg_punch_pass_item_disabled
                    },
                    null
                )

                itemView.elevation = if (checked == true) itemView.resources.getDimension(R.dimen.reservation_list_item_shadow) else 0.0f

                // A disabled reserve-by row is made non-clickable.
                itemView.isClickable = checked != null

                itemView.findViewById<TextView>(R.id.reserve_by_price).setTextColor(ResourcesCompat.getColor(itemView.resources,
                    getTextColor(checked, R.color.reservation_text_color_black), null))
                itemView.findViewById<TextView>(R.id.reserve_by_price_label).setTextColor(ResourcesCompat.getColor(itemView.resources,
                    getTextColor(checked, R.color.reservation_text_color_black), null))
            }

            // Selected text is white, disabled text is light gray, and unselected text keeps the
            // color passed in. Example: getTextColor(false, reservation_text_color_black) returns
            // black, and getTextColor(null, …) returns light gray.
            private fun getTextColor(checked: Boolean?, defaultTextColor: Int): Int {
                var textColor = defaultTextColor
                when (checked) {
                    true -> textColor = R.color.reservation_text_color_white
                    else -> if (checked != false) {
                        textColor = R.color.reservation_text_color_gray_light
                    }
                }
                return textColor
            }
        })
    }

    /**
     * Returns true unless passId is non-null and passNumber is non-empty. An item lacking either
     * is drawn as the reserve-by row.
     */
    internal fun isReserveByOriginalPrice(entity: PackageEntity): Boolean {
        return !((entity.passId != null) && (entity.passNumber != null) && (!entity.passNumber.isNullOrEmpty()))
    }
}
