/*
 * Pairs a protocol's name with its URL, compared by reference.
 */
package com.landaren.platform.account.sdk.bean

class PorteProtocol(val protocolName: String, val protocolUrl: String)
