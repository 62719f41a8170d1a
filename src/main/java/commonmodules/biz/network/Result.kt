/*
 * Models an outcome as either a Success that holds non-null data or an Error that holds a
 * Throwable, and map transforms only the successful value.
 */
package commonmodules.biz.network

sealed class Result<out T: Any> {

    data class Success<out T : Any>(val data: T) : Result<T>() {
        override fun toString(): String {
            return "Success(data=$data)"
        }
    }

    data class Error(val error: Throwable) : Result<Nothing>() {
        override fun toString(): String {
            return "Error(error=$error)"
        }
    }

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$error]"
        }
    }

    /**
     * Success is rebuilt around the converted value, while Error is returned as it is, which
     * type-checks because Error extends Result<Nothing>.
     */
    fun <R : Any> map(convert: (T) -> R): Result<R> {
        return when(this) {
            is Success -> Success(convert(data))
            is Error -> this
        }
    }
}
