package com.landaren.combo.account

import android.app.Application
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.IInvokeInterceptor

/**
 * Sees the game's init of the login module: the modules that follow the game's lifecycle hear
 * that it starts. The call goes on to the dispatcher.
 */
class InitInvokeInterceptor(application: Application) : IInvokeInterceptor {

    override fun intercept(module: String, functionName: String, params: String?, index: Int): Boolean {
        if (module == "login" && functionName == "init") {
            ComboInternal.gameLifecycles().forEach { it.onGameInitStart() }
        }
        // Returning false lets the init call go on to the dispatcher. The lifecycle hooks run
        // before the module's init, not after it.
        return false
    }
}
