/*
 * Paging adapter that inflates one notification row per item, fills subject, content, send date
 * and unread dot from the entity, and reports clicks to the callback given at construction.
 * DiffUtil matches rows by id and redraws a row when the entities differ.
 */
package com.pelvivio.link.ui.notification

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.link.R
import com.quarolor.notifactions.biz.model.data.entity.NotificationEntity

/**
 * Rows of the notification list; an unread one shows a dot and a bold subject.
 */
class NotificationsAdapter(private val onItemClick: (item: NotificationEntity, position: Int) -> Unit) :
    PagingDataAdapter<NotificationEntity, NotificationsAdapter.NotificationViewHolder>(NotificationComparator) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_list_item, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // getItem returns null for a placeholder that is not loaded yet; such a row stays unbound
        // and gets no click listener.
        val item = getItem(position) ?: return
        holder.bind(item)
        // bindingAdapterPosition is read at click time, so the callback gets the row's current
        // position even after items above it have moved.
        holder.itemView.setOnClickListener { onItemClick(item, holder.bindingAdapterPosition) }
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NotificationEntity) = with(itemView) {
            // A new DateHelper on each bind uses the org timezone read from the context, so send
            // dates are shown in that zone.
            val dateHelper = DateHelper(ActiveOrg.timezoneName(context))
            findViewById<TextView>(R.id.notification_subject)?.text = item.subject
            findViewById<TextView>(R.id.notification_subject)?.typeface =
                if (item.isRead) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.notification_content)?.text = item.content
            findViewById<TextView>(R.id.notification_send_date)?.text =
                dateHelper.orgDateStringFromTimestamp(item.sendDate, "MMM d, yyyy h:mm a")
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up
            // the same way.
            findViewById<View>(R.id.notification_unread_dot)?.visibility = if (item.isRead) View.INVISIBLE else View.VISIBLE
        }
    }

    object NotificationComparator : DiffUtil.ItemCallback<NotificationEntity>() {
        override fun areItemsTheSame(oldItem: NotificationEntity, newItem: NotificationEntity) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: NotificationEntity, newItem: NotificationEntity) = oldItem == newItem
    }
}
