package com.landaren.aerial.core.bean

/** Stand-in (attribution core): the names of the events the host app reports for itself. */
enum class InternalReportEvent(val eventName: String) {
    EVENT_SERVER_ENTRY("event_server_entry"),
    EVENT_LOGIN("event_login"),
    EVENT_PAY_SUCCESS("event_pay_success"),
    EVENT_CREATE_ORDER("event_create_order"),
    EVENT_FIREBASE_CONSENT("event_firebase_consent")
}
