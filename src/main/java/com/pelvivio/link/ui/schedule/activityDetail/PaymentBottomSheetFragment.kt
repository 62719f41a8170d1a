/*
 * Shows a bottom sheet that hosts a bundled HTML payment page in a WebView, injects the
 * reservation's card-entry iframe into it, and charges the reservation through an injected payer.
 * onViewCreated disables submit, pins the sheet expanded and starts loading the page. When the
 * page finishes, loadPciPage hands the iframe URL to the page script, and the page reports back
 * through the methods exposed under the "payment" bridge name. Those bridge calls arrive on a
 * WebView background thread, so each one posts its UI work to the main dispatcher. Submit runs
 * submitPCI() in the page, and onPayComplete then drives payer.pay and the success or cancel
 * listener.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.quarolor.schedule.biz.data.entity.PaymentInfoEntity
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.model.order.IPay
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI

class PaymentBottomSheetFragment : BottomSheetDialogFragment(), DIAware {
    override val di by closestDI()

    /**
     * Read lazily from the arguments set by newInstance; when absent, the title shows nothing and
     * loadPciPage evaluates an empty script.
     */
    private val reserveResult: FlexRegReserveResultEntity? by lazy {
        arguments?.getParcelable(KEY_RESERVE_RESULT)
    }
    /**
     * Invoked from onDismiss, so every dismissal, including back press or an outside touch while
     * cancelling is allowed, reports a cancel unless this was cleared first.
     */
    private var paymentCancelListener: (() -> Unit)? = null
    private var paymentSuccessListener: ((orderCode: String) -> Unit)? = null
    /**
     * Must be set through setupPayer before onPayComplete reaches payer.pay, or reading this
     * lateinit property throws.
     */
    private lateinit var payer: IPay

    companion object {
        private const val KEY_RESERVE_RESULT = "key_reserve_result"
        private const val INDEX_URL = "file:///android_asset/htmls/PCIPayment.html"
        fun newInstance(result: FlexRegReserveResultEntity): PaymentBottomSheetFragment {
            return PaymentBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_RESERVE_RESULT, result)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_payment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Submit stays disabled until onPciLoadComplete calls showRetry(false), which enables it.
        setSubmitIsEnabled(false)
        initBehavior()
        initPaymentView()
        // For example, a totalDue of 12.5 is shown as "$12.50"; a null reservation or total leaves
        // the title empty.
        view.findViewById<TextView>(R.id.payment_title)?.text = reserveResult?.totalDue?.run {
            "$" + String.format("%.2f", this)
        }.orEmpty()
        view.findViewById<IconTextView>(R.id.payment_cancel)?.setOnClickListener(true) {
            dismiss()
            paymentCancelListener?.invoke()
        }
        view.findViewById<MaterialButton>(R.id.payment_submit)?.setOnClickListener {
            // The outcome of submitPCI comes back asynchronously through onPayComplete or
            // onPayError, not through this call.
            view.findViewById<WebView>(R.id.payment_view)?.evaluateJavascript("submitPCI()", null)
        }
        view.findViewById<TextView>(R.id.payment_retry)?.setOnClickListener(true) {
            showRetry(false)
            setSubmitIsEnabled(false)
            // Clearing the cache and reloading the page fires onPageFinished again, so the iframe
            // is injected anew on each retry.
            view.findViewById<WebView>(R.id.payment_view)?.clearCache(true)
            view.findViewById<WebView>(R.id.payment_view)?.loadUrl(INDEX_URL)
            showProgress()
        }
    }

    private fun initPaymentView() {
        view?.findViewById<WebView>(R.id.payment_view)?.run {
            settings?.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Runs on every page load, including retry reloads, so the iframe script is
                // re-evaluated each time.
                override fun onPageFinished(view: WebView, url: String) {
                    loadPciPage()
                }

                override fun onReceivedHttpError(
                    view: WebView,
                    request: WebResourceRequest,
                    errorResponse: WebResourceResponse
                ) {
                    // Called for HTTP errors on any resource the page requests, not only the main
                    // page, and any of them switches to the retry panel.
                    super.onReceivedHttpError(view, request, errorResponse)
                    showRetry()
                }
            }
            // Only public methods annotated with @JavascriptInterface are callable from the page,
            // as window.payment.
            addJavascriptInterface(this@PaymentBottomSheetFragment, "payment")
            loadUrl(INDEX_URL)
            showProgress()
        }
    }

    // Keeps the sheet fully expanded: any drag snaps it back.
    private fun initBehavior() {
        val behavior = (dialog as? BottomSheetDialog)?.behavior
        behavior?.state = STATE_EXPANDED
        behavior?.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == STATE_DRAGGING) {
                    behavior.state = STATE_EXPANDED
                }
            }
        })
    }

    private fun loadPciPage() {
        // JSONObject.quote produces a quoted and escaped JavaScript string literal, so a URL such
        // as a"b is passed as "a\"b" and cannot break out of the call.
        val script = reserveResult?.iframeUrl?.let { "loadPCIiFrame(${JSONObject.quote(it)})" }.orEmpty()
        view?.findViewById<WebView>(R.id.payment_view)
            ?.evaluateJavascript(script, null)
    }

    @JavascriptInterface
    @Suppress("UNUSED_PARAMETER")
    fun onPciLoadComplete(completeResult: String?) {
        // View changes must happen on the main thread, while bridge methods run on the WebView's
        // own thread.
        GlobalScope.launch(Dispatchers.Main) {
            showRetry(false)
            showProgress(false)
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED_PARAMETER")
    fun onPciLoadFailed() {
        GlobalScope.launch(Dispatchers.Main) {
            showRetry()
            showProgress(false)
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED_PARAMETER")
    fun onHeightAdjust(heightString: String?) {
    }

    @JavascriptInterface
    @Suppress("UNUSED_PARAMETER")
    fun onPayComplete(paymentResultString: String?) {
        try {
            // Parsing happens on the bridge thread; malformed JSON throws JsonParseException and
            // is handled below before any coroutine is launched here.
            val paymentResult = Gson().fromJson(paymentResultString, PaymentInfoEntity::class.java)
            GlobalScope.launch(Dispatchers.Main) {
                // Case-insensitive substring test, so "Success" or "payment_success" both pass and
                // anything else shows an error without charging.
                if (paymentResult.result.contains("success", true).not()) {
                    ErrorHelper(requireContext(), Throwable("Invalid bind credit card result!")).showError()
                    return@launch
                }
                // showProgress also disables cancelling through enableUserInteraction, so the user
                // cannot close the sheet while pay is running.
                showProgress()
                val result = payer.pay(paymentResult.sessionId, paymentResult.saveForFutureUse)
                showProgress(false)
                when (result) {
                    is Result.Success -> {
                        // The success listener runs before dismiss, while the fragment is still
                        // attached. The sheet was paid, not cancelled, so its dismissal does not
                        // report a cancel.
                        paymentSuccessListener?.invoke(result.data)
                        paymentCancelListener = null
                        dismiss()
                    }
                    is Result.Error -> {
                        // On failure the sheet stays open with submit still enabled, so the user
                        // can submit again.
                        ErrorHelper(requireContext(), result.error).showError()
                    }
                }
            }
        } catch (e: JsonParseException) {
            GlobalScope.launch(Dispatchers.Main) {
                // Restores cancelling in case an earlier showProgress had turned it off.
                enableUserInteraction()
                ErrorHelper(requireContext(), Throwable("Invalid bind credit card result!")).showError()
            }
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED_PARAMETER")
    fun onPayError(paymentError: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            // Payment errors reuse the retry panel, which also hides the WebView and disables
            // submit.
            showRetry()
        }
    }

    /**
     * With true, the retry panel is shown, the WebView becomes invisible and submit is disabled;
     * false reverses all three and enables submit.
     */
    private fun showRetry(isShown: Boolean = true) {
        view?.findViewById<LinearLayout>(R.id.payment_retry_container)?.isVisible = isShown
        // isInvisible keeps the WebView's layout space, so the sheet does not resize when the
        // retry panel appears.
        view?.findViewById<WebView>(R.id.payment_view)?.isInvisible = isShown
        setSubmitIsEnabled(isShown.not())
    }

    private fun setSubmitIsEnabled(isEnabled: Boolean) {
        view?.findViewById<MaterialButton>(R.id.payment_submit)?.isEnabled = isEnabled
        if (isEnabled) {
            // The enabled look uses app colors and the disabled look uses fixed grays, so every
            // call repaints both background tint and text color.
            view?.findViewById<MaterialButton>(R.id.payment_submit)?.background?.run {
                setTint(resources.getColor(R.color.colorPrimary))
            }
            view?.findViewById<MaterialButton>(R.id.payment_submit)
                ?.setTextColor(resources.getColor(R.color.text_color_4))
        } else {
            view?.findViewById<MaterialButton>(R.id.payment_submit)?.background?.run {
                setTint(Color.LTGRAY)
            }
            view?.findViewById<MaterialButton>(R.id.payment_submit)?.setTextColor(Color.DKGRAY)
        }
    }

    private fun showProgress(isLoading: Boolean = true) {
        // While loading, back press, outside touches and the cancel icon are all disabled; hiding
        // progress enables them again.
        enableUserInteraction(isLoading.not())
        if (isLoading) {
            view?.findViewById<ProgressBar>(R.id.progress_bar)
                ?.showProgress(activity)
        } else {
            view?.findViewById<ProgressBar>(R.id.progress_bar)
                ?.hideProgress(activity)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Restores cancelability and hides the spinner, in case the sheet is dismissed while
        // progress is still shown.
        showProgress(false)
        // Runs for every dismissal, including the cancel button and system back, unless the
        // success path has already cleared the listener.
        paymentCancelListener?.invoke()
    }

    fun setPaymentCancelListener(listener: () -> Unit) {
        paymentCancelListener = listener
    }

    fun setPaymentSuccessListener(listener: (orderCode: String) -> Unit) {
        paymentSuccessListener = listener
    }

    fun setupPayer(aPayer: IPay) {
        payer = aPayer
    }

    private fun enableUserInteraction(enable: Boolean = true) {
        // Outside-touch cancel and back-press cancel are separate dialog flags, so both are set
        // together with the cancel icon.
        dialog?.setCanceledOnTouchOutside(enable)
        dialog?.setCancelable(enable)
        view?.findViewById<IconTextView>(R.id.payment_cancel)?.isEnabled = enable
    }
}
