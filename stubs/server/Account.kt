// Stand-in for the app's backend (stubs/server), not the real one: sign-in and tokens, organisations, centers,
// the customer's account, notifications, forgotten password or login name, push tokens, address search and the
// version-upgrade rule.
package stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.UUID
import javax.imageio.ImageIO

internal fun StubServer.accountRoutes() {
    val s = store

    fun tokenJson(session: Session) = obj(
        "access_token" to session.accessToken,
        "customer" to if (session.guest) "Guest" else s.customer(session.customerId).fullName,
        "customer_id" to session.customerId, "expires_in" to tokenTtlSeconds.toInt(), "jti" to UUID.randomUUID().toString(),
        "organization" to session.orgId, "refresh_token" to session.refreshToken, "scope" to "read write",
        "is_guest" to session.guest, "token_type" to "bearer")

    fun newAccessToken() = "at-" + UUID.randomUUID()

    // Sign in (password or guest) and refresh share one path; grant_type tells them apart.
    route("POST", "/authorization-server/oauth/token", auth = false) { call ->
        val form = call.form()
        when (form["grant_type"]) {
            "mobile" -> {
                val org = s.orgs.firstOrNull { it.code.equals(form["code"], true) }
                    ?: throw ApiError(400, "030100", "Unknown organization.")
                val guest = form["is_guest"] == "1"
                val customer = if (guest) null else s.customers.firstOrNull {
                    it.orgId == org.id && it.password == form["password"] &&
                        (it.loginName.equals(form["username"], true) || it.email.equals(form["username"], true))
                } ?: throw ApiError(400, "030101", "The login name or password is incorrect.")
                if (customer?.enabled == false) throw ApiError(400, "030102", "This account is disabled.")
                val session = Session(newAccessToken(), "rt-" + UUID.randomUUID(), org.id, customer?.id ?: 0, guest,
                    clock() + tokenTtlSeconds * 1000)
                s.sessions += session
                tokenJson(session)
            }
            "mobile_refresh_token" -> {
                val session = s.sessions.firstOrNull { it.refreshToken == form["refresh_token"] }
                    ?: throw ApiError(401, "031001", "The refresh token is not valid. Please Login again.")
                session.accessToken = newAccessToken()
                session.expiresAt = clock() + tokenTtlSeconds * 1000
                tokenJson(session)
            }
            else -> badRequest("Unsupported grant type.")
        }
    }

    // Sign-out ends the session of the token sent, also when that token has just expired.
    route("POST", "/authorization-server/oauth/logout", auth = false) { call ->
        val session = s.sessions.firstOrNull { it.accessToken == call.token }
            ?: throw ApiError(401, SESSION_OUT, "Please login.")
        s.sessions -= session
        true
    }

    fun orgJson(o: Org) = obj("id" to o.id, "name" to o.name, "customized_name" to o.customizedName, "code" to o.code,
        "logo_url" to o.logoUrl, "country" to o.country, "time_zone" to o.timeZone, "is_ca" to o.isCa)

    // The US and the CA production gateways each list their own organisations (the app asks both); any other host all.
    route("GET", "/portal/orgs/list", auth = false) { call ->
        val ca = when (call.host) { "gateway-prod-ca.example" -> true; "gateway-prod.example" -> false; else -> null }
        records(s.orgs.filter { ca == null || it.isCa == ca }.map(::orgJson))
    }
    route("GET", "/portal/orgs/{id}", auth = false) { orgJson(s.org(it.id())) }
    route("GET", "/portal/systemsettings") { obj("furthest_date_can_be_reserved" to it.org.furthestDateCanBeReserved) }

    fun dayName(date: LocalDate) = date.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }

    fun hoursJson(c: Center, date: LocalDate, index: Int) = obj("id" to c.id * 10 + index, "facility_id" to null,
        "center_id" to c.id, "day_of_week" to dayName(date), "date_range" to date.toString(),
        "open_times" to s.hoursText(s.org(c.orgId), c.hours, date, "Closed", "Opening 24 hours"))

    route("GET", "/portal/centers") { call ->
        val withHours = call.query["need_open_hours"] == "true"
        val monday = s.today(call.org).with(DayOfWeek.MONDAY)
        records(s.centers.filter { it.orgId == call.org.id }.map { c ->
            obj("id" to c.id, "name" to c.name, "image_url" to null, "web_site" to c.webSite, "description" to c.description,
                "address1" to c.address1, "address2" to c.address2, "city" to c.city, "state" to c.state,
                "zip_code" to c.zipCode, "phone1" to c.phone1, "phone2" to c.phone2, "latitude" to c.latitude,
                "longitude" to c.longitude,
                "open_hours" to if (withHours) (0..6).map { hoursJson(c, monday.plusDays(it.toLong()), it) } else null)
        })
    }

    route("GET", "/portal/openhours/center/{id}") { call ->
        val center = call.center(call.id())
        val date = s.localDate(call.org, call.long("date"))
        records(listOf(hoursJson(center, date, date.dayOfWeek.value - 1)))
    }

    route("GET", "/portal/categories/activity") { call ->
        records(s.categories.filter { it.orgId == call.org.id }.map { obj("id" to it.id, "name" to it.name) })
    }

    route("GET", "/portal/customers/information") { call ->
        val c = call.me
        obj("id" to c.id, "org_id" to c.orgId, "avatar" to c.id.toString(), "first_name" to c.firstName,
            "last_name" to c.lastName, "login_name" to c.loginName, "completed_activity_count" to s.completed(listOf(c.id)).size,
            "member_since" to c.memberSince?.let { s.at(call.org, LocalDate.parse(it), "00:00") }, "enabled" to c.enabled)
    }

    // The avatar image the app loads by the customer's avatar id.
    route("GET", "/portal/customers/avatar/{id}") { call ->
        val c = s.customer(call.id())
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(c.id * 2654435761L.toInt() or 0x404040); fillRect(0, 0, 96, 96); dispose() }
        Reply(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }

    route("GET", "/portal/membership/customermemberships") { call ->
        records(call.meOrNull?.let { s.membershipsOf(it) }.orEmpty().map { obj("id" to it.id, "name" to it.name, "pass_no" to it.passNo) })
    }

    route("GET", "/portal/v2/myaccounts") { call ->
        val c = call.me
        obj("completed_activity_count" to s.completed(listOf(c.id)).size,
            "favorite_activity_count" to s.favorites.count { it.customerId == c.id && it.activityDateId != null },
            "favorite_facility_count" to s.favorites.count { it.customerId == c.id && it.facilityId != null })
    }

    // Forgotten password or login name: the mail goes to the outbox; the answer carries no data.
    for (path in listOf("forgotpassword", "forgotloginname")) {
        route("POST", "/portal/customers/signin/$path", auth = false) { call ->
            val body = call.json().asJsonObject
            val org = s.orgs.firstOrNull { it.code == body.get("org_code")?.asString } ?: fail("030100", "Unknown organization.")
            val email = body.get("email")?.asString.orEmpty()
            val c = s.customers.firstOrNull { it.orgId == org.id && it.email.equals(email, true) }
                ?: fail("030110", "No account was found for $email.")
            s.outbox += if (path == "forgotpassword") "To ${c.email}: reset your password at https://portal.example/${org.code}/reset/${UUID.randomUUID()}"
            else "To ${c.email}: your login name is ${c.loginName}"
            null
        }
    }

    fun notificationsOf(call: Call, customerId: Int): List<Notification> {
        if (customerId != call.me.id) fail(NOT_FAMILY, "These notifications belong to another customer.")
        return s.notifications.filter { it.customerId == customerId }.sortedByDescending { it.sendDate }
    }

    route("GET", "/portal/notifications/{id}/list") { call ->
        page(notificationsOf(call, call.id()).map {
            obj("id" to it.id, "notification_id" to it.id, "activity_date_id" to it.activityDateId, "subject" to it.subject,
                "content" to it.content, "send_date" to it.sendDate, "is_read" to it.isRead)
        }, call.int("current") ?: 1, call.int("size") ?: 20)
    }

    route("GET", "/portal/notifications/{id}/unreadcount") { call -> notificationsOf(call, call.id()).count { !it.isRead } }

    // Marks one notification or all read; answers the unread count left.
    route("PUT", "/portal/notifications/read") { call ->
        val list = notificationsOf(call, call.int("customer_id") ?: badRequest("Missing customer_id."))
        if (call.query["all_read"] == "true") list.forEach { it.isRead = true }
        else (list.firstOrNull { it.id == call.int("notification_id") } ?: fail("030404", "Notification not found.")).isRead = true
        list.count { !it.isRead }
    }

    route("GET", "/portal/notifications/{id}") { call ->
        val n = s.notifications.firstOrNull { it.id == call.id() && it.customerId == call.me.id } ?: fail("030404", "Notification not found.")
        obj("id" to n.id, "subject" to n.subject, "content" to n.content, "html_content" to n.htmlContent, "send_date" to n.sendDate)
    }

    // Push tokens (mobile service); answered in the service's own shape, not the wrapper.
    route("POST", "/rest/notification/registerAndroid", auth = false, wrap = false) { call ->
        val b = call.json().asJsonObject
        val token = b.get("registrationId")?.asString
        if (token.isNullOrBlank()) obj("code" to 0, "result" to "registrationId is required", "error_string" to 1)
        else {
            s.pushRegistrations.removeAll { it.registrationId == token }
            s.pushRegistrations += PushRegistration(b.get("appName")?.asString.orEmpty(), b.get("appVersion")?.asString,
                b.get("ausId")?.asString, token)
            obj("code" to 1, "result" to "success", "error_string" to 0)
        }
    }

    route("POST", "/rest/notification/unregisterAndroid", auth = false, wrap = false) { call ->
        val b = call.json().asJsonObject
        val removed = s.pushRegistrations.removeAll {
            it.registrationId == b.get("registrationId")?.asString && it.appName == b.get("appName")?.asString
        }
        if (removed) obj("code" to 1, "result" to "success", "error_string" to 0)
        else obj("code" to 0, "result" to "registration not found", "error_string" to 1)
    }

    // Address search (mobile service, plain JSON keys): a pinned center's address or name, or a known place.
    route("GET", "/rest/v4/mmo/searchCityByKeywords", auth = false) { call ->
        val q = call.query["q"].orEmpty().trim().lowercase()
        if (q.isEmpty()) badRequest("Missing q.")
        val center = s.centers.firstOrNull {
            it.latitude != null && (it.name.lowercase().contains(q) || (it.address1 != null && q.contains(it.address1.lowercase())))
        }
        val place = s.places.firstOrNull { it.name.lowercase().contains(q) || q.contains(it.name.substringBefore(",").lowercase()) }
        when {
            center != null -> obj("latitude" to center.latitude, "longitude" to center.longitude)
            place != null -> obj("latitude" to place.latitude, "longitude" to place.longitude)
            else -> fail("040404", "No place matches \"${call.query["q"]}\".")
        }
    }

    // The version-upgrade rule (mobile service, plain JSON keys): a rule when the app is older than the latest
    // version, one that needs the upgrade when it is older than the minimum.
    route("POST", "/rest/common/checkVersionUpgrade", auth = false) { call ->
        val version = call.json().asJsonObject.getAsJsonObject("params")?.get("appVersion")?.asString
            ?: badRequest("Missing params.appVersion.")
        fun older(a: String, b: String): Boolean {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
                if (d != 0) return d < 0
            }
            return false
        }
        val v = s.version
        val needUpgrade = older(version, v.minVersion)
        obj("rule" to if (!older(version, v.latestVersion)) null else
            obj("id" to v.ruleId, "title" to v.title, "message" to v.message, "displayOnce" to !needUpgrade, "needUpgrade" to needUpgrade))
    }
}
