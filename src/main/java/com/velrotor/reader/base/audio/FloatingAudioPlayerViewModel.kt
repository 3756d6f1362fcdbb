package com.velrotor.reader.base.audio

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/** View model of the floating player bar; it holds no state of its own yet. */
class FloatingAudioPlayerViewModel : BaseViewModel<Any>()
