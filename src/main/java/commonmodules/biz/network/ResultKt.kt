/*
 * Turns a suspending network call that returns ResultEntity into a Result. resultOf runs the block
 * and hands the raw entity to the shared CommonResultHandler when one is set, then lets
 * handleSuccess classify it. A throw from any of these steps goes to handleException: HTTP 400,
 * 401 and 500 become ServerException, and everything else becomes NetworkException.
 * checkTokenExpired then sends the session-expired message. The JvmName-annotated variants give
 * each overload its own JVM name for Java callers.
 */
@file:JvmName("ResultKt")

package commonmodules.biz.network

import com.pelvivio.commonmodules.biz.exception.BizException
import com.pelvivio.commonmodules.biz.exception.NetworkException
import com.pelvivio.commonmodules.biz.exception.ServerException
import com.pelvivio.commonmodules.biz.exception.custom.EmptyDataException
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.commonmodules.ui.login.LoginSessionMessageSender
import retrofit2.HttpException

suspend inline fun <T: Any> resultOf(block: suspend () -> ResultEntity<T>): Result<T> {
    return try {
        val result = block()
        CommonResultHandler.handler?.handleResult(result)
        handleSuccess(result)
    } catch (t: Throwable) {
        val result = handleException(t)
        // The expiry check runs only on the exception path, so a business error reported inside a
        // normal response never triggers it.
        result.checkTokenExpired()
        result
    }
}

fun handleException(e: Throwable): Result.Error =
    if (e is HttpException) {
        // These HTTP status codes are reported as server errors
        if (listOf(400, 401, 500).contains(e.code()))
            Result.Error(ServerException(e))
        else
            Result.Error(NetworkException(e))
    } else
        Result.Error(NetworkException(e))

@JvmName("handleExceptionOf")
fun <T: Any> handleException(e: Throwable): Result<T> = handleException(e)

@JvmName("handleExceptionErrorExt")
fun Throwable.handleException(): Result.Error = handleException(this)

@JvmName("handleExceptionExt")
fun <T: Any> Throwable.handleException(): Result<T> = handleException(this)

@JvmName("handleSuccessExt")
fun <T: Any> ResultEntity<T>.handleSuccess(): Result<T> = handleSuccess(this)

/**
 * There are two success routes. Code "000000" also rejects a RecordsEntity whose records is null.
 * For example, code "000000" with null data gives Error(EmptyDataException), and any other code
 * with success false or null gives Error(BizException).
 */
fun <T: Any> handleSuccess(ret: ResultEntity<T>): Result<T> {
    if (ret.code == "000000") {
        val data = ret.data
        return if (data == null)
            Result.Error(EmptyDataException(ret))
        else {
            if (data is RecordsEntity<*> && data.records == null)
                Result.Error(EmptyDataException(ret))
            else
                Result.Success(data)
        }
    }

    // This is reached only when the code differs from "000000", and comparing with == true also
    // treats a null success as failure.
    if (ret.success == true) {
        val data = ret.data
        return if (data == null)
            Result.Error(EmptyDataException(ret))
        else
            Result.Success(data)
    }

    return Result.Error(BizException(ret))
}

fun Result<*>.checkTokenExpired() {
    // Both smart casts let isSessionOut be called directly on error.
    if (this is Result.Error && error is ServerException && error.isSessionOut())
        LoginSessionMessageSender.sendExpired()
}

@JvmName("checkTokenExpiredOf")
fun checkTokenExpired(result: Result<*>) = result.checkTokenExpired()
