/*
 * Shows the audio universe inside the kiosk, built by newInstance from a directory, a file name
 * and a flag that lists the user's own audio. The base fragment's view setup runs, but the view it
 * returns is replaced by the kiosk layout.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent

class KioskAudioUniverseFragment : AudioUniverseFragment(), NotifyKioskContent {

  companion object {
    fun newInstance(directory: String, fileName: String) =
      KioskAudioUniverseFragment().apply {
        arguments = bundleOf(
          "audio_universe_directory_key" to directory,
          "audio_universe_file_name_key" to fileName,
          "audio_universe_show_my_audio_in_list" to true
        )
      }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_kiosk_audio_universe, container, false)
  }

  /**
   * Kiosk selection and reset notifications are accepted here but do nothing.
   */
  override fun notifyKioskFragmentSelected() {
  }

  override fun notifyKioskFragmentReset() {
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
