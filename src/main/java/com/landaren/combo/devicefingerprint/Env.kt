package com.landaren.combo.devicefingerprint

/**
 * The fingerprint back end's environment; NetEngine picks its host by it.
 */
enum class Env {
    /**
     * RELEASE takes its host from the SDK environment; the other values use fixed hosts.
     */
    DEV, PTS, PRE, RELEASE
}
