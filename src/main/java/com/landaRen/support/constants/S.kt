package com.landaRen.support.constants

/**
 * The texts that the HTTP helpers show; the game may replace them (HttpUtils.setNoticeWords,
 * setTimeOutNotice). The 4xx and 5xx texts take the status code.
 */
object S {
    @JvmField var unknowHost: String? = "Network unavailable"
    @JvmField var httpTimeOut: String? = "Network timeout"
    @JvmField var loading: String? = "Loading"
    @JvmField var httpError429: String? = "Too many requests"
    /**
     * %s takes the status code, so 404 gives "Request error(404)".
     */
    @JvmField var httpError4xx: String? = "Request error(%s)"
    @JvmField var httpErrorServer5xx: String? = "Server error(%s)"
}
