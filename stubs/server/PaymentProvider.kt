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
    // The page iframe_url opens: the amount due. It talks to its parent page (the app's htmls/PCIPayment.html) by
    // postMessage: it tells its height, pays when asked with {type: "submit"} and posts the answer as
    // {type: "result", result, sessionId, saveForFutureUse, fraudCheckSessionId}, or {type: "error", message}.
    route("GET", "/billing/checkout", auth = false) { call ->
        val order = store.orders.firstOrNull { it.id == call.query["session"] } ?: throw ApiError(404, "404000", "No such order.")
        val html = """<!DOCTYPE html><html><body><p>Amount due: ${"$"}${"%.2f".format(order.amount)}</p><p id="status"></p>
            |<script>function tell(m){parent.postMessage(JSON.stringify(m),'*');}
            |function pay(){fetch(location.href,{method:'POST'}).then(r=>r.json()).then(a=>{
            |document.getElementById('status').textContent=a.result;a.type='result';tell(a);})
            |.catch(e=>tell({type:'error',message:String(e)}));}
            |window.addEventListener('message',e=>{var m=typeof e.data==='string'?JSON.parse(e.data):e.data;if(m.type==='submit')pay();});
            |tell({type:'height',height:document.body.scrollHeight});</script>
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
