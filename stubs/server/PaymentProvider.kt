// Stand-in for the payment provider (the billing service behind an order's iframe_url), not the real one. It always
// answers unpaid: only a test may replace [PaymentProvider.answer]; nothing in stubs, no endpoint and no setting
// makes a payment go through.
package stubs.server

import java.util.UUID

class PaymentProvider {
    class Payment(val paymentSessionId: String, val contextSessionId: String, val amount: Double)

    /** Whether a payment went through: never, unless a test replaces it. */
    @Volatile
    var answer: (Payment) -> Boolean = { false }

    fun isPaid(payment: Payment) = answer(payment)
}

internal fun StubServer.paymentRoutes() {
    // The page iframe_url opens: the amount and a pay button; the answer is posted to the parent page as the JSON the
    // app's payment bridge reads (result, sessionId, saveForFutureUse, fraudCheckSessionId).
    route("GET", "/billing/checkout", auth = false) { call ->
        val order = store.orders.firstOrNull { it.id == call.query["session"] } ?: throw ApiError(404, "404000", "No such order.")
        val html = """<!DOCTYPE html><html><body><p>Amount due: ${"$"}${"%.2f".format(order.amount)}</p>
            |<button onclick="pay()">Pay</button><p id="status"></p>
            |<script>function pay(){fetch(location.href,{method:'POST'}).then(r=>r.text()).then(t=>{
            |document.getElementById('status').textContent=JSON.parse(t).result;parent.postMessage(t,'*');});}</script>
            |</body></html>""".trimMargin()
        Reply(200, "text/html; charset=utf-8", html.toByteArray())
    }

    route("POST", "/billing/checkout", auth = false, wrap = false) { call ->
        val order = store.orders.firstOrNull { it.id == call.query["session"] } ?: throw ApiError(404, "404000", "No such order.")
        val paymentSession = "pay-" + UUID.randomUUID()
        val paid = payments.isPaid(PaymentProvider.Payment(paymentSession, order.id, order.amount))
        obj("result" to if (paid) "success" else "unpaid", "sessionId" to paymentSession, "saveForFutureUse" to false,
            "fraudCheckSessionId" to "")
    }
}
