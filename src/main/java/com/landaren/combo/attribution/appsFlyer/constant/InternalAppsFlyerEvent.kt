package com.landaren.combo.attribution.appsFlyer.constant

/**
 * The events the SDK itself logs to AppsFlyer.
 */
enum class InternalAppsFlyerEvent(val eventName: String) {
    /**
     * These strings are the names AppsFlyer receives; renaming one changes the event in its
     * reports.
     */
    EVENT_SERVER_ENTRY("event_server_entry"),
    EVENT_LOGIN("event_login"),
    EVENT_PAY_SUCCESS("event_pay_success"),
    EVENT_CREATE_ORDER("event_create_order"),
    EVENT_FIREBASE_CONSENT("event_firebase_consent")
}
