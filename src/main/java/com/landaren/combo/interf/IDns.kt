package com.landaren.combo.interf

import java.net.InetAddress

/**
 * Returned by IDnsModuleInternal.getInstance while HTTP DNS is on.
 */
interface IDns {
    /**
     * An empty list means the host could not be resolved.
     */
    fun lookup(host: String, isMob: Boolean): List<InetAddress>
}
