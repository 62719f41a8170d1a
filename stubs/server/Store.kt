// Stand-in for the app's backend (stubs/server), not the real one: its data, loaded from seed.json and changed by
// requests, with the rules the endpoints share (time zones, opening hours, eligibility, spots, families).
package stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class Org(val id: Int, val name: String, val customizedName: String?, val code: String, val logoUrl: String?,
          val country: String, val timeZone: String, val isCa: Boolean, val furthestDateCanBeReserved: Int,
          val taxRate: Double)

class Category(val id: Int, val orgId: Int, val name: String)

class Center(val id: Int, val orgId: Int, val name: String, val description: String?, val address1: String?,
             val address2: String?, val city: String?, val state: String?, val zipCode: String?, val phone1: String?,
             val phone2: String?, val latitude: Double?, val longitude: Double?, val webSite: String?,
             val hours: List<String>)

class Facility(val id: Int, val centerId: Int, val name: String, val description: String?, val capacity: Int?,
               val currentIn: Int, val hours: List<String>?)

class Customer(val id: Int, val orgId: Int, val familyId: Int?, val loginName: String, val password: String,
               val email: String, val firstName: String, val lastName: String, val birthDate: String,
               val memberSince: String?, val enabled: Boolean) {
    val fullName get() = "$firstName $lastName"
}

class Membership(val id: Int, val customerId: Int, val packageId: Int, val name: String, val passNo: String,
                 val coversFlexReg: Boolean)

class Pass(val id: Int, val customerId: Int, val packageId: Int, val name: String, val passNumber: String,
           val totalUses: Int, var used: Int)

class Series(val id: Int, val centerId: Int, val facilityId: Int, val categoryId: Int, val name: String,
             val description: String?, val type: Int, val capacity: Int?, val taken: Int, val dropInFee: Double?,
             val flexFee: Double?, val minAge: Int?, val maxAge: Int?, val membersOnly: Boolean,
             val opensHoursBefore: Int?, val start: String, val minutes: Int, val days: List<Int>,
             val canceledDays: List<Int>)

class Registration(val id: Int, val customerId: Int, val activityDateId: Int, val paid: Double, val passId: Int?,
                   val membershipId: Int?, var removed: Boolean = false)

class Favorite(val id: Int, val customerId: Int, val activityDateId: Int?, val facilityId: Int?, var favoriteOrder: Int)

class EquipmentCategory(val id: Int, val centerId: Int, val name: String)

class Equipment(val id: Int, val categoryId: Int, val facilityId: Int, val name: String)

class EquipmentSeed(val id: Int, val customerId: Int, val equipmentId: Int, val day: Int, val start: String,
                    val minutes: Int)

class NotificationSeed(val id: Int, val customerId: Int, val subject: String, val content: String,
                       val htmlContent: String?, val day: Int, val time: String, val activityDateId: Int,
                       val isRead: Boolean)

class Place(val name: String, val latitude: Double, val longitude: Double)

class VersionRule(val ruleId: Int, var latestVersion: String, var minVersion: String, val title: String,
                  val message: String)

class Seed(val orgs: List<Org>, val categories: List<Category>, val centers: List<Center>,
           val facilities: List<Facility>, val customers: List<Customer>, val memberships: List<Membership>,
           val passes: List<Pass>, val activities: List<Series>, val registrations: List<Registration>,
           val favorites: List<Favorite>, val equipmentCategories: List<EquipmentCategory>,
           val equipment: List<Equipment>, val equipmentRegistrations: List<EquipmentSeed>,
           val notifications: List<NotificationSeed>, val places: List<Place>, val version: VersionRule)

/** One date of an activity series; the schedule lists these. */
class ActivityDate(val id: Int, val series: Series, val start: Long, val end: Long, val canceled: Boolean)

class EquipmentRegistration(val id: Int, val customerId: Int, val equipmentId: Int, val start: Long, val end: Long)

