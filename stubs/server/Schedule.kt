// Stand-in for the app's backend (stubs/server), not the real one: the schedule (activities by center, category,
// customer and date, detail), reserve / cancel / waitlist, flex registration with orders and receipts, favourite
// activities, family members, completed classes, the conflict check and the customer's reservations.
package stubs.server

import java.util.UUID

internal fun StubServer.scheduleRoutes() {
    val s = store
    val minute = Store.MINUTE

    fun scheduleJson(d: ActivityDate, id: Int, group: List<Customer>): Map<String, Any?> {
        val sr = d.series
        val eligible = group.filter { s.unqualified(it, sr) == null }
        return obj("id" to id, "activity_name" to sr.name, "facility_name" to s.facility(sr.facilityId).name,
            "start_date_time" to d.start, "end_date_time" to d.end, "available_spots" to s.availableSpots(d),
            "reserved" to group.any { s.registration(d, it.id) != null }, "waitlisted" to group.any { s.isWaitlisted(d, it.id) },
            "unqualified_message" to if (group.isNotEmpty() && eligible.isEmpty()) s.unqualified(group.first(), sr) else null,
            "starting_price_per_day" to sr.flexFee?.takeIf { sr.type == Store.FLEX_REG }, "activity_date_id" to d.id,
            "activity_type" to sr.type, "available" to !d.canceled, "need_to_pay" to eligible.any { s.needToPay(it, sr) },
            "drop_in_fee_amount" to sr.dropInFee, "can_reserve_now" to s.canReserveNow(d),
            "cannot_reserve_reason" to s.cannotReserveReason(d), "corner_tag_message" to s.cornerTag(d))
    }

    fun memberJson(c: Customer, d: ActivityDate?): Map<String, Any?> {
        val opens = d?.let { s.opensAt(it) }?.takeIf { it > clock() }
        return obj("id" to c.id, "first_name" to c.firstName, "last_name" to c.lastName,
            "reserved" to (d != null && s.registration(d, c.id) != null), "waitlisted" to (d != null && s.isWaitlisted(d, c.id)),
            "need_to_pay" to (d != null && s.needToPay(c, d.series)), "can_reserve_now" to (d != null && s.canReserveNow(d)),
            "cannot_reserve_reason" to d?.let { s.cannotReserveReason(it) },
            "tip_message" to opens?.let { s.cannotReserveReason(d) }, "count_down_date_time" to opens)
    }

    fun fee(name: String, amount: Double) = obj("charge_name" to name, "amount" to amount, "percentage" to null,
        "activation_date" to null, "expiration_date" to null, "prefill_condition" to null, "discountable" to false)

    route("GET", "/portal/v2/activitydates") { call ->
        val center = call.center(call.int("centerId") ?: badRequest("Missing centerId."))
        val org = s.org(center.orgId)
        val day = s.localDate(org, call.long("date"))
        val categoryId = call.int("categoryId")
        val group = call.viewers(call.int("customerId"))
        records(s.dates.filter {
            it.series.centerId == center.id && s.localDate(org, it.start) == day && (categoryId == null || it.series.categoryId == categoryId)
        }.sortedBy { it.start }.map { scheduleJson(it, it.id, group) })
    }

    route("GET", "/portal/v2/activitydates/{id}") { call ->
        val d = call.date(call.id())
        val sr = d.series
        val me = call.meOrNull
        val family = me?.let { s.family(it) }.orEmpty()
        val group = call.viewers(call.int("customerId"))
        val target = group.firstOrNull()
        val unqualified = target?.let { s.unqualified(it, sr) }
        obj("id" to d.id, "activity_name" to sr.name, "available_spots" to s.availableSpots(d),
            "center_name" to s.center(sr.centerId).name, "facility_name" to s.facility(sr.facilityId).name,
            "end_date_time" to d.end, "facility_id" to sr.facilityId,
            "favorite_id" to me?.let { s.favorites.firstOrNull { f -> f.customerId == it.id && f.activityDateId == d.id }?.id },
            "activity_type" to sr.type, "image_url" to null, "reserved" to group.any { s.registration(d, it.id) != null },
            "unqualified_message" to unqualified, "start_date_time" to d.start,
            "waitlisted" to group.any { s.isWaitlisted(d, it.id) }, "activity_desc" to sr.description,
            "eligible_members" to family.filter { s.unqualified(it, sr) == null }.map { memberJson(it, d) },
            "unqualified_messages" to listOfNotNull(unqualified),
            "eligible_messages" to family.mapNotNull { c -> s.unqualified(c, sr)?.let { "${c.firstName}: $it" } },
            "need_to_pay" to (target != null && s.needToPay(target, sr)), "drop_in_fee_amount" to sr.dropInFee,
            "starting_price_per_day" to sr.flexFee?.takeIf { sr.type == Store.FLEX_REG },
            "fees" to listOfNotNull(sr.dropInFee?.let { fee("Drop-in fee", it) },
                sr.flexFee?.takeIf { sr.type == Store.FLEX_REG }?.let { fee("Daily fee", it) }),
            "can_reserve_now" to s.canReserveNow(d), "cannot_reserve_reason" to s.cannotReserveReason(d))
    }

    route("GET", "/portal/customers/familymembers") { call ->
        records(s.family(call.me).drop(1).map { memberJson(it, null) })
    }

    // Favourite activities: the row id is the favourite's id, activity_date_id the date's.
    route("GET", "/portal/favorites/activities") { call ->
        val me = call.me
        records(s.favorites.filter { it.customerId == me.id && it.activityDateId != null }
            .map { s.date(it.activityDateId!!) to it }.sortedBy { it.first.start }
            .map { (d, f) -> scheduleJson(d, f.id, listOf(me)) })
    }

    route("POST", "/portal/favorites/activitydate/{id}") { call ->
        val me = call.me
        val d = call.date(call.id())
        s.favorites.firstOrNull { it.customerId == me.id && it.activityDateId == d.id }?.id
            ?: Favorite(s.nextId(), me.id, d.id, null, 0).also { s.favorites += it }.id
    }

    // Deletes favourite activities and facilities alike, by favourite id.
    route("DELETE", "/portal/favorites") { call ->
        val me = call.me
        val ids = call.json().asJsonArray.map { it.asInt }.toSet()
        val mine = s.favorites.filter { it.customerId == me.id && it.id in ids }
        if (mine.size != ids.size) fail(FAVORITE_NOT_FOUND, "Favorite not found.")
        s.favorites.removeAll(mine)
        true
    }

    fun dateAndCustomer(call: Call) = call.date(call.id()) to call.familyMember(call.id("customer_id"))

    fun checkReservable(d: ActivityDate, c: Customer) {
        if (d.canceled) fail(STATUS_INVALID, "This activity has been cancelled.")
        if (clock() >= d.start) fail(RESERVATION_CLOSED, "Reservations for this activity are closed.")
        if (clock() < s.opensAt(d)) fail(RESERVATION_NOT_STARTED, s.cannotReserveReason(d)!!)
        s.unqualified(c, d.series)?.let { fail(NOT_QUALIFY, "${c.firstName}: $it") }
        if (s.registration(d, c.id) != null) fail(ALREADY_RESERVED, "${c.firstName} has already reserved this activity.")
    }

    fun checkSpot(d: ActivityDate) {
        if ((s.availableSpots(d) ?: 1) == 0) fail(NO_SPOT, "There are no spots left.")
    }

    fun checkType(d: ActivityDate, flex: Boolean) {
        if ((d.series.type == Store.FLEX_REG) != flex) {
            fail(STATUS_INVALID, if (flex) "This activity does not take flex registration." else "This activity takes flex registration.")
        }
    }

    fun reserved(d: ActivityDate, c: Customer, paid: Double, passId: Int?, membershipId: Int?): Registration {
        val r = Registration(s.nextId(), c.id, d.id, paid, passId, membershipId)
        s.registrations += r
        s.waitlists[d.id]?.remove(c.id)
        return r
    }

    route("POST", "/portal/activitydates/{id}/customer/{customer_id}/reserve") { call ->
        val (d, c) = dateAndCustomer(call)
        checkType(d, false)
        checkReservable(d, c)
        checkSpot(d)
        val r = reserved(d, c, 0.0, null, null)
        obj("id" to d.id, "activity_id" to d.series.id, "reservation_id" to r.id)
    }

    route("DELETE", "/portal/activitydates/{id}/customer/{customer_id}/reserve") { call ->
        val (d, c) = dateAndCustomer(call)
        checkType(d, false)
        val r = s.registration(d, c.id) ?: fail(NOT_RESERVED, "${c.firstName} has not reserved this activity.")
        if (clock() >= d.start) fail(RESERVATION_CLOSED, "This activity has already started.")
        s.registrations -= r
        s.spotFreed(d, c.id)
        null
    }

    route("POST", "/portal/activitydates/{id}/customer/{customer_id}/waitlist") { call ->
        val (d, c) = dateAndCustomer(call)
        checkReservable(d, c)
        if ((s.availableSpots(d) ?: 1) > 0) fail(STATUS_INVALID, "There are spots left; reserve one instead.")
        s.waitlists.getOrPut(d.id) { mutableSetOf() }.add(c.id)
        true
    }

    route("DELETE", "/portal/activitydates/{id}/customer/{customer_id}/waitlist") { call ->
        val (d, c) = dateAndCustomer(call)
        if (s.waitlists[d.id]?.remove(c.id) != true) fail(NOT_RESERVED, "${c.firstName} is not on the waitlist.")
        true
    }

    // Flex registration. An answer with a receipt is done; with packages the customer chooses one; otherwise it is
    // an order that holds the spot for 15 minutes, paid through the payment provider's page at iframe_url.
    fun flexJson(charges: List<Pair<String, Double>> = emptyList(), subTotal: Double = 0.0, taxes: Double = 0.0,
                 refund: Double = 0.0, order: OrderSession? = null, receipt: String? = null,
                 packages: List<Map<String, Any?>> = emptyList(), total: Double = order?.amount ?: 0.0,
                 packageName: String? = null, undoPunch: Boolean = false) = obj(
        "charges" to charges.map { obj("charge_name" to it.first, "charge_amount" to it.second) },
        "taxes" to taxes, "sub_total" to subTotal, "convenience_fee" to 0.0, "convenience_discount" to 0.0,
        "payment_plan_amount" to 0.0, "refund_amount" to refund, "total_due" to total,
        "iframe_url" to order?.takeIf { !it.cancellation && it.amount > 0 }?.let { "http://127.0.0.1:$port/billing/checkout?session=${it.id}" },
        "receipt_number" to receipt, "context_session_id" to order?.id, "packages" to packages,
        "extra_transaction_needed" to false, "package_name" to packageName, "undo_punch" to undoPunch)

    fun newOrder(d: ActivityDate, c: Customer, cancellation: Boolean, amount: Double, registrationId: Int?): OrderSession {
        s.orders.removeAll { it.activityDateId == d.id && it.customerId == c.id && it.cancellation == cancellation }
        return OrderSession(UUID.randomUUID().toString(), cancellation, d.id, c.id, amount, clock() + 15 * minute, registrationId)
            .also { s.orders += it }
    }

    fun startFlex(call: Call): Pair<ActivityDate, Customer> {
        val (d, c) = dateAndCustomer(call)
        checkType(d, true)
        s.orders.removeAll { !it.cancellation && it.activityDateId == d.id && it.customerId == c.id }
        checkReservable(d, c)
        checkSpot(d)
        return d to c
    }

    fun payOrFree(d: ActivityDate, c: Customer, packages: List<Map<String, Any?>> = emptyList()): Map<String, Any?> {
        val (sub, tax) = s.flexPrice(d.series)
        val charges = listOf("Daily fee" to sub)
        return when {
            packages.isNotEmpty() -> flexJson(charges, sub, tax, packages = packages, total = sub + tax)
            sub + tax <= 0 -> flexJson(receipt = s.receiptNumber().also { reserved(d, c, 0.0, null, null) })
            else -> flexJson(charges, sub, tax, order = newOrder(d, c, false, Store.round2(sub + tax), null))
        }
    }

    route("POST", "/portal/activitydates/{id}/customer/{customer_id}/tryreserve") { call ->
        val (d, c) = startFlex(call)
        payOrFree(d, c, s.packagesFor(c, d.series))
    }

    route("POST", "/portal/v2/activitydates/{id}/customer/{customer_id}/reserve") { call ->
        val (d, c) = startFlex(call)
        val passId = call.int("pass_id")
        val membershipId = call.int("membership_id")
        // A membership comes with its ids both sent; it books without a punch and its use is not limited.
        when {
            membershipId != null -> {
                val m = s.membershipsOf(c).firstOrNull { it.id == membershipId && it.coversFlexReg }
                    ?: fail(NOT_QUALIFY, "This membership does not include this activity.")
                reserved(d, c, 0.0, null, m.id)
                flexJson(receipt = s.receiptNumber(), packageName = m.name)
            }
            passId != null -> {
                val pass = s.passesOf(c).firstOrNull { it.id == passId && it.used < it.totalUses }
                    ?: fail(NOT_QUALIFY, "This pass cannot be used for this activity.")
                pass.used++
                reserved(d, c, 0.0, pass.id, null)
                flexJson(receipt = s.receiptNumber(), packageName = pass.name)
            }
            else -> payOrFree(d, c)
        }
    }

    // Cancelling a flex registration opens a cancellation order: what was paid comes back, a punch goes back on its pass.
    route("DELETE", "/portal/v2/activitydates/{id}/customer/{customer_id}/reserve") { call ->
        val (d, c) = dateAndCustomer(call)
        checkType(d, true)
        val r = s.registration(d, c.id) ?: fail(NOT_RESERVED, "${c.firstName} has not reserved this activity.")
        if (clock() >= d.start) fail(RESERVATION_CLOSED, "This activity has already started.")
        val refund = 0.0 - r.paid
        val order = newOrder(d, c, true, refund, r.id)
        val pass = s.passes.firstOrNull { it.id == r.passId }
        flexJson(subTotal = refund, refund = refund, order = order,
            packageName = pass?.name ?: s.memberships.firstOrNull { it.id == r.membershipId }?.name, undoPunch = pass != null)
    }

    fun finish(call: Call, cancellation: Boolean): Map<String, Any?> {
        val (d, c) = dateAndCustomer(call)
        val body = call.json().asJsonObject
        val id = body.get("context_session_id")?.asString
        val order = s.orders.firstOrNull {
            it.id == id && it.cancellation == cancellation && it.activityDateId == d.id && it.customerId == c.id && it.expiresAt > clock()
        } ?: fail(ORDER_INVALID, "This order is no longer valid. Please start again.")
        if (order.amount > 0) {
            val paymentSession = body.get("payment_session_id")?.asString ?: fail(PAYMENT_REQUIRED, "This order needs a payment.")
            if (!payments.isPaid(PaymentProvider.Payment(paymentSession, order.id, order.amount))) {
                fail(PAYMENT_REQUIRED, "The payment was not completed.")
            }
        }
        s.orders -= order
        if (cancellation) {
            val r = s.registrations.first { it.id == order.registrationId }
            s.registrations -= r
            s.passes.firstOrNull { it.id == r.passId }?.let { it.used-- }
            s.spotFreed(d, c.id)
        } else {
            reserved(d, c, order.amount, null, null)
        }
        return obj("receipt_number" to s.receiptNumber())
    }

    route("POST", "/portal/activitydates/{id}/customer/{customer_id}/finishenrollment") { finish(it, false) }
    route("POST", "/portal/activitydates/{id}/customer/{customer_id}/finishcancellation") { finish(it, true) }

    // Gives up an order: an enrolment's held spot comes back; a cancellation leaves the reservation as it was.
    route("DELETE", "/portal/activitydates/{id}/reserve/spot") { call ->
        val d = call.date(call.id())
        val family = s.family(call.me).map { it.id }
        val order = s.orders.firstOrNull {
            it.id == call.query["context_session_id"] && it.activityDateId == d.id && it.customerId in family
        } ?: fail(ORDER_INVALID, "This order is no longer valid.")
        s.orders -= order
        if (!order.cancellation) s.spotFreed(d, order.customerId)
        obj()
    }

    route("GET", "/portal/v2/activityregistrations/completed") { call ->
        val me = call.me
        val customerId = call.int("customerId") ?: 0
        val people = if (customerId == 0) s.family(me) else listOf(call.familyMember(customerId))
        val rows = s.completed(people.map { it.id }).map { s.date(it.activityDateId) to it }.sortedByDescending { it.first.start }
            .map { (d, r) ->
                obj("id" to r.id, "activity_id" to d.series.id, "start_time" to d.start, "end_time" to d.end,
                    "activity_name" to d.series.name, "facility_name" to s.facility(d.series.facilityId).name,
                    "customer_id" to r.customerId, "customer_name" to s.customer(r.customerId).fullName)
            }
        page(rows, call.int("current") ?: 1, call.int("size") ?: 20)
    }

    // The family for the completed-classes filter: the member first, and nobody when there is no family.
    route("GET", "/portal/activityregistrations/completed/familymembers") { call ->
        val family = s.family(call.me)
        records(if (family.size > 1) family.map { memberJson(it, null) } else emptyList())
    }

    // True when the span overlaps one of the customer's own bookings: activities, equipment or a held spot.
    route("GET", "/portal/openblocks/overlap/check") { call ->
        val c = call.familyMember(call.int("customerId") ?: badRequest("Missing customerId."))
        val start = call.long("start")
        val end = call.long("end")
        fun overlaps(a: Long, b: Long) = a < end && start < b
        s.registrations.any { r -> r.customerId == c.id && s.date(r.activityDateId).let { !it.canceled && overlaps(it.start, it.end) } } ||
            s.equipmentRegistrations.any { it.customerId == c.id && overlaps(it.start, it.end) } ||
            s.orders.any { o -> !o.cancellation && o.customerId == c.id && o.expiresAt > clock() && s.date(o.activityDateId).let { overlaps(it.start, it.end) } }
    }

    // The family's coming reservations (activities and equipment), one list per day.
    route("GET", "/portal/registrations") { call ->
        val me = call.meOrNull ?: return@route records(emptyList())
        val ids = s.family(me).map { it.id }
        val activities = s.registrations.filter { it.customerId in ids && !it.removed }.map { s.date(it.activityDateId) to it }
            .filter { it.first.end > clock() }.map { (d, r) ->
                val center = s.center(d.series.centerId)
                d.start to obj("id" to r.id, "customer_id" to r.customerId, "start_time" to d.start, "end_time" to d.end,
                    "item_type" to 0, "activity_date_id" to d.id, "activity_id" to d.series.id, "facility_id" to d.series.facilityId,
                    "activity_name" to d.series.name, "facility_name" to s.facility(d.series.facilityId).name,
                    "canceled" to d.canceled, "center_id" to center.id, "equipment_id" to null,
                    "customer_name" to s.customer(r.customerId).fullName, "equipment_name" to null,
                    "activity_type" to d.series.type, "qr_code" to "ALK-R${r.id}", "center_name" to center.name)
            }
        val equipment = s.equipmentRegistrations.filter { it.customerId in ids && it.end > clock() }.map { r ->
            val e = s.equipment(r.equipmentId)
            val f = s.facility(e.facilityId)
            val center = s.center(f.centerId)
            r.start to obj("id" to r.id, "customer_id" to r.customerId, "start_time" to r.start, "end_time" to r.end,
                "item_type" to 2, "activity_date_id" to null, "activity_id" to null, "facility_id" to f.id,
                "activity_name" to null, "facility_name" to f.name, "canceled" to false, "center_id" to center.id,
                "equipment_id" to e.id, "customer_name" to s.customer(r.customerId).fullName, "equipment_name" to e.name,
                "activity_type" to null, "qr_code" to "ALK-E${r.id}", "center_name" to center.name)
        }
        records((activities + equipment).sortedBy { it.first }.groupBy { s.localDate(call.org, it.first) }
            .values.map { day -> day.map { it.second } })
    }

    // Removes a reservation of a cancelled activity from the list.
    route("DELETE", "/portal/activityregistrations/{id}") { call ->
        val ids = s.family(call.me).map { it.id }
        val r = s.registrations.firstOrNull { it.id == call.id() && it.customerId in ids } ?: fail(NOT_RESERVED, "Reservation not found.")
        if (!s.date(r.activityDateId).canceled) fail(STATUS_INVALID, "Only reservations of cancelled activities can be removed.")
        r.removed = true
        true
    }
}
