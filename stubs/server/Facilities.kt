// Stand-in for the app's backend (stubs/server), not the real one: facilities by center and date with capacity and
// hours, facility detail, favourite facilities and their order, equipment types, availability, recommendations,
// equipment reservations and their cancel.
package stubs.server

import java.time.LocalDate
import kotlin.math.abs

internal fun StubServer.facilityRoutes() {
    val s = store
    val slot = 30 * Store.MINUTE

    /** Who is in now: the seed's walk-ins plus the activities and equipment booked there right now. */
    fun currentIn(f: Facility): Int {
        val now = clock()
        return f.currentIn +
            s.registrations.count { r -> s.date(r.activityDateId).let { it.series.facilityId == f.id && !it.canceled && now in it.start until it.end } } +
            s.equipmentRegistrations.count { r -> s.equipment(r.equipmentId).facilityId == f.id && now in r.start until r.end }
    }

    fun facilityJson(f: Facility, date: LocalDate): Map<String, Any?> {
        val org = s.orgOf(f.centerId)
        val hours = s.facilityHours(f)
        val allDay = hours[date.dayOfWeek.value - 1] == "24h"
        val spans = s.spans(org, hours, date)
        val openHours = if (spans.isEmpty()) {
            listOf(obj("closed" to true, "start" to null, "end" to null, "open_all_day" to false, "open_times" to "Closed all day"))
        } else spans.map { (a, b) ->
            obj("closed" to false, "start" to a, "end" to b, "open_all_day" to allDay,
                "open_times" to if (allDay) "Open all day" else "${s.format(org, a, "h:mm a")} - ${s.format(org, b, "h:mm a")}")
        }
        return obj("id" to f.id, "name" to f.name, "image_url" to null,
            "current_in" to if (date == s.today(org)) currentIn(f) else 0, "capacity" to f.capacity, "open_hours" to openHours)
    }

    fun favoriteOf(c: Customer?, f: Facility) = s.favorites.firstOrNull { it.customerId == c?.id && it.facilityId == f.id }

    fun favoritesIn(c: Customer, center: Center) = s.favorites.filter {
        it.customerId == c.id && it.facilityId != null && s.facility(it.facilityId).centerId == center.id
    }.sortedBy { it.favoriteOrder }

    route("GET", "/portal/facilities/center/{id}") { call ->
        val center = call.center(call.id())
        val date = s.localDate(s.org(center.orgId), call.long("date"))
        records(s.facilities.filter { it.centerId == center.id }.map { facilityJson(it, date) })
    }

    route("GET", "/portal/facilities/center/{id}/favorites") { call ->
        val center = call.center(call.id())
        val date = s.localDate(s.org(center.orgId), call.long("date"))
        val me = call.meOrNull ?: return@route records(emptyList())
        records(favoritesIn(me, center).map { facilityJson(s.facility(it.facilityId!!), date) })
    }

    route("GET", "/portal/facilities/detail/{id}") { call ->
        val f = s.facility(call.id())
        val center = call.center(f.centerId)
        val org = s.org(center.orgId)
        val monday = s.today(org).with(java.time.DayOfWeek.MONDAY)
        obj("id" to f.id, "name" to f.name, "description" to f.description, "image_url" to null,
            "address1" to center.address1, "address2" to center.address2, "city" to center.city, "state" to center.state,
            "zip_code" to center.zipCode, "current_in" to currentIn(f), "capacity" to f.capacity,
            "favorite_id" to favoriteOf(call.meOrNull, f)?.id,
            "open_hours" to (0L..6L).map { monday.plusDays(it) }.map {
                obj("day_of_week" to it.dayOfWeek.name.lowercase().replaceFirstChar { c -> c.uppercase() },
                    "open_times" to s.hoursText(org, s.facilityHours(f), it, "Closed", "Open 24 hours"))
            })
    }

    route("GET", "/portal/favorites/center/{center_id}/facilities") { call ->
        val center = call.center(call.id("center_id"))
        val org = s.org(center.orgId)
        records(favoritesIn(call.me, center).map {
            val f = s.facility(it.facilityId!!)
            obj("id" to it.id, "facility_id" to f.id, "facility_name" to f.name,
                "available" to s.spans(org, s.facilityHours(f), s.today(org)).any { (_, end) -> end > clock() })
        })
    }

    route("POST", "/portal/favorites/facility/{id}") { call ->
        val me = call.me
        val f = s.facility(call.id()).also { call.center(it.centerId) }
        favoriteOf(me, f)?.id ?: Favorite(s.nextId(), me.id, null, f.id,
            (favoritesIn(me, s.center(f.centerId)).maxOfOrNull { it.favoriteOrder } ?: 0) + 1).also { s.favorites += it }.id
    }

    route("POST", "/portal/favorites/facilities/order") { call ->
        val me = call.me
        call.json().asJsonArray.map { it.asJsonObject }.forEach { item ->
            val favorite = s.favorites.firstOrNull { it.id == item.get("id").asInt && it.customerId == me.id && it.facilityId != null }
                ?: fail(FAVORITE_NOT_FOUND, "Favorite not found.")
            favorite.favoriteOrder = item.get("favorite_order").asInt
        }
        true
    }

    /** Free when the facility is open for the whole span, it is still to come and nobody has the equipment then. */
    fun isFree(e: Equipment, start: Long, end: Long): Boolean {
        val f = s.facility(e.facilityId)
        val org = s.orgOf(f.centerId)
        return start >= clock() && s.spans(org, s.facilityHours(f), s.localDate(org, start)).any { (a, b) -> start >= a && end <= b } &&
            s.equipmentRegistrations.none { it.equipmentId == e.id && it.start < end && start < it.end }
    }

    fun equipmentOf(center: Center, categoryId: Int) = s.equipmentCategories.firstOrNull { it.id == categoryId && it.centerId == center.id }
        ?.let { category -> s.equipment.filter { it.categoryId == category.id } } ?: fail("030404", "Equipment type not found.")

    route("GET", "/portal/categories/equipment/center/{id}") { call ->
        val center = call.center(call.id())
        val org = s.org(center.orgId)
        val date = s.localDate(org, call.long("date"))
        records(s.equipmentCategories.filter { it.centerId == center.id }.map { category ->
            val available = equipmentOf(center, category.id).any { e ->
                val f = s.facility(e.facilityId)
                s.spans(org, s.facilityHours(f), date).any { (a, b) ->
                    generateSequence(a) { it + slot }.takeWhile { it + slot <= b }.any { isFree(e, it, it + slot) }
                }
            }
            obj("id" to category.id, "name" to category.name, "available" to available)
        })
    }

    // Equipment free for the span asked, and the nearest other starts (half-hour steps, same day) when it is not.
    route("GET", "/portal/equipments/center/{center_id}/category/{category_id}") { call ->
        val center = call.center(call.id("center_id"))
        val org = s.org(center.orgId)
        val start = call.long("start")
        val length = (call.int("duration") ?: badRequest("Missing duration.")) * Store.MINUTE
        val all = equipmentOf(center, call.id("category_id"))
        fun summary(e: Equipment, from: Long) = obj("center_name" to center.name, "id" to e.id, "name" to e.name, "start" to from, "end" to from + length)
        val others = all.flatMap { e -> (1..8).flatMap { listOf(start - it * slot, start + it * slot) }.map { e to it } }
            .filter { (e, from) -> s.localDate(org, from) == s.localDate(org, start) && isFree(e, from, from + length) }
            .sortedWith(compareBy({ abs(it.second - start) }, { it.second }, { it.first.id })).take(3)
        obj("availables" to all.filter { isFree(it, start, start + length) }.map { summary(it, start) },
            "recommendations" to others.map { (e, from) -> summary(e, from) })
    }

    route("POST", "/portal/equipmentregistrations") { call ->
        val me = call.me
        val body = call.json().asJsonObject
        val e = s.equipment(body.get("equipment_id").asInt).also { call.center(s.facility(it.facilityId).centerId) }
        val start = body.get("start_time").asLong
        val end = body.get("end_time").asLong
        if (s.membershipsOf(me).isEmpty()) fail(NOT_QUALIFY, "Equipment reservations are for customers with a membership.")
        if (end <= start) badRequest("The end time must be after the start time.")
        if (start < clock()) fail(RESERVATION_CLOSED, "That time has already passed.")
        if (s.equipmentRegistrations.any { it.equipmentId == e.id && it.start < end && start < it.end }) {
            fail(NO_SPOT, "${e.name} is already reserved at that time.")
        }
        if (!isFree(e, start, end)) fail(STATUS_INVALID, "The facility is closed at that time.")
        s.equipmentRegistrations += EquipmentRegistration(s.nextId(), me.id, e.id, start, end)
        true
    }

    route("DELETE", "/portal/equipmentregistrations/{id}") { call ->
        val ids = s.family(call.me).map { it.id }
        val r = s.equipmentRegistrations.firstOrNull { it.id == call.id() && it.customerId in ids }
            ?: fail(NOT_RESERVED, "Equipment reservation not found.")
        if (r.start <= clock()) fail(RESERVATION_CLOSED, "This reservation has already started.")
        s.equipmentRegistrations -= r
        true
    }
}
