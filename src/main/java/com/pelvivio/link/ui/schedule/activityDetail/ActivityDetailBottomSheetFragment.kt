/*
 * Shows a bottom sheet listing an activity's fees, one row per Fee with a description and an
 * amount. newInstance packs the fees into the fragment arguments as a parcelable array;
 * onActivityCreated unpacks them, resolves the active org through Kodein to build a DateHelper in
 * the org time zone, and binds each row through SimpleItemAdapter. The close icon dismisses the
 * sheet.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.quarolor.schedule.biz.data.entity.Fee
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.user.model.IActiveUserForOrg
import commonmodules.ui.SimpleItemAdapter
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

class ActivityDetailBottomSheetFragment: BottomSheetDialogFragment(), DIAware {
    override val di: DI by closestDI()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activity_detail_bottom_sheet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments or a missing key give an empty list; each array element must be a Fee
        // or the cast throws.
        val fees = arguments?.getParcelableArray(KEY_FEES)?.toList()?.map { it as Fee } ?: emptyList()

        // view is non-null here because onCreateView returned the inflated layout before this
        // callback runs.
        view!!.findViewById<IconTextView>(R.id.payment_cancel)?.let { v ->  v.setOnClickListener(true) { dismiss() } }

        // The org is resolved from the DI container on first access, which happens on the next
        // line.
        val org: IActiveUserForOrg by di.instance()
        val tz = org.orgTimeZone
        val dateHelper = DateHelper(tz)

        view!!.findViewById<RecyclerView>(R.id.fee_list)?.let { recycler ->
            val rec = SimpleItemAdapter<Fee>(R.layout.fee_list_item, fees) { root, item, position ->
                val prefill = item.prefillCondition.let { if (!it.isNullOrBlank()) ", $it" else null } ?: ""

                // With both dates set the text ends ", from <start> - <end>"; with only an
                // expiration it ends " - <end>" with no "from".
                var activeDate = ""
                if (item.activationDate != null) {
                    val actDate = dateHelper.orgDateStringFromTimestamp(item.activationDate!!, "MMM dd, yyyy")
                    activeDate =", from $actDate"
                }
                var expDate = ""
                if (item.expirationDate != null) {
                    val exp = dateHelper.orgDateStringFromTimestamp(item.expirationDate!!, "MMM dd, yyyy")
                    expDate = " - $exp"
                }
                val discountable = if (item.discountable) " (discountable)" else ""

                var amount = ""
                // A fixed amount takes precedence over a percentage; with neither, the price text
                // stays empty.
                if (item.amount != null) {
                    // The sign goes before the dollar sign and the absolute value is formatted, so
                    // -12.5 shows as "-$12.50".
                    amount = when {
                        item.amount!! < 0 -> "-"
                        else -> ""
                    } + "$" + "%.2f".format(kotlin.math.abs(item.amount!!))
                } else if (item.percentage != null) {
                    // A percentage of 15 shows as "15.00%".
                    amount = "%.2f".format(item.percentage) + "%"
                }


                root.findViewById<TextView>(R.id.fee_info).apply {
                    text = item.chargeName + prefill + activeDate + expDate + discountable
                }
                root.findViewById<TextView>(R.id.fee_price).apply {
                    text = amount
                }
            }
            recycler.adapter = rec
        }

    }

    companion object {

        private const val KEY_FEES = "key_fees"

        /**
         * Passing the fees through arguments rather than a constructor lets the list survive the
         * fragment being recreated by the system.
         */
        fun newInstance(fees: List<Fee>): ActivityDetailBottomSheetFragment {
            val f = ActivityDetailBottomSheetFragment()

            val bundle = Bundle().apply {
                putParcelableArray(KEY_FEES, fees.toTypedArray())
            }
            f.arguments = bundle
            return f
        }
    }
}