class Notification(val id: Int, val customerId: Int, val subject: String, val content: String,
                   val htmlContent: String?, val sendDate: Long, val activityDateId: Int, var isRead: Boolean)

/** A signed-in session: customerId 0 is a guest. */
class Session(var accessToken: String, val refreshToken: String, val orgId: Int, val customerId: Int,
              val guest: Boolean, var expiresAt: Long)

/** A flex-registration order in progress: an enrolment holds a spot until it is finished, released or expires. */
class OrderSession(val id: String, val cancellation: Boolean, val activityDateId: Int, val customerId: Int,
                   val amount: Double, val expiresAt: Long, val registrationId: Int?)

class PushRegistration(val appName: String, val appVersion: String?, val ausId: String?, val registrationId: String)

class ApiError(val status: Int, val code: String, override val message: String) : Exception(message)

fun fail(code: String, message: String): Nothing = throw ApiError(200, code, message)

const val NOT_FOUND = "030500"
const val STATUS_INVALID = "030501"
const val NO_SPOT = "030502"
const val NOT_QUALIFY = "030503"
const val ALREADY_RESERVED = "030505"
const val NOT_RESERVED = "030506"
const val RESERVATION_CLOSED = "030515"
const val RESERVATION_NOT_STARTED = "030516"
const val ORDER_INVALID = "030520"
const val PAYMENT_REQUIRED = "030530"
const val NOT_FAMILY = "030403"
const val MEMBERS_ONLY = "030401"
const val FAVORITE_NOT_FOUND = "030600"

class Store(seedFile: File, val clock: () -> Long) {
    private val seed: Seed = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        .fromJson(seedFile.readText(), Seed::class.java)
    private var lastId = 100000

    val orgs = seed.orgs
    val categories = seed.categories
    val centers = seed.centers
    val facilities = seed.facilities
    val customers = seed.customers
    val memberships = seed.memberships
    val passes = seed.passes
    val series = seed.activities
    val equipmentCategories = seed.equipmentCategories
    val equipment = seed.equipment
    val places = seed.places
    val version = seed.version
    val registrations = seed.registrations.toMutableList()
    val favorites = seed.favorites.toMutableList()
    val dates: List<ActivityDate> = series.flatMap { s ->
        val org = orgOf(s.centerId)
        s.days.map { day ->
            val start = at(org, today(org).plusDays(day.toLong()), s.start)
            ActivityDate(s.id * 100 + day + 10, s, start, start + s.minutes * MINUTE, day in s.canceledDays)
        }
    }
    val equipmentRegistrations = seed.equipmentRegistrations.map {
        val org = orgOf(facility(equipment(it.equipmentId).facilityId).centerId)
        val start = at(org, today(org).plusDays(it.day.toLong()), it.start)
        EquipmentRegistration(it.id, it.customerId, it.equipmentId, start, start + it.minutes * MINUTE)
    }.toMutableList()
    val notifications = seed.notifications.map {
        val org = org(customer(it.customerId).orgId)
        Notification(it.id, it.customerId, it.subject, it.content, it.htmlContent,
            at(org, today(org).plusDays(it.day.toLong()), it.time), it.activityDateId, it.isRead)
    }.toMutableList()
    val waitlists = mutableMapOf<Int, MutableSet<Int>>()
    val sessions = mutableListOf<Session>()
    val orders = mutableListOf<OrderSession>()
    val pushRegistrations = mutableListOf<PushRegistration>()
    /** Mail the stand-in would have sent (password resets, login name reminders), newest last. */
    val outbox = mutableListOf<String>()

    fun nextId() = ++lastId

