/*
 * Turns one reservation result entity into ordered row models and a RecyclerView adapter that
 * shows them, and gives flags and labels for the finish step from the same entity.
 * createListAdapter builds the rows once through generateFeeList. The binder then maps each row
 * class to a view type and each type to a layout, and fills that layout's TextViews. The row
 * filters treat magnitudes at or below MIN_FLOAT as zero.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.link.R
import kotlin.math.abs
import com.pelvivio.link.common.math.toUsd
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity

/**
 * refund matters only when totalDue is exactly zero, where true makes the total row read
 * total_to_refund.
 */
class OrderDetailViewHelper(private val entity: FlexRegReserveResultEntity, private val refund: Boolean) {

    fun createListAdapter(context: Context): SimpleItemAdapter<Any> {
        return SimpleItemAdapter(generateFeeList(), object : SimpleItemAdapter.ItemViewBinder<Any> {

            // Anything but the four checked types, in practice TYPE_ITEM_DUE_NOW, gets
            // order_detail_list_item_3.
            override fun getLayout(viewType: Int): Int {
                return if (viewType == TYPE_ITEM_CHARGE) {
                    R.layout.order_detail_list_item_1
                } else if (viewType == TYPE_ITEM_FEE) {
                    R.layout.order_detail_list_item_2
                } else if (viewType == TYPE_ITEM_DASH_LINE) {
                    R.layout.order_detail_list_item_4
                } else if (viewType == TYPE_ITEM_LINE) {
                    R.layout.order_detail_list_item_5
                } else {
                    R.layout.order_detail_list_item_3
                }
            }

            // OrderDetailDueNow and any unknown class share the final else, so a new row class
            // needs its own branch here and in getLayout.
            override fun getViewType(item: Any): Int {
                return if (item is OrderDetailCharge) {
                    TYPE_ITEM_CHARGE
                } else if (item is OrderDetailItemFee) {
                    TYPE_ITEM_FEE
                } else if (item is OrderDetailDashLine) {
                    TYPE_ITEM_DASH_LINE
                } else if (item is OrderDetailLine) {
                    TYPE_ITEM_LINE
                } else {
                    TYPE_ITEM_DUE_NOW
                }
            }

            // Dash lines and lines match no branch and stay unbound; a TextView missing from the
            // inflated layout is skipped rather than raising an error.
            override val bindAction: (itemView: View, adapter: ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, data: Any, position: Int) -> Unit =
                { itemView: View, _: ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, data: Any, _: Int ->
                    if (data is OrderDetailCharge) {
                        // resId defaults to 0, so charges from the entity show their own name
                        // while the refund row uses a string resource.
                        val title = if (data.resId > 0) {
                            context.getString(data.resId)
                        } else {
                            data.title
                        }
                        itemView.findViewById<TextView>(R.id.charge_name_tv)?.text = title
                        itemView.findViewById<TextView>(R.id.charge_amount_tv)?.text = data.value
                    } else if (data is OrderDetailItemFee) {
                        itemView.findViewById<TextView>(R.id.fee_name_tv)?.text =
                            context.getString(data.resId)
                        itemView.findViewById<TextView>(R.id.fee_amount_tv)?.text = data.value
                    } else if (data is OrderDetailDueNow) {
                        itemView.findViewById<TextView>(R.id.due_name_tv)?.text =
                            context.getString(data.resId)
                        itemView.findViewById<TextView>(R.id.due_amount_tv)?.text = data.value
                    }
                }

            // These ids must stay distinct; they are read only after this object is built.
            val TYPE_ITEM_CHARGE = 1
            val TYPE_ITEM_FEE = 2
            val TYPE_ITEM_DASH_LINE = 3
            val TYPE_ITEM_LINE = 4
            val TYPE_ITEM_DUE_NOW = 5
        })
    }

    private fun formatCurrency(value: Float): String {
        return value.toUsd()
    }

