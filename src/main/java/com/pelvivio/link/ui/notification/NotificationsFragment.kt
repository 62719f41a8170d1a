/*
 * Wires the notifications screen to its ViewModel: the paged list flows into NotificationsAdapter,
 * while read all and unread-count requests go out as posted events and come back through LiveData
 * observers. Pull to refresh and a successful read all both call refresh, which reloads the pages
 * and asks for the count again. Opening a row marks it read locally.
 */
package com.pelvivio.link.ui.notification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.fcm.model.ALNotificationHelper
import com.pelvivio.link.ui.notification.detail.NotificationDetailActivity
import com.quarolor.notifactions.biz.model.data.entity.NotificationEntity
import com.quarolor.notifactions.ui.NotificationsViewModel
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Notifications tab: the paged list, read all, pull to refresh; a row opens its detail.
 */
class NotificationsFragment : Fragment(), DIAware {

    override val di by closestDI()

    /**
     * The ViewModel is built by a ViewModelProvider.Factory taken from the DI container, so that
     * binding must exist before viewModel is first used.
     */
    private val viewModel by viewModels<NotificationsViewModel>(factoryProducer = { di.direct.instance<ViewModelProvider.Factory>() })

    /**
     * The adapter is a property, so it lives as long as the fragment, while the list view gets it
     * again in each onViewCreated.
     */
    private val adapter = NotificationsAdapter { item, position -> showNotificationDetail(item, position) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.notifications_list)?.adapter = adapter

        view.findViewById<SwipeRefreshLayout>(R.id.notifications_swipe_to_refresh)?.setOnRefreshListener {
            refresh()
        }
        view.findViewById<TextView>(R.id.notifications_read_all)?.setOnClickListener(true) {
            viewModel.readAllEvent.postValue(null)
        }

        // A successful read all reloads the list and the count; an error is only shown.
        viewModel.readAllResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result.Success -> refresh()
                is Result.Error -> ErrorHelper(context, result.error).showError()
            }
        }

        // Read all shows only while something is unread; the badge follows the same count.
        viewModel.loadUnreadCountResult.observe(viewLifecycleOwner) { result ->
            if (result is Result.Success) {
                view.findViewById<TextView>(R.id.notifications_read_all)?.visibility =
                    if (result.data > 0) View.VISIBLE else View.GONE
                context?.sendBroadcast(
                    Intent("com.quarolor.unreadnotificationcount").putExtra("UNREAD_NOTIFICATION_KEY", result.data)
                )
            }
        }

        // Both collectors run in the view lifecycle scope, so they stop when the view is
        // destroyed; collectLatest cancels a submitData still running for an older PagingData.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.notificationList.collectLatest {
                adapter.submitData(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Only changes in the refresh state pass, so append loads leave the spinner and empty
            // text alone; while loading, nothing is done.
            adapter.loadStateFlow.distinctUntilChangedBy { it.refresh }.collectLatest {
                when (val loadState = it.refresh) {
                    is LoadState.Loading -> Unit
                    is LoadState.Error -> {
                        view.findViewById<SwipeRefreshLayout>(R.id.notifications_swipe_to_refresh)?.isRefreshing = false
                        ErrorHelper(context, loadState.error).showError()
                    }
                    is LoadState.NotLoading -> {
                        view.findViewById<SwipeRefreshLayout>(R.id.notifications_swipe_to_refresh)?.isRefreshing = false
                        // The empty text shows when a finished refresh leaves zero items.
                        view.findViewById<TextView>(R.id.notifications_list_empty)?.visibility =
                            if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                    }
                }
            }
        }

        // Asks for the unread count once per view creation, so Read all and the badge start out
        // matching the server.
        viewModel.loadUnreadCountEvent.postValue(null)
    }

    private fun refresh() {
        adapter.refresh()
        viewModel.loadUnreadCountEvent.postValue(null)
    }

    /**
     * The detail reads an unread notification on the server; the row shows it read at once.
     */
    private fun showNotificationDetail(item: NotificationEntity, position: Int) {
        // The extra is put before isRead is set below, so the detail receives the row's earlier
        // state, e.g. false for an unread row.
        startActivity(
            Intent(context, NotificationDetailActivity::class.java)
                .putExtra(ALNotificationHelper.KEY_NOTIFICATION_ID, item.notificationId)
                .putExtra("UNREAD_NOTIFICATION_KEY", item.isRead)
        )
        item.isRead = true
        // The entity is changed in place and only this row is rebound, so the bold subject and the
        // dot clear without a reload.
        adapter.notifyItemChanged(position)
    }
}
