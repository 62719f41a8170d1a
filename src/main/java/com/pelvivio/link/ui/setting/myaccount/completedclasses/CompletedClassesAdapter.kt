/*
 * Shows a paged list of completed class registrations, turning each entity into a view object and
 * filling one row with its name, date, time, day offset, customer and facility. The paging adapter
 * gets pages of entities and uses the nested comparator to decide which rows changed, so only
 * those rows rebind. Each bind reads the organization's timezone name and looks up the active user
 * through the DI container found from the row's context.
 */
package com.pelvivio.link.ui.setting.myaccount.completedclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.link.R
import com.quarolor.schedule.biz.data.entity.ActivityRegistrationsCompletedEntity
import com.quarolor.schedule.biz.model.CompletedClassesViewObject
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class CompletedClassesAdapter(diffCallback: DiffUtil.ItemCallback<ActivityRegistrationsCompletedEntity>) :
    PagingDataAdapter<ActivityRegistrationsCompletedEntity, CompletedClassesAdapter.CompletedClassesViewHolder>(diffCallback) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CompletedClassesAdapter.CompletedClassesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.completed_class_list_item, parent, false)
        return CompletedClassesViewHolder(view)
    }

    override fun onBindViewHolder(holder: CompletedClassesAdapter.CompletedClassesViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class CompletedClassesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ActivityRegistrationsCompletedEntity?) = with(itemView) {
            // A null item (a placeholder) skips all updates, so a recycled row keeps its previous
            // item's text until real data is bound.
            item?.let { CompletedClassesViewObject(it) }?.let { viewObject ->
                val timezoneName = ActiveOrg.timezoneName(context)
                // The container is looked up on every bind from the row's context; the user is
                // resolved only when it is first read, in the customer step.
                val di by closestDI(context)
                val userForActiveLink: IActiveUserForActiveLink by di.instance()

                findViewById<TextView>(R.id.name)?.text = viewObject.name()
                findViewById<TextView>(R.id.date)?.text = viewObject.date(timezoneName)
                findViewById<TextView>(R.id.time)?.text = viewObject.time(timezoneName)
                // The day offset always fills the label, but its container shows only when the
                // offset is above zero: 1 gives "+1" visible, 0 gives "+0" hidden.
                val crossDays = viewObject.crossDays(timezoneName)
                findViewById<TextView>(R.id.cross_days)?.text = "+$crossDays"
                findViewById<View>(R.id.cross_days_container)?.visibility = if (crossDays > 0L) View.VISIBLE else View.GONE
                // The name is computed against the active user's customer id, and the whole
                // customer block is hidden when that name is null or empty.
                viewObject.customerName(userForActiveLink.customerId()).let { customerName ->
                    findViewById<TextView>(R.id.customer_name)?.text = customerName
                    findViewById<View>(R.id.customer_container)?.visibility = if(customerName.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                viewObject.facility().let { facilityName ->
                    findViewById<TextView>(R.id.facility_name)?.text = facilityName
                    // Only null hides the facility; an empty name still leaves a visible, blank
                    // view.
                    findViewById<TextView>(R.id.facility_name)?.visibility = if(facilityName == null) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Passed to the constructor as the diff callback.
     */
    object CompletedClassesComparator : DiffUtil.ItemCallback<ActivityRegistrationsCompletedEntity>() {
        override fun areItemsTheSame(
            oldItem: ActivityRegistrationsCompletedEntity,
            newItem: ActivityRegistrationsCompletedEntity
        ) = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: ActivityRegistrationsCompletedEntity,
            newItem: ActivityRegistrationsCompletedEntity
        ) = oldItem == newItem
    }

}
