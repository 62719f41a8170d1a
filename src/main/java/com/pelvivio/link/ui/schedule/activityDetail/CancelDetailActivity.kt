/*
 * Shows the confirmation screen for cancelling a flexible-registration reservation, built from a
 * FlexRegReserveResultEntity passed as an intent extra. onCreate checks that extra, creates an
 * OrderManager for the schedule id, fills the static views, then attaches observers and hands the
 * entity to getOrderDetail(). When order details arrive, the action card either opens a payment
 * bottom sheet or calls finishCancel with the context session id, and both success paths end in
 * handleSuccess. Back navigation goes through releaseSpot, and the screen closes only when
 * releaseSpotResult emits.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.CrossDayTimeRangeView
import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBody
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageSender
import com.quarolor.schedule.biz.model.order.OrderManager
import com.google.android.material.card.MaterialCardView
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

import timber.log.Timber

class CancelDetailActivity : AppCompatActivity(), DIAware {
    override val di by closestDI()
    private val service: IScheduleService by instance()

    companion object {
        private const val KEY_CANCEL_DETAIL_ENTITY = "cancel_detail_entity"

        // Callers must pass an entity whose scheduleInfo is non-null, otherwise onCreate closes
        // the screen at once.
        fun startActivity(activity: Activity, entity: FlexRegReserveResultEntity) {
            activity.startActivity(Intent(activity, CancelDetailActivity::class.java).apply {
                putExtra(KEY_CANCEL_DETAIL_ENTITY, entity)
            })
        }
    }

    /**
     * Assigned only after the extra passes validateParam, so the observers and onBackPressed rely
     * on onCreate having got that far.
     */
    private lateinit var orderManager: OrderManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_cancel_detail)
        // This check is what makes the two non-null assertions below hold; on failure the activity
        // finishes before any OrderManager or observer exists.
        if (!validateParam()) {
            Timber.d("param is invalid")
            finish()
            return
        }
        val param = getParam()!!
        val scheduleInfo = param.scheduleInfo!!
        // OrderManager is keyed on the schedule id, and its LiveData results drive every observer
        // set up next.
        orderManager = OrderManager(service, scheduleInfo.id, true)
        setupViews(param, scheduleInfo)
        setupObservers(param)
    }

    private fun validateParam(): Boolean {
        val param = getParam()
        // True only when the extra exists and carries a scheduleInfo; the entity's other fields
        // may still be null.
        return param?.scheduleInfo != null
    }

    private fun getParam() =
        intent?.getParcelableExtra<FlexRegReserveResultEntity>(KEY_CANCEL_DETAIL_ENTITY)

    private fun setupViews(entity: FlexRegReserveResultEntity, scheduleInfo: ScheduleInfo) {
        findViewById<IconTextView?>(R.id.back_button)?.setOnClickListener(throttleFirst = true) {
            onBackPressed()
        }
        setupScheduleInfo(scheduleInfo)
        setupUnqualifiedMessage(entity)
        setupPunchPass(entity)
    }

    private fun setupPunchPass(entity: FlexRegReserveResultEntity) {
        // showPunchPass is nullable, so only an explicit true reveals the layout, and the package
        // row also needs a non-blank name.
        if (entity.showPunchPass == true) {
            findViewById<LinearLayout>(R.id.punch_pass_layout).isVisible = true
            if (!entity.packageName.isNullOrBlank()) {
                findViewById<TextView>(R.id.punch_pass).apply {
                    isVisible = true
                    text = entity.packageName
                }
            }
        }
    }

    private fun setupUnqualifiedMessage(entity: FlexRegReserveResultEntity) {
        // A null totalDue counts as 0, which keeps the refund notice hidden; for example -12.5
        // shows it, while 0 or 30 hides it.
        val totalDue = entity.totalDue ?: 0f
        findViewById<TextView?>(R.id.unqualified_message)?.text =
            getString(R.string.refund_will_reach)
        // Only shown when the total due is negative, i.e. money goes back to the user
        findViewById<FrameLayout?>(R.id.unqualified_msg_container)?.isVisible = totalDue < 0
    }

    private fun setupObservers(entity: FlexRegReserveResultEntity) {
        with(orderManager) {
            orderDetailResult.observe(this@CancelDetailActivity, {
                // A fresh helper is built for each emission, and the click listener below is
                // replaced each time, so clicks always use the latest order state.
                val viewHelper = OrderDetailViewHelper(it, true)
                // The rest of this block still runs for an invalid order; confirming the dialog
                // goes through onBackPressed, which releases the spot before closing.
                if (viewHelper.isOrderInvalid()) {
                    ActiveAlertDialog.show(
                        this@CancelDetailActivity,
                        getString(R.string.invalid_order_error),
                        null,
                        false,
                        getString(R.string.ok),
                        {
                            onBackPressed()
                        }
                    )
                }
                findViewById<TextView?>(R.id.action_button_tv)?.let { v ->
                    v.text = getString(
                        if (viewHelper.needToPay()) {
                            R.string.check_out
                        } else {
                            R.string.submit
                        }
                    )
                }

                findViewById<MaterialCardView>(R.id.materialCardView).setOnClickListener(throttleFirst = true) {
                    if (viewHelper.needToPay()) {
                        // The sheet pays through the same orderManager, and a successful payment
                        // ends in handleSuccess just like a free cancellation.
                        val fragment = PaymentBottomSheetFragment.newInstance(entity)
                        fragment.setupPayer(orderManager)
                        fragment.setPaymentSuccessListener { receipt ->
                            Timber.d("payment for cancellation successfully! receipt number:$receipt")
                            handleSuccess()
                        }
                        fragment.show(
                            supportFragmentManager,
                            "CheckOutBottomSheetFragment"
                        )
                    } else {
                        // With a null or empty contextSessionId a click does nothing: no progress
                        // and no request.
                        entity.contextSessionId?.takeIf { contextSessionId -> contextSessionId.isNotEmpty() }
                            ?.let { contextSessionId ->
                                findViewById<ProgressBar?>(R.id.progressBar)?.showProgress(this@CancelDetailActivity)
                                orderManager.finishCancel(
                                    FinishContextSessionRequestBody(contextSessionId)
                                )
                            }
                    }
                }

                // The adapter is set only when the order has entries; otherwise the list keeps
                // whatever adapter it had.
                if (viewHelper.isOrderNotEmpty()) {
                    findViewById<RecyclerView?>(R.id.order_detail_list)?.adapter =
                        viewHelper.createListAdapter(this@CancelDetailActivity)
                }
            })

            // Any emission closes the screen, whatever its content, and this is how a back press
            // finally finishes the activity.
            releaseSpotResult.observe(this@CancelDetailActivity) {
                finish()
            }

            finishCancelResult.observe(this@CancelDetailActivity, {
                findViewById<ProgressBar?>(R.id.progressBar)?.hideProgress(this@CancelDetailActivity)
                // Progress is hidden for every result, while results that are neither Success nor
                // Error are otherwise ignored.
                when (it) {
                    is Result.Success -> handleSuccess()
                    is Result.Error -> ErrorHelper(this@CancelDetailActivity, it.error).showError()
                    else -> {}
                }
            })
            // Set last so that all three observers are already attached when orderManager answers.
            getOrderDetail().value = entity
        }
    }

    /**
     * Shared by the payment and the free cancellation paths: it shows a toast, sends the
     * reservation-updated message, then finishes.
     */
    fun handleSuccess() {
        Toast.makeText(
            this@CancelDetailActivity,
            getString(R.string.cancelled_successfully),
            Toast.LENGTH_SHORT
        ).show()
        ReservationUpdatedMessageSender.send(this)
        finish()
    }

    private fun setupScheduleInfo(scheduleInfo: ScheduleInfo) {
        findViewById<TextView?>(R.id.schedule_name_tv)?.text = scheduleInfo.activityName

        // A missing start or end time falls back to 0L.
        findViewById<CrossDayTimeRangeView>(R.id.cross_days_view).show(
            scheduleInfo.startDateTime ?: 0L,
            scheduleInfo.endDateTime ?: 0L
        )

        // Deferred with post so the text is computed and set on a later pass of the main thread's
        // queue, and the view is looked up again inside the runnable.
        findViewById<TextView?>(R.id.schedule_detail_tv)?.post {
            val detailStr = scheduleInfo.facilityAndParticipant()
            findViewById<TextView?>(R.id.schedule_detail_tv)?.text = detailStr
        }
    }

    /**
     * Replaces the default back behaviour: it shows progress and asks orderManager to release the
     * spot, and the activity stays open until releaseSpotResult emits.
     */
    override fun onBackPressed() {
        findViewById<ProgressBar?>(R.id.progressBar)?.showProgress(this)
        orderManager.releaseSpot()
    }
}
