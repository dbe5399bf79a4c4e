package com.landaRen.support.http

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import rx.Observable

/**
 * The back ends' answer: retcode 0 and its data, or an error code and message.
 */
class BaseResponse<T>(val retcode: Int, val message: String?, val data: T?)

/**
 * A request's outcome: its data, or the back end's (or the transport's, -1) error.
 */
sealed class Result<out T> {
    class Success<T>(val data: T?) : Result<T>()

    class Error(val code: Int, val message: String?) : Result<Nothing>()
}

object ApiFilteredFactory {
    /** The answers' data; an answer with a retcode other than 0 becomes an error. */
    @JvmStatic
    fun <T> compose(observable: Observable<BaseResponse<T>>): Observable<T?> = observable.map {
        // Retcode and message become the error text, for example "5 busy". The data is dropped.
        if (it.retcode != 0) throw RuntimeException("${it.retcode} ${it.message}")
        it.data
    }
}

object APIUtils {
    suspend fun <T> wrap(call: suspend CoroutineScope.() -> BaseResponse<T>): Result<T> = try {
        // coroutineScope makes every child of call finish or fail before the retcode is read.
        val response = coroutineScope { call() }
        if (response.retcode == 0) Result.Success(response.data) else Result.Error(response.retcode, response.message)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled caller is not reported as error -1.
        throw e
    } catch (e: Exception) {
        Result.Error(-1, e.message)
    }
}
