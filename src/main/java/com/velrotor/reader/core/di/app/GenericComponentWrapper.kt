package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * Constructs our Dagger component
 */
class GenericComponentWrapper private constructor() {
    /**
     * Set once in createComponent and never cleared.
     */
    private var component: GenericComponent? = null
    private fun createComponent(app: Application) {
        component  = DaggerGenericComponent.builder()
            .coreComponent(CoreComponentWrapper.getComponent(app))
            .build()
    }

    companion object {
        @Volatile
        private var instance: GenericComponentWrapper? = null
        /**
         * Creates the component on first call; later calls return the same one whatever app is
         * passed.
         */
        fun getComponent(app: Application): GenericComponent = getOrCreate(app).component!!

        /**
         * This function creates the Dagger Component, if it hasn't already been created.
         * @param app - Ignored if the component has already been created
         */
        fun getOrCreate(app: Application): GenericComponentWrapper {
            if (instance == null) {
                // Double-checked creation so only one thread builds the component.
                synchronized(GenericComponentWrapper::class) {
                    if (instance == null) {
                        // Published only once its component is built, so a thread skipping the
                        // lock never sees a null component.
                        instance = GenericComponentWrapper().apply { createComponent(app) }
                    }
                }
            }
            return instance!!
        }
    }
}
