package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/** The view model of the earlier consent dialog; kept in the factory map, it holds no state. */
class ConsentSharedViewModel(val appResources: AppResources) : BaseViewModel<Any>()
