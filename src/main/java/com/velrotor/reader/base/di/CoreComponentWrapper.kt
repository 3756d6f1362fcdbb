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
         * Not volatile, so the unsynchronized first null check may see a stale value on another
         * thread; creation itself is guarded by the lock below.
         */
        private var instance: CoreComponentWrapper? = null

        fun getInstance(app: Application): CoreComponentWrapper {
            // Double-checked creation: the inner check stops two threads that both saw null from
            // building two components.
            if (instance == null) {
                synchronized(CoreComponentWrapper::class) {
                    if (instance == null) {
                        instance = CoreComponentWrapper()
                        instance?.initComponent(app)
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