    /**
     * Two charges and no refund first give C1, dash, C2, dash. The trailing dash is dropped and
     * one is added back before the subtotal, giving C1, dash, C2, dash, subtotal, fees, line,
     * total. With a refund, the last dash stays and the refund row follows it.
     */
    private fun generateFeeList(): List<Any> {
        val list = mutableListOf<Any>()
        // A null list adds nothing; a null name gives an empty title and a null amount shows as
        // zero.
        entity.charges?.forEach {
            val charge = OrderDetailCharge(title = it.chargeName ?: "", value = formatCurrency(it.chargeAmount ?: 0f))
            list.add(charge)
            list.add(OrderDetailDashLine())
        }
        val refundAmount = entity.refundAmount ?: 0f
        // abs keeps negative refunds; magnitudes at or below MIN_FLOAT hide the row.
        if (abs(refundAmount) > MIN_FLOAT) {
            list.add(OrderDetailCharge(resId = R.string.refund_of_prior_enrollment, value = formatCurrency(refundAmount)))
        } else if (list.size > 0) {
            // no refund row: drop the trailing dash line after the last charge
            list.removeAt(list.size - 1)
        }
        if (list.size > 0) {
            list.add(OrderDetailDashLine())
        }
        // Subtotal is always listed, even when null, so the list is never empty from here on.
        list.add(OrderDetailItemFee(R.string.subtotal, formatCurrency(entity.subTotal ?: 0f)))
        // Optional fees show only when non-null and above MIN_FLOAT in magnitude.
        entity.taxes?.let {
            if (abs(it) > MIN_FLOAT) {
                list.add(OrderDetailItemFee(R.string.tax, formatCurrency(it)))
            }
        }
        entity.convenienceFee?.let {
            if (abs(it) > MIN_FLOAT) {
                list.add(OrderDetailItemFee(R.string.convenience_fee, formatCurrency(it)))
            }
        }
        entity.convenienceDiscount?.let {
            if (abs(it) > MIN_FLOAT) {
                list.add(OrderDetailItemFee(R.string.convenience_fee_discount, formatCurrency(it)))
            }
        }
        entity.paymentPlanAmount?.let {
            if (abs(it) > MIN_FLOAT) {
                list.add(OrderDetailItemFee(R.string.defer_to_payment_plan, formatCurrency(it)))
            }
        }
        if (list.size > 0) {
            list.add(OrderDetailLine())
        }
        // The sign moves into the title: totalDue -12.5 shows total_to_refund with an amount of
        // 12.5.
        val total = entity.totalDue?:0f
        val itemTitle = getTotalDueTitle(total)
        list.add(OrderDetailDueNow(itemTitle, formatCurrency(abs(total))))
        return list
    }

    private fun getTotalDueTitle(total: Float): Int {
        // A total of exactly zero defers to refund; no MIN_FLOAT tolerance applies here, so
        // 0.00001 counts as due.
        return if (total > 0f || (!(total < 0f) && !refund)) {
            R.string.due_now
        } else {
            R.string.total_to_refund
        }
    }

    /**
     * abs stops opposite signs from cancelling: refund -10 and total 10 sum to 20, not 0, so the
     * order counts as non-empty.
     */
    fun isOrderNotEmpty(): Boolean {
        return !entity.charges.isNullOrEmpty() ||
                listOf(
                    entity.subTotal,
                    entity.refundAmount,
                    entity.taxes,
                    entity.convenienceFee,
                    entity.convenienceDiscount,
                    entity.paymentPlanAmount,
                    entity.totalDue
                ).map { abs(it ?: 0f) }.sum() > MIN_FLOAT
    }

    /**
     * Together with isOrderInvalid, this splits positive totals by whether iframeUrl is present;
     * both are false for null, zero or negative totals.
     */
    fun needToPay(): Boolean {
        return (entity.totalDue ?: 0f) > 0 && !entity.iframeUrl.isNullOrEmpty()
    }

    fun isOrderInvalid(): Boolean{
        return (entity.totalDue ?: 0f) > 0 && entity.iframeUrl.isNullOrEmpty()
    }

    fun showRefund(): Boolean {
        // ?: binds tighter than <, so a null total reads as zero, not as a refund.
        return entity.totalDue?:0f<0
    }

    /**
     * Refund is checked before payment; a positive total without iframeUrl falls through to
     * reserved.
     */
    @StringRes
    fun finishType(): Int {
        return if (showRefund()) {
            R.string.refund_total
        } else if (needToPay()){
            R.string.payment_total
        }else{
            R.string.reserved
        }
    }

    /**
     * Magnitude only, matching the total row.
     */
    fun finishTotalAmount(): String {
        return formatCurrency(abs(entity.totalDue ?: 0f))
    }

}
