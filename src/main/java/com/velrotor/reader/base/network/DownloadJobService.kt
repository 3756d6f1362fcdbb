package com.velrotor.reader.base.network

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository

/**
 * A scheduled job that resumes the queued issue downloads once a network is there, so downloads
 * started in the background finish after the app has gone.
 */
class DownloadJobService : JobService() {

    @JvmField
    var kioskRepository: KioskRepository? = null

    @JvmField
    var authenticateManager: AuthenticateManager? = null

    @JvmField
    var appResources: AppResources? = null

    override fun onCreate() {
        super.onCreate()
        // The system instantiates the service, so injection happens here rather than in a
        // constructor.
        CoreComponentWrapper.getComponent(application).injectDownloadJobService(this)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // Returns false because DownloadManager works on its own thread. The job counts as done at
        // once, and the system neither waits nor retries it.
        DownloadManager().start()
        return false
    }

    /**
     * True asks the system to reschedule the job if it stops it early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

    companion object {
        /**
         * A fixed id means schedule() replaces any pending job of this service, so at most one is
         * queued.
         */
        const val JOB_ID = 4711

        /** Schedules the job, replacing one that is already scheduled. */
        @JvmStatic
        fun enqueueJob(context: Context) {
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, DownloadJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        }
    }
}
