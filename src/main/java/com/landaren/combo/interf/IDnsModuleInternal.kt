package com.landaren.combo.interf

import android.app.Application

interface IDnsModuleInternal {
    /**
     * Takes the Application, as the init of the other modules does.
     */
    fun init(context: Application)

    /**
     * Null while HTTP DNS is off.
     */
    fun getInstance(): IDns?

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