    // Lookups; an unknown id is a business error, as the real backend reports it.
    fun org(id: Int) = orgs.firstOrNull { it.id == id } ?: fail("030404", "Organization not found.")
    fun center(id: Int) = centers.firstOrNull { it.id == id } ?: fail("030404", "Center not found.")
    fun facility(id: Int) = facilities.firstOrNull { it.id == id } ?: fail("030404", "Facility not found.")
    fun customer(id: Int) = customers.firstOrNull { it.id == id } ?: fail("030404", "Customer not found.")
    fun equipment(id: Int) = equipment.firstOrNull { it.id == id } ?: fail("030404", "Equipment not found.")
    fun date(id: Int) = dates.firstOrNull { it.id == id } ?: fail(NOT_FOUND, "Activity not found.")
    fun orgOf(centerId: Int) = org(center(centerId).orgId)
    fun orgOf(d: ActivityDate) = orgOf(d.series.centerId)

    // Time, in the organisation's time zone.
    fun zone(org: Org): ZoneId = ZoneId.of(org.timeZone)
    fun today(org: Org): LocalDate = localDate(org, clock())
    fun localDate(org: Org, ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(zone(org)).toLocalDate()
    fun at(org: Org, date: LocalDate, time: String): Long =
        if (time == "24:00") at(org, date.plusDays(1), "00:00")
        else date.atTime(LocalTime.parse(time)).atZone(zone(org)).toInstant().toEpochMilli()
    fun format(org: Org, ms: Long, pattern: String): String =
        DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochMilli(ms).atZone(zone(org)))

    /** Opening spans on a date from a week of hours (Monday first): "closed", "24h" or "06:00-12:00,16:00-21:00". */
    fun spans(org: Org, hours: List<String>, date: LocalDate): List<Pair<Long, Long>> {
        val text = hours[date.dayOfWeek.value - 1]
        if (text == "closed") return emptyList()
        if (text == "24h") return listOf(at(org, date, "00:00") to at(org, date, "24:00"))
        return text.split(",").map { at(org, date, it.substringBefore("-")) to at(org, date, it.substringAfter("-")) }
    }

    fun hoursText(org: Org, hours: List<String>, date: LocalDate, closed: String, allDay: String): String {
        val text = hours[date.dayOfWeek.value - 1]
        return when (text) {
            "closed" -> closed
            "24h" -> allDay
            else -> spans(org, hours, date).joinToString(",") { (s, e) -> "${format(org, s, "h:mm a")} - ${format(org, e, "h:mm a")}" }
        }
    }

    fun facilityHours(f: Facility) = f.hours ?: center(f.centerId).hours

    // People.
    fun family(c: Customer): List<Customer> =
        if (c.familyId == null) listOf(c) else listOf(c) + customers.filter { it.familyId == c.familyId && it.id != c.id }
    fun age(c: Customer, org: Org) = Period.between(LocalDate.parse(c.birthDate), today(org)).years
    fun membershipsOf(c: Customer) = memberships.filter { it.customerId == c.id }
    fun passesOf(c: Customer) = passes.filter { it.customerId == c.id }

    // Activities.
    fun activeOrders(d: ActivityDate) = orders.filter { !it.cancellation && it.activityDateId == d.id && it.expiresAt > clock() }
    fun registrationsOf(d: ActivityDate) = registrations.filter { it.activityDateId == d.id }
    fun registration(d: ActivityDate, customerId: Int) = registrations.firstOrNull { it.activityDateId == d.id && it.customerId == customerId }
    fun availableSpots(d: ActivityDate): Int? =
        d.series.capacity?.let { maxOf(0, it - d.series.taken - registrationsOf(d).size - activeOrders(d).size) }
    fun completed(customerIds: List<Int>) = registrations.filter {
        val d = date(it.activityDateId)
        it.customerId in customerIds && !d.canceled && d.end <= clock()
    }
    fun isWaitlisted(d: ActivityDate, customerId: Int) = waitlists[d.id]?.contains(customerId) == true

    /** When reservations open: the series' own window, and no further ahead than the organisation allows. */
    fun opensAt(d: ActivityDate): Long {
        val org = orgOf(d)
        val byOrg = at(org, localDate(org, d.start).minusDays(org.furthestDateCanBeReserved.toLong()), "00:00")
        return maxOf(byOrg, d.series.opensHoursBefore?.let { d.start - it * HOUR } ?: Long.MIN_VALUE)
    }

