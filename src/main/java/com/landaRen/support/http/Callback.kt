package com.landaRen.support.http

/**
 * The answer of one of OkhttpHelper's asynchronous requests, on the main thread: the reply's body
 * as T (parsed from JSON to the type argument that the implementing class gives; the text itself
 * for String), or the failure.
 */
interface Callback<T> {
    /**
     * data may be null: an empty body or a JSON null parses to null.
     */
    fun onSuccess(data: T?)

    /** code: the HTTP status, or -1 when no reply came or it could not be read as T. */
    fun onFailure(code: Int, message: String?)
}
