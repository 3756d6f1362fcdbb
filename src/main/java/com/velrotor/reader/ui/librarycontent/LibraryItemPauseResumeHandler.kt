package com.velrotor.reader.ui.librarycontent

import android.widget.Toast
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryItemPauseResumeHandler {
    companion object {
        /** Pauses or resumes a catalog depending on current state. */
        fun toggleDownload(holder: LibraryViewHolder, catalog: Catalog, authenticateManager: AuthenticateManager) {
            // The paused flag is read at the tap, so a second tap or a rebind while the work runs
            // does not change which action this tap takes.
            val wasPaused = holder.paused
            // Runs on the IO dispatcher because status lookup, authentication and download calls
            // run here; only the UI update below switches to Main.
            GlobalScope.launch(Dispatchers.IO) {
                val downloadManager = DownloadManager()
                var errorMessage: String? = null
                var isDownloading = false

                if (wasPaused) {
                    downloadManager.resumeDownload(catalog)
                    isDownloading = true
                } else {
                    val info = downloadManager.getDownloadInfo(catalog.customer, catalog.catalogId)
                    // No download record, or one with status 200, means nothing is in progress, so
                    // a fresh authenticated download is started; any other status is treated as an
                    // active download and paused.
                    if (info == null || info.statusCode == DownloadInfo.STATUS_SUCCESS) {
                        try {
                            authenticateManager.authenticate(catalog.customer, catalog.catalogId)
                            isDownloading = downloadManager.startDownload(catalog, false, true)
                        } catch (exception: Exception) {
                            // Only an AuthenticationException supplies the shown message; any
                            // other failure falls back to the generic download error text.
                            if (exception is AuthenticationException) {
                                errorMessage = exception.message
                            }
                            Logging.log(this, exception.message ?: "")
                            // A false flag makes the Main block show a toast instead of flipping
                            // the pause state.
                            isDownloading = false
                        }
                    } else {
                        downloadManager.pauseDownload(catalog)
                        // Pausing counts as success so the holder's paused flag and icon flip
                        // below.
                        isDownloading = true
                    }
                }

                withContext(Dispatchers.Main) {
                    if (isDownloading) {
                        // Flips only after the download call returned without failure, keeping the
                        // icon in step with the real state, and only while the holder shows this catalog.
                        if (holder.catalogId == catalog.catalogId) {
                            holder.paused = !wasPaused
                            holder.updatePauseResumeIcon()
                        }
                    } else {
                        val errorText = if (errorMessage.isNullOrBlank()) ResourcesUtilities.getString(R.string.download_error) else errorMessage
                        Toast.makeText(holder.pauseResumeButton.context, errorText, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

}
