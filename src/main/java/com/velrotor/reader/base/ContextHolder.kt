package com.velrotor.reader.base

import android.content.Context
import com.velrotor.reader.base.utils.VolatileResources

/**
 * Hands the application context and resource access to code that is not injected. Set up once
 * by the Application.
 */
class ContextHolder private constructor(val context: Context, @JvmField val appResources: AppResources) {

    /**
     * Fetched from the Application on every access, never stored here.
     */
    val volatileResources: VolatileResources
        get() = com.velrotor.reader.Application.getVR()

    companion object {
        // Reading this or calling getInstance before init throws
        // UninitializedPropertyAccessException.
        lateinit var container: ContextHolder
            private set

        // A second call replaces the holder. References taken earlier keep the old one.
        fun init(context: Context, appResources: AppResources) {
            container = ContextHolder(context, appResources)
        }

        fun getInstance(): ContextHolder = container
    }
}
