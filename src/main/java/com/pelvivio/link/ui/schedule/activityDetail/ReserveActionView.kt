/*
 * Shows the reserve, watch, cancel and withdraw actions for one schedule item, and drives a
 * ReserveActionViewModel by posting its event LiveData and observing its result LiveData. The host
 * first attaches a lifecycle owner, which registers the observers, and then calls setData, which
 * stores the wrapper and callbacks and sets up the tip, buttons and any opening countdown. A
 * reserve tap runs a conflict check first and then reserves, and the result's status chooses
 * between reload, payment, confirmation or options screens. Cancel and withdraw go through a
 * confirmation dialog. Every error path goes through handleError, which reloads for known business
 * codes.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.pelvivio.commonmodules.biz.exception.BizException
import com.pelvivio.commonmodules.biz.exception.custom.CustomException
import com.pelvivio.commonmodules.biz.user.data.network.ICheckConflictService
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.ui.SuccessHelper
import com.pelvivio.link.common.ui.mvvmCustomView.MvvmCustomView
import com.pelvivio.link.common.ui.setViewEnabled
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import com.quarolor.schedule.biz.model.reserve.ReserveResultImplFlexReg
import com.quarolor.schedule.biz.model.reserve.ReserveResultStatus
import com.quarolor.schedule.ui.detail.IReserveActionWrapper
import com.quarolor.schedule.ui.detail.IReserveActionWrapperImplList
import com.quarolor.schedule.ui.detail.ReserveActionViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

import com.pelvivio.link.R

class ReserveActionView(context: Context, attrs: AttributeSet) :
    MvvmCustomView(context, attrs),DIAware {

    /**
     * Resolved from the closest DI container of the context; the two services below are looked up
     * on first access, which happens in init, so the container must be reachable when the view is
     * constructed.
     */
    override val di: DI by closestDI()

    private val service by instance<IScheduleService>()
    private val conflictService by instance<ICheckConflictService>()

    /**
     * Kept so the countdown can be cancelled on detach and each time updateOkButton recomputes the
     * button, leaving at most one timer ticking.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Both callbacks are lateinit and are only set by setData, so setData must run before any
     * click or result reaches reload, showLoading or hideLoading.
     */
    private lateinit var reloadListener:()->Unit
    private lateinit var showLoadingListener:(isShow:Boolean)->Unit
    private lateinit var lifecycleOwner: LifecycleOwner

    private val viewModel:ReserveActionViewModel

    init {
        View.inflate(context, R.layout.reserve_action_view, this)
        // The view model takes the injected services, so the init steps must stay after the DI
        // delegates are declared.
        viewModel = ReserveActionViewModel(service,conflictService)
        val msg = resources.getString(R.string.need_permission)
        viewModel.needPermissionMsg = msg
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops onTick from writing into a detached view and onFinish from triggering a reload
        // after the view is gone.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Each observe call below returns early when its LiveData already has an observer, so
     * attaching again does not stack duplicate handlers.
     */
    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        observeConflicts()
        observeReserve()
        observeCancel()
        observeWatch()
        observeWithdraw()
        observeAddToCalendar()
    }




    /**
     * The wrapper is stored first because the result observers read
     * viewModel.wrapper.scheduleInfo() when results arrive.
     */
    fun setData(data:IReserveActionWrapper,
                reload:()->Unit,
                showLoading:(isShow:Boolean)->Unit){
        Log.d("ReserveActionView update","update data id ${data.id()}, customer id ${data.checkConflictsInfo().customerId()}")
        viewModel.wrapper = data
        initListeners(reload,showLoading)
        initTip(data)
        initOk(data)
        initCancel(data)
        initActionButtons(data)
    }

    private fun initListeners(onReload:()->Unit,showLoading:(isShow:Boolean)->Unit){
        reloadListener = onReload
        showLoadingListener = showLoading
    }

    private fun observeAddToCalendar(){
        // Skips registration when any observer is already attached to this LiveData.
        if(viewModel.addCalendarResult.hasObservers()) return
        viewModel.addCalendarResult.observe(lifecycleOwner, Observer {
            when(it){
                is Result.Success->{
                    SuccessHelper(context,
                        context.getString(R.string.added_successfully)).show()
                }
                is Result.Error->{
                    ErrorHelper(context,it.error).showError()
                }
            }
        })
    }

    /**
     * A successful conflict check goes straight on to the reservation. A CustomException is taken
     * as an existing conflict, and the user is asked whether to reserve anyway.
     */
    private fun observeConflicts(){
        if(viewModel.checkConflictsResult.hasObservers()) return
        viewModel.checkConflictsResult.observe(lifecycleOwner, Observer {
            when(it){
                is Result.Success->{
                    // Loading stays visible here; the reserveResult observer hides it once the
                    // reservation answers.
                    viewModel.reserveEvent.postValue(null)
                }
                is Result.Error->{
                    hideLoading()
                    if(it.error is CustomException){
                        ActiveAlertDialog.show(context,
                            null,
                            context.getString(R.string.reservation_conflicts_existing),
                            false,
                            context.getString(R.string.yes),
                            {
                                // Loading is shown again because hideLoading already ran when this
                                // error arrived.
                                showLoading()
                                viewModel.reserveEvent.postValue(null)
                            },context.getString(R.string.no),null)
                    }else{
                        ErrorHelper(context,it.error).showError()
                    }
                }
            }
        })
    }

    private fun initActionButtons(data:IReserveActionWrapper){
        // Cancel replaces the reserve button when the item is reserved, or when it is waited and
        // full. For example, isWaited true with isFull false still shows the reserve button.
        if(data.isReserved() || (data.isWaited() && data.isFull())){
            findViewById<MaterialCardView?>(R.id.ok_button)?.visibility = View.GONE
            findViewById<MaterialButton?>(R.id.cancel_button)?.visibility = View.VISIBLE
        }
        else{
            findViewById<MaterialCardView?>(R.id.ok_button)?.visibility = View.VISIBLE
            findViewById<MaterialButton?>(R.id.cancel_button)?.visibility = View.GONE
        }
    }

    private fun needToPay(data: IReserveActionWrapper):Boolean{
        return data.needToPay() && data.dropInAmount() > 0
    }

    private fun initOk(data: IReserveActionWrapper) {
        updateOkButton(data)
        // A full item registers a watch instead of a reservation; otherwise the conflict check is
        // posted, and its observer continues to reserveEvent.
        findViewById<MaterialCardView>(R.id.ok_button)?.setOnClickListener(true) {
            showLoading()
            if(data.isFull()){ // 监听 可容纳数 变化
                viewModel.watch()
            }
            else{
                viewModel.checkConflictsEvent.postValue(null)
            }
        }
    }

    private fun updateOkButton(data:IReserveActionWrapper){
        // Any earlier countdown is cancelled before the text is rebuilt, so an old timer cannot
        // overwrite the new label.
        countDownTimer?.cancel()
        val restrictBookingInfo = data.restrictBookingInfo()
        val btnTxt:String
        // When booking is open, the label depends on fullness and on the wrapper type: a full item
        // gets the notify text, a list wrapper gets the short reserve text, and any other wrapper
        // gets reserve now.
        if(restrictBookingInfo.canReserveNow()){
            //can reserve
            if(data.isFull()){
                btnTxt = context.getString(R.string.notify_if_available)
            }
            else{
                btnTxt = when (data) {
                    is IReserveActionWrapperImplList -> {
                        context.getString(R.string.reserve)
                    }
                    else -> {
                        context.getString(R.string.reserve_now)
                    }
                }
            }
        }
        else{
            // set count down
            if(restrictBookingInfo.canNotReserveReason().isNullOrEmpty() && restrictBookingInfo.countDownTimestamp() != null){
                //reserve activity opening count down
                countDownReserve(restrictBookingInfo.countDownTimestamp()!!)

                // Left blank because the timer's onTick fills in the countdown text.
                btnTxt = ""
            }
            else{
                btnTxt = restrictBookingInfo.canNotReserveReason() ?: "Can't reserve"
            }
        }
        // The button is disabled whenever booking is not open, including during the countdown.
        setReserveButtonEnabled(restrictBookingInfo.canReserveNow())
        findViewById<TextView?>(R.id.reserve_with_txt)?.text = btnTxt
    }

    private fun countDownReserve(startTimeStamp:Long){

        // Uses server time, so the remaining time does not depend on the device clock. For
        // example, an opening 90000 ms after the current server time gives a 90000 ms timer that
        // ticks every second.
        var currentTimeStamp = ServerTimeManager.currentTimestamp()
        if(currentTimeStamp < startTimeStamp){
            countDownTimer = object : CountDownTimer(startTimeStamp - currentTimeStamp,1000){
                override fun onTick(millisUntilFinished: Long) {
                    val str = ReserveActionViewHelper.openFutureTextWithFinishTime(millisUntilFinished,startTimeStamp,context)
                    findViewById<TextView?>(R.id.reserve_with_txt)?.text = str
                }

                override fun onFinish() {
                    // When the timer finishes, the host reloads, which should bring back data with
                    // booking open.
                    reload()
                }
            }
            countDownTimer?.start()
        }
        else{
            // The opening time has already passed, so the host reloads at once and no timer is
            // created.
            reload()
        }

    }

    private fun setReserveButtonEnabled(enabled:Boolean){
        findViewById<MaterialCardView?>(R.id.ok_button)?.setViewEnabled(enabled)
    }

    private fun initTip(data:IReserveActionWrapper){
        val tips = data.restrictBookingInfo().tipsAboveActionButton()
        findViewById<TextView?>(R.id.tip_tv)?.text = tips
        // The tip is hidden when the text is null or empty.
        findViewById<TextView?>(R.id.tip_tv)?.isVisible = !tips.isNullOrEmpty()
    }

    private fun observeReserve(){

        if(viewModel.reserveResult.hasObservers()) return

        viewModel.reserveResult.observe(lifecycleOwner, object : Observer<Result<ReserveResult>> {
            override fun onChanged(it: Result<ReserveResult>) {
                // Loading is hidden for every result before the status is handled.
                hideLoading()

                when(it){
                    is Result.Success->{
                        val reserveResult = it.data
                        // Schedule info is attached before the result is handed to the next
                        // screen.
                        reserveResult.attachScheduleInfo(viewModel.wrapper.scheduleInfo())
                        when(reserveResult.status()){
                            // FINISHED refreshes the host and offers to add the reservation to the
                            // calendar. PAY and CONFIRM open their screens with the result.
                            ReserveResultStatus.FINISHED->{
                                reload()
                                showAddCalendar()
                            }
                            ReserveResultStatus.PAY ->{
                                OrderDetailActivity.open(requiredActivity(),
                                    reserveResult)
                            }
                            ReserveResultStatus.CONFIRM->{
                                ScheduleReserveSuccessActivity.open(
                                    requiredActivity(),
                                    reserveResult)
                            }
                            ReserveResultStatus.CHOOSE_OPTIONS->{
                                (reserveResult as? ReserveResultImplFlexReg)?.let {
                                    ReserveOptionsActivity.open(requiredActivity(),it.data)
                                }
                            }
                            else->{
                                //do nothing
                            }
                        }
                    }

                    is Result.Error->{
                        handleError(it)
                    }
                }
            }
        })
    }

    private fun initCancel(data: IReserveActionWrapper) {
        // Withdraw is the label for waited items whatever the wrapper type; otherwise a list
        // wrapper gets the short cancel text.
        val btnTxt = if (data.isWaited()) {
            R.string.withdraw
        } else {
            when (data) {
                is IReserveActionWrapperImplList -> {
                    R.string.cancel
                }
                else -> {
                    R.string.cancel_reservation
                }
            }
        }
        findViewById<MaterialButton?>(R.id.cancel_button)?.setText(btnTxt)

        // The listener keeps the data given to this setData call, so the choice between withdraw
        // and cancel follows the wrapper current at that time.
        findViewById<MaterialButton?>(R.id.cancel_button)?.setOnClickListener(true) {
            ActiveAlertDialog.show(
                context,
                null,
                context.getString(
                    if (data.isWaited()) {
                        R.string.withdraw_the_watching
                    } else {
                        R.string.cancel_the_reservation
                    }
                ),
                false,
                context.getString(R.string.yes), {
                    showLoading()
                    if (data.isWaited()) {
                        viewModel.withdraw()
                    } else {
                        viewModel.cancel()
                    }
                }, context.getString(R.string.no), null
            )
        }
    }

    private fun observeCancel(){
        if(viewModel.cancelResult.hasObservers()) return
        viewModel.cancelResult.observe(lifecycleOwner, object : Observer<Result<ReserveResult>> {
            override fun onChanged(it: Result<ReserveResult>) {
                hideLoading()

                when(it){
                    is Result.Success->{

                        // Flex-reg results are marked as a cancellation. When there is no receipt
                        // number, the cancel detail screen opens; with one, the cancel is done.
                        if(it.data is ReserveResultImplFlexReg){
                            val reserveResult = it.data
                            reserveResult.data.apply {
                                scheduleInfo = viewModel.wrapper.scheduleInfo()
                                scheduleInfo?.isCancellation = true
                            }
                            if(reserveResult.data.receiptNumber.isNullOrEmpty()){
                                CancelDetailActivity.startActivity(requiredActivity(),
                                    reserveResult.data)
                                // Returning here skips reload while the cancel detail screen takes
                                // over.
                                return
                            }
                            reload()
                        }
                        else{
                            reload()
                        }
                    }
                    is Result.Error->{
                        // A BizException reloads here, and handleError may reload a second time
                        // for the listed codes.
                        if(it.error is BizException){
                            reload()
                        }
                        handleError(it)
                    }
                }
            }
        })
    }

    private fun observeWatch(){
        if(viewModel.watchResult.hasObservers()) return

        viewModel.watchResult.observe(lifecycleOwner, object : Observer<Result<Boolean>> {
            override fun onChanged(it: Result<Boolean>) {
                hideLoading()
                when(it){
                    is Result.Success->{
                        reload()
                        // The alert has no title action and a single OK button; it only tells the
                        // user that the watch was registered.
                        ActiveAlertDialog.show(context,
                            context.getString(R.string.watch_alert_title),
                            context.getString(R.string.watch_alert_message),
                            false,
                            context.getString(R.string.ok),null,null,null)

                    }
                    is Result.Error->{
                        if(it.error is BizException){
                            reload()
                        }
                        handleError(it)
                    }
                }
            }
        })
    }

    private fun observeWithdraw(){
        if(viewModel.withdrawResult.hasObservers()) return

        viewModel.withdrawResult.observe(lifecycleOwner, object : Observer<Result<Boolean>> {
            override fun onChanged(it: Result<Boolean>) {
                hideLoading()
                when(it){
                    is Result.Success->{
                        reload()
                    }
                    is Result.Error->{
                        if(it.error is BizException){
                            reload()
                        }
                        handleError(it)
                    }
                }
            }
        })
    }

    /**
     * Business errors go through code-specific handling; any other error uses the generic
     * ErrorHelper display.
     */
    private fun handleError(result:Result.Error){
        if(result.error is BizException){
            handleBizError(result.error)
        }
        else{
            ErrorHelper(context,result.error).showError()
        }
    }

    private fun handleBizError(error: BizException){
        /**
         * 030500  Activity not found
         * 030501  Activity status is invalid, such as WITHDRAW, CLOSE.
         * 030502  No available spots.
         * 030503  The user doesn't qualify to reserve the activity.
         * 030505  This activity user already reserved
         * 030506  The user hasn't reserved the activity yet.
         * 030515  Activity reservation has closed.
         * 030516  Activity reservation is not open yet.
         */
        val errorHelper = ErrorHelper(context,error)
        // The listed codes mean the item's state on the server differs from what is shown, so the
        // host reloads before the message appears. NOT_QUALIFY shows its own message, and the
        // other listed codes show the server's error.
        when(error.result.code){
            kErrorActivityStatusInvalid,
                kErrorActivityNoAvailableSpot,
                NOT_QUALIFY,
                kErrorActivityHavenotReservedYet,
                kErrorActivityAlreadyReserved,
                kErrorActivityReservationClosed,
                kErrorActivityReservationNotStart,
                kErrorActivityNotFound->{
                    reload()
                    when(error.result.code){
                        NOT_QUALIFY->{
                            errorHelper.showErrorDialog(context.getString(R.string.not_qualified_to_reserve))
                        }
                        else->{
                            errorHelper.showError()
                        }
                    }
                }
            else->{
                // Codes not listed show the error without a reload.
                errorHelper.showError()
            }
        }
    }


    /**
     * These strings are compared with error.result.code in handleBizError.
     */
    companion object {
        const val FULL_NO_LONGER_AVAILABLE = "900002"
        const val kErrorActivityNotFound = "030500"
        const val kErrorActivityStatusInvalid = "030501"
        const val kErrorActivityNoAvailableSpot = "030502"
        const val NOT_QUALIFY = "030503"
        const val kErrorActivityAlreadyReserved = "030505"
        const val kErrorActivityHavenotReservedYet = "030506"
        const val kErrorActivityReservationClosed = "030515"
        const val kErrorActivityReservationNotStart = "030516"
    }

    /**
     * Shown after a reservation reaches FINISHED; the add button posts the calendar event, and
     * close just dismisses the dialog.
     */
    private fun showAddCalendar(){
        val addButton: String = context.getString(R.string.add_to_calendar)
        val closeButton: String = context.getString(R.string.close)

        ActiveAlertDialog.show(
            context,
            context.getString(R.string.reserved_emotional),
            null,
            false, addButton, {
                addReservationToCalendar()
            },closeButton,null
        )
    }

    fun addReservationToCalendar(){
        (context as? Activity)?.let {
            viewModel.addCalendarEvent.postValue(it)
        }
    }


    internal fun showLoading(){
        // Forwards to the callback given in setData; the host decides how loading looks.
        showLoadingListener.invoke(true)
    }
    internal fun hideLoading(){
        showLoadingListener.invoke(false)
    }

    private fun reload(){
        // Delegates to the host's reload callback given in setData.
        reloadListener.invoke()
    }

    private fun requiredActivity(): Activity {
        // Requires the view's context to be an Activity; the cast throws a ClassCastException
        // otherwise.
        return context as Activity;
    }

}
