/*
 * Runs an ordered list of resolvers. Each chain object carries the host, expiry time and mobile
 * flag unchanged, plus the index of the resolver to call. proceed hands that resolver a copy set
 * one step further, so the resolver can answer itself or defer to the rest.
 */
package com.landaren.combo.dns.base.chain

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import java.net.InetAddress

class DnsResolverChain(
    private val isMobValue: Boolean,
    private val requestValue: String,
    val resolvers: List<IComboDnsResolver>,
    private val invalidTs: Long,
    val index: Int
) :
    IResolveChain {

    private fun newChain(): IResolveChain {
        return DnsResolverChain(isMobValue, requestValue, resolvers, invalidTs, index + 1)
    }

    override fun request(): String {
        return requestValue
    }

    override fun invalid(): Long {
        return invalidTs
    }

    override fun isMob(): Boolean {
        return isMobValue
    }

    override fun proceed(): List<InetAddress> {
        // Past the last resolver, e.g. index 2 with two resolvers, the chain ends with an empty
        // list.
        if (index + 1 > resolvers.size) {
            return emptyList()
        } else {
            // 及时更新下一个调用链数据状态
            val next = newChain()
            LogUtils.d("chain resolve index: $index")
            return resolvers[index].resolve(next)
        }
    }
}
