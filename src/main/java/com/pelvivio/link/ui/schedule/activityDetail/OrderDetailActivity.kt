/*
 * Shows the order detail of a held reservation and lets the user either pay in a bottom sheet or
 * finish the reservation directly, while a fifteen-minute timer forces a release of the spot.
 * onCreate reads a FlexRegReserveResultEntity from the intent, builds an OrderManager from its
 * schedule id, wires the click handlers and LiveData observers, and only then starts the timer.
 * The timeout, an invalid order and a confirmed back press all go through doReleaseSpot, whose
 * observer broadcasts a reservation update and closes with RESULT_CANCELED. A successful payment
 * or finish opens ScheduleReserveSuccessActivity and closes with RESULT_OK.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.commonmodules.biz.utils.ActiveScheduler
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBody
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.ReservationUpdatedMessageSender
import com.quarolor.schedule.biz.model.order.OrderManager
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import com.quarolor.schedule.biz.model.reserve.ReserveResultImplFlexReg
import com.google.android.material.card.MaterialCardView
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

import timber.log.Timber

class OrderDetailActivity : AppCompatActivity(), DIAware {
    override val di: DI by closestDI()

    private val service: IScheduleService by instance()

    /**
     * Assigned only in onCreate after the intent extra passes validation, so every method that
     * reads it relies on onCreate having got that far.
     */
    private lateinit var orderManager: OrderManager

    // if the user doesn't finish checking out within fifteen minutes, an alert dialog is shown.
    // pressing the ok button releases the spot.
    private val timeoutScheduler by lazy {
        // The delay is ORDER_TIME_OUT, which is 900000 ms. Because the property is lazy, the
        // scheduler is created on its first access.
        ActiveScheduler(ORDER_TIME_OUT) {
            ActiveAlertDialog.show(
                context = this,
                message = this.getString(R.string.order_time_out),
                cancelable = false,
                positiveButton = this.getString(R.string.ok),
                positiveButtonBlock = { doReleaseSpot() },
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_order_detail)

        // When the extra is missing, the screen closes before orderManager is assigned and before
        // the timer is started.
        if (!validateParam()) {
            Timber.d("invalid param")
            finish()
            return
        }

        // Non-null here because validateParam has just checked the same intent extra.
        val param = getParam()!!

        // A missing scheduleInfo falls back to id 0.
        orderManager = OrderManager(service, param.scheduleInfo?.id ?: 0, false)

        setupViews(param)
        setupObservers(param)

        // Started last, so the release triggered by the timeout dialog already has its result
        // observer attached.
        timeoutScheduler.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        // If validation failed, this access creates the lazy scheduler just to stop it, since
        // start was never called.
        timeoutScheduler.stop()
    }

    private fun setupViews(detailEntity: FlexRegReserveResultEntity) {
        findViewById<TextView>(R.id.unqualified_message)?.text =
            getString(R.string.the_spot_will_be_hold_for_15_min)

        findViewById<IconTextView>(R.id.back_button)
            ?.setOnClickListener(throttleFirst = true) { onBackPressed() }

        // For example, totalDue 12.5 with a non-empty iframeUrl shows "check out". A null
        // totalDue, treated as 0, or an empty iframeUrl shows "finish".
        val shouldShowPay = (detailEntity.totalDue ?: 0f) > 0 && !detailEntity.iframeUrl.isNullOrEmpty()
        findViewById<TextView>(R.id.action_button_tv)?.text =
            getString(if (shouldShowPay) R.string.check_out else R.string.finish)
        findViewById<MaterialCardView>(R.id.materialCardView)
            .setOnClickListener(throttleFirst = true) {
                if (shouldShowPay) {
                    PaymentBottomSheetFragment.newInstance(detailEntity).apply {
                        setupPayer(orderManager)

                        // The timer stays muted while the sheet is open. Only a cancelled payment
                        // unmutes it, and a successful one closes the screen.
                        timeoutScheduler.mute()
                        setPaymentCancelListener { timeoutScheduler.unMute() }
                        setPaymentSuccessListener {
                            // The receipt number from the payment callback is written into the
                            // entity before the entity is handed to the success screen.
                            detailEntity.scheduleInfo?.receiptNumber = it
                            ScheduleReserveSuccessActivity.startActivity(this@OrderDetailActivity, detailEntity)
                            setResult(RESULT_OK)
                            finish()
                        }
                    }.show(supportFragmentManager, "CheckOutBottomSheetFragment")
                } else {
                    findViewById<ProgressBar>(R.id.progressBar)?.showProgress(this@OrderDetailActivity)
                    // Throws if contextSessionId is null. The outcome arrives through the
                    // finishReserveResult observer, which hides this progress bar.
                    orderManager.finishReserve(FinishContextSessionRequestBody(detailEntity.contextSessionId!!))
                }
            }
    }

    private fun setupObservers(detailEntity: FlexRegReserveResultEntity) {
        // observe order detail data
        orderManager.orderDetailResult.observe(this) { data ->
            val helper = OrderDetailViewHelper(data, false)
            // An invalid order never fills the list. Its dialog cannot be dismissed, and its only
            // button releases the spot.
            if (helper.isOrderInvalid()) {
                // show alert dialog
                ActiveAlertDialog.show(
                    context = this@OrderDetailActivity,
                    title = this@OrderDetailActivity.getString(R.string.invalid_order_error),
                    cancelable = false,
                    positiveButton = this@OrderDetailActivity.getString(R.string.ok),
                    positiveButtonBlock = { doReleaseSpot() },
                )
                return@observe
            }
            val listAdapter = helper.createListAdapter(this@OrderDetailActivity)

            findViewById<RecyclerView>(R.id.order_detail_list)?.adapter = listAdapter
        }

        // observe cancel order result
        orderManager.releaseSpotResult.observe(this) {
            // The emitted value is not inspected, so every emission closes the screen as
            // cancelled.
            findViewById<ProgressBar>(R.id.progressBar)?.hideProgress(this@OrderDetailActivity)

            // notify that the reservation was updated
            ReservationUpdatedMessageSender.send(this@OrderDetailActivity)

            // close this screen
            setResult(RESULT_CANCELED)
            finish()
        }
        orderManager.finishReserveResult.observe(this) {
            findViewById<ProgressBar>(R.id.progressBar)?.hideProgress(this@OrderDetailActivity)
            // On an error the screen stays open with the timer still running, so the user can
            // press the button again.
            when (it) {
                is Result.Success -> {
                    detailEntity.scheduleInfo?.receiptNumber = it.data.receiptNumber

                    ScheduleReserveSuccessActivity.startActivity(this@OrderDetailActivity, detailEntity)
                    setResult(RESULT_OK)
                    finish()
                }
                is Result.Error -> {
                    ErrorHelper(this@OrderDetailActivity, it.error).showError()
                }
            }
        }
        // load order detail info
        orderManager.getOrderDetail().value = detailEntity
    }

    /**
     * Validation is only a null check on the parcelable extra.
     */
    private fun validateParam(): Boolean {
        return getParam() != null
    }

    private fun getParam(): FlexRegReserveResultEntity? {
        return intent?.getParcelableExtra(KEY_ORDER_DETAIL_ENTITY)
    }

    /**
     * super is not called, so leaving this way always goes through the dialog. Confirming releases
     * the spot, and cancel keeps the order open.
     */
    override fun onBackPressed() {
        ActiveAlertDialog.show(
            context = this,
            message = this.getString(R.string.quit_order_detail),
            positiveButton = this.getString(R.string.give_up),
            negativeButton = this.getString(R.string.cancel),
            positiveButtonBlock = { doReleaseSpot() },
        )
    }

    /**
     * Called from the timeout dialog, the invalid-order dialog and the back-press dialog. The
     * progress bar is hidden again by the releaseSpotResult observer.
     */
    private fun doReleaseSpot() {
        findViewById<ProgressBar>(R.id.progressBar)?.showProgress(this@OrderDetailActivity)
        orderManager.releaseSpot()
    }

    companion object {
        private const val KEY_ORDER_DETAIL_ENTITY = "order_detail_entity"
        /**
         * 15 * 60 * 1000 = 900000, computed as an Int and then widened to Long.
         */
        private const val ORDER_TIME_OUT = (15 * 60 * 1000).toLong()

        /**
         * Any ReserveResult other than ReserveResultImplFlexReg is ignored and opens nothing.
         */
        fun open(activity: Activity, result: ReserveResult) {
            if (result is ReserveResultImplFlexReg) {
                startActivity(activity, result.data)
            }
        }

        fun startActivity(activity: Activity, detailEntity: FlexRegReserveResultEntity) {
            activity.startActivity(
                intent(activity, detailEntity)
            )
        }

        /**
         * The entity travels as a parcelable extra under KEY_ORDER_DETAIL_ENTITY, the same key
         * getParam reads.
         */
        fun intent(context: Context, detailEntity: FlexRegReserveResultEntity): Intent {
            return Intent(context, OrderDetailActivity::class.java)
                .putExtra(KEY_ORDER_DETAIL_ENTITY, detailEntity)
        }
    }
}
