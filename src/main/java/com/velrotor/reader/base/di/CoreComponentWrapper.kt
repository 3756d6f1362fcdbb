package com.velrotor.reader.base.di

import android.app.Application

class CoreComponentWrapper private constructor() {

    private var component: CoreComponent? = null

    private fun initComponent(app: Application) {
        component = DaggerCoreComponent.builder()
            .setApplication(app)
            .build()
    }

    companion object {
        /**
         * Volatile and published only once its component is built, so the unsynchronized first
         * null check sees either null or a whole wrapper; creation is guarded by the lock below.
         */
        @Volatile
        private var instance: CoreComponentWrapper? = null

        fun getInstance(app: Application): CoreComponentWrapper {
            // Double-checked creation: the inner check stops two threads that both saw null from
            // building two components.
            if (instance == null) {
                synchronized(CoreComponentWrapper::class) {
                    if (instance == null) {
                        instance = CoreComponentWrapper().apply { initComponent(app) }
                    }
                }
            }
            return instance!!
        }

        /**
         * The app argument is used only on the first call; later calls return the component built
         * from the first Application.
         */
        fun getComponent(app: Application): CoreComponent {
            return getInstance(app).component!!
        }
    }
}