    fun canReserveNow(d: ActivityDate) = !d.canceled && clock() >= opensAt(d) && clock() < d.start

    fun cannotReserveReason(d: ActivityDate): String? = when {
        d.canceled -> "This activity has been cancelled."
        clock() >= d.start -> "Reservations for this activity are closed."
        clock() < opensAt(d) -> "Reservations open ${format(orgOf(d), opensAt(d), "EEE, MMM d 'at' h:mm a")}."
        else -> null
    }

    fun cornerTag(d: ActivityDate): String? = when {
        d.canceled -> "Cancelled"
        clock() >= d.start -> "Closed"
        clock() < opensAt(d) -> "Opens ${format(orgOf(d), opensAt(d), "EEE h:mm a")}"
        else -> null
    }

    /** Why a customer may not take part, or null when they may. */
    fun unqualified(c: Customer, s: Series): String? {
        val age = age(c, orgOf(s.centerId))
        val ages = when {
            s.minAge != null && s.maxAge != null -> "Only for ages ${s.minAge} to ${s.maxAge}."
            s.minAge != null -> "Only for ages ${s.minAge} and up."
            else -> "Only for ages ${s.maxAge} and under."
        }
        return when {
            (s.minAge != null && age < s.minAge) || (s.maxAge != null && age > s.maxAge) -> ages
            s.membersOnly && membershipsOf(c).isEmpty() -> "Only for customers with a membership."
            else -> null
        }
    }

    fun flexPrice(s: Series): Pair<Double, Double> {
        val sub = s.flexFee ?: 0.0
        return sub to round2(sub * orgOf(s.centerId).taxRate)
    }

    /** Punch passes with uses left and memberships that include flex registration (a membership's pass id is its own id). */
    fun packagesFor(c: Customer, s: Series): List<Map<String, Any?>> = if (s.type != FLEX_REG) emptyList() else
        passesOf(c).filter { it.used < it.totalUses }.map {
            obj("membership_id" to null, "package_id" to it.packageId, "package_name" to it.name, "pass_id" to it.id,
                "pass_number" to it.passNumber, "total_number_of_uses" to it.totalUses, "number_of_uses_used" to it.used,
                "remaining_number_of_uses_left" to it.totalUses - it.used)
        } + membershipsOf(c).filter { it.coversFlexReg }.map {
            obj("membership_id" to it.id, "package_id" to it.packageId, "package_name" to it.name, "pass_id" to it.id,
                "pass_number" to it.passNo, "total_number_of_uses" to null, "number_of_uses_used" to null,
                "remaining_number_of_uses_left" to null)
        }

    fun needToPay(c: Customer, s: Series) = when (s.type) {
        FLEX_REG -> (s.flexFee ?: 0.0) > 0 && packagesFor(c, s).isEmpty()
        else -> (s.dropInFee ?: 0.0) > 0 && membershipsOf(c).isEmpty()
    }

    /** Call after a spot came back: when it is the only one, the customers on the waitlist get a notification. */
    fun spotFreed(d: ActivityDate, by: Int) {
        if (availableSpots(d) != 1) return
        val org = orgOf(d)
        waitlists[d.id].orEmpty().filter { it != by }.forEach {
            notifications += Notification(nextId(), it, "A spot opened up",
                "A spot is now available in ${d.series.name} on ${format(org, d.start, "EEE, MMM d 'at' h:mm a")}.",
                "<p>A spot is now available in <b>${d.series.name}</b>.</p>", clock(), d.id, false)
        }
    }

    fun receiptNumber() = "R%07d".format(nextId())

    companion object {
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
        const val FLEX_REG = 0
        fun round2(v: Double) = Math.round(v * 100) / 100.0
    }
}

fun obj(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*pairs)
