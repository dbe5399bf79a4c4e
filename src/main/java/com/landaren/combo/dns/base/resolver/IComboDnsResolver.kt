/*
 * One link in the resolution chain: returns addresses for chain.request(), possibly by calling
 * chain.proceed().
 */
package com.landaren.combo.dns.base.resolver

import com.landaren.combo.dns.base.chain.IResolveChain
import java.net.InetAddress

public interface IComboDnsResolver {
    public fun getTag(): String

    /**
     * 解析方法
     */
    public fun resolve(chain: IResolveChain): List<InetAddress>
}
