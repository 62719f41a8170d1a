/*
 * Wraps account service calls into Result values. Each call passes the raw response to the shared
 * CommonResultHandler hook, if one is set, and converts it with handleSuccess. Any thrown error is
 * turned into a Result by handleException and checked for token expiry. Memberships from a
 * successful fetch are also handed to the active user.
 */
package commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.commonmodules.biz.user.data.network.IAccountService
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.link.biz.user.data.entity.MembershipEntity

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class AccountManager(private val service: IAccountService, private val user: IActiveUserForActiveLink) {
    suspend fun getCustomerInfo(): Result<CustomerInfoEntity> {
        return try {
            val response = service.getCustomerInfo()
            // The handler is optional; when none is registered this step is skipped and the
            // response is still converted below.
            CommonResultHandler.handler?.handleResult(response)
            handleSuccess(response)
        } catch (throwable: Throwable) {
            // also returns the Result from handleException unchanged while running the expiry
            // check on it as a side effect.
            handleException(throwable).also { it.checkTokenExpired() }
        }
    }

    suspend fun getCustomerMemberships(): Result<RecordsEntity<MembershipEntity>> {
        val result = try {
            val response = service.getCustomerMemberships()
            CommonResultHandler.handler?.handleResult(response)
            handleSuccess(response)
        } catch (throwable: Throwable) {
            handleException(throwable).also { it.checkTokenExpired() }
        }
        // Only a Success result is passed to saveMembership; on failure this method stores
        // nothing.
        if (result is Result.Success) {
            user.saveMembership(result.data.records)
        }
        return result
    }
}
