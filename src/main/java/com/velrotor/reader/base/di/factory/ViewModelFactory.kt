/*
 * Builds ViewModels for ViewModelProvider from a map of class keys to providers, choosing the
 * exact key first and otherwise a registered subclass of the requested type, then casting the
 * provider's result to that type.
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Provider

class ViewModelFactory(private var creators: Map<Class<out ViewModel>, Provider<BaseViewModel<*>>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator = creators[modelClass]

        // Fall back to the first registered class that the requested class is assignable from
        if (creator == null) {
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }

        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }

        return try {
            // With T erased this cast is not checked here, so a provider returning the wrong type
            // fails only where the result is used.
            creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
