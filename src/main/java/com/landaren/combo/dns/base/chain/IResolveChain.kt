/*
 * Gives a resolver the host, expiry time, mobile flag and onward step.
 */
package com.landaren.combo.dns.base.chain

import java.net.InetAddress

interface IResolveChain {
    fun request(): String
    fun invalid(): Long
    fun isMob(): Boolean
    fun proceed(): List<InetAddress>
}
