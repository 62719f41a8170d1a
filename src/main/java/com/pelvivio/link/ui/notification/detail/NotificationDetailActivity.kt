/*
 * Shows a single notification's subject, send date and content, fetched through
 * NotificationDetailViewModel. onCreate wires the back button and two observers, then posts one
 * load event: a pair of the notification id and the unread flag, both read from the launching
 * intent. A successful load fills the three text views and an error goes to ErrorHelper. Each
 * unread count that readResult reports is broadcast to the app.
 */
package com.pelvivio.link.ui.notification.detail

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.fcm.model.ALNotificationHelper
import com.quarolor.notifactions.biz.model.data.entity.NotificationMessageEntity
import com.quarolor.notifactions.ui.NotificationDetailViewModel
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * One notification, opened from the list or from a push. An unread one is read on the server first,
 * and the unread count it answers goes to the bottom navigation's badge.
 */
class NotificationDetailActivity : AppCompatActivity(), DIAware {

    override val di by closestDI()

    /**
     * The factory is taken from the Kodein container, so the view model is built with whatever
     * dependencies the application binds there.
     */
    private val viewModel: NotificationDetailViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)

        findViewById<IconTextView>(R.id.back_button)?.setOnClickListener(true) {
            onBackPressed()
        }

        viewModel.loadResult.observe(this) { result ->
            when (result) {
                is Result.Success -> showNotification(result.data)
                is Result.Error -> ErrorHelper(this, result.error).showError()
            }
        }
        // The receiver must listen for this exact action string and read the count under
        // "UNREAD_NOTIFICATION_KEY", the same key the launching intent uses for the unread flag.
        viewModel.readResult.observe(this) { count ->
            sendBroadcast(Intent("com.quarolor.unreadnotificationcount").putExtra("UNREAD_NOTIFICATION_KEY", count))
        }

        // An intent without the id extra loads id 0, and one without the flag counts as already
        // read (false).
        viewModel.loadEvent.value = Pair(
            intent.getIntExtra(ALNotificationHelper.KEY_NOTIFICATION_ID, 0),
            intent.getBooleanExtra("UNREAD_NOTIFICATION_KEY", false)
        )
    }

    private fun showNotification(notification: NotificationMessageEntity) {
        findViewById<TextView>(R.id.notification_detail_subject)?.text = notification.subject
        // A null sendDate leaves the date view empty. A set one is formatted in the active org's
        // timezone, e.g. "Jul 1, 2026 9:15 AM".
        findViewById<TextView>(R.id.notification_detail_send_date)?.text = notification.sendDate?.let {
            DateHelper(ActiveOrg.timezoneName(this)).orgDateStringFromTimestamp(it, "MMM d, yyyy h:mm a")
        }
        // HTML content takes precedence and is rendered as compact spanned text; only when it is
        // null does the plain content show.
        findViewById<TextView>(R.id.notification_detail_content)?.text =
            notification.htmlContent?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT) } ?: notification.content
    }
}
