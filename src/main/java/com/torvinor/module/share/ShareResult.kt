package com.torvinor.module.share

/**
 * The share module's answer codes besides success (0).
 */
object ShareResult {
    /**
     * All negative, to stay apart from success's 0.
     */
    const val SHARE_SHARE_FAILED = -1
    const val SHARE_SHARE_NOT_INSTALLED = -2
    const val SHARE_SHARE_CANCEL = -3
}
