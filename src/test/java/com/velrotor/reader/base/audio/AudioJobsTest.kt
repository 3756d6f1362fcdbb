/*
 * Exercises the audio layer end to end under Robolectric: one ContentServer per class serves the
 * podcast feeds and narrated articles, and each test gets a fresh in-memory Room database and a
 * SimpleCache in a new temp directory. setUp sets the app's debug server URL before it builds
 * AppResources and Retrofit, because the Retrofit base URL is read from the server_base_url
 * resource. AudioRepository, PodcastDaoHelper and AudioPlayerHelper then share that database,
 * cache and AudioPreferences. Tests read through the repository or drive playback through
 * AudioPlayerHelper or a view model over AudioPlayerManager, and they poll until background work
 * lands. tearDown stops the player before it closes the database and releases the cache.
 */
package com.velrotor.reader.base.audio

import android.os.Looper
import androidx.room.Room
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.velrotor.reader.Application
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stubs.content.ContentServer
import java.io.IOException
import java.net.ServerSocket
import java.nio.file.Files

/** The audio base layer's jobs against the content server stand-in and an in-memory Room database. */
@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {

    /**
     * Holds the server shared by every test in the class; it is started once before the first test
     * and stopped once after the last.
     */
    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 lets the server bind any free port, and baseUrl() reports the one it got.
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric has
     * set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application
    private lateinit var database: VelrotorDatabase
    private lateinit var cache: SimpleCache
    private lateinit var appResources: AppResources
    private lateinit var retrofit: Retrofit
    private lateinit var daoHelper: PodcastDaoHelper
    private lateinit var repository: AudioRepository
    private lateinit var playerHelper: AudioPlayerHelper

    @Before
    fun setUp() {
        // Set before the resource lookup below, which supplies the Retrofit base URL, so requests
        // go to this class's server.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        appResources = AppResources(app, Application.getVR())
        // The "/" is appended because Retrofit rejects a base URL whose path does not end in a
        // slash.
        retrofit = Retrofit.Builder()
            .baseUrl(appResources.getString(R.string.server_base_url) + "/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
        // allowMainThreadQueries lets the tests call DAO methods directly on the test thread.
        database = Room.inMemoryDatabaseBuilder(app, VelrotorDatabase::class.java).allowMainThreadQueries().build()
        // Each test uses a new temp directory because SimpleCache locks its folder, so a second
        // instance on the same folder fails until the first is released. NoOpCacheEvictor never
        // evicts, so cached clips stay for the whole test.
        cache = SimpleCache(Files.createTempDirectory("audio").toFile(), NoOpCacheEvictor(), StandaloneDatabaseProvider(app))
        val audioPreferences = AudioPreferences(app)
        daoHelper = PodcastDaoHelper(database, audioPreferences, Storage.getInstance(), cache)
        val teaserRepository = TeaserRepository(retrofit.create(ContentApi::class.java), appResources, DatabaseHelper.getInstance())
        // The repository and daoHelper share one AudioPreferences instance and one database, so
        // what one writes the other reads.
        repository = AudioRepository(DatabaseHelper.getInstance(), daoHelper, appResources, teaserRepository, retrofit.create(CacheApi::class.java), audioPreferences)
        playerHelper = AudioPlayerHelper(cache, app, audioPreferences, repository, database)
    }

    @After
    fun tearDown() {
        // The player is stopped before the database and cache it was built with are closed and
        // released.
        playerHelper.stop()
        database.close()
        cache.release()
    }

    /**
     * Builds an AudioPlayerManager on the same playerHelper, database, daoHelper and cache as
     * setUp. The ExoPlayer DownloadManager gets Runnable::run as its executor, so its tasks run
     * inline on the thread that submits them.
     */
    private fun manager(): AudioPlayerManager {
        val contentApi = retrofit.create(ContentApi::class.java)
        val kioskRepository = KioskRepository(contentApi, DatabaseHelper.getInstance(), TeaserRepository(contentApi, appResources, DatabaseHelper.getInstance()), appResources)
        val authenticateManager = AuthenticateManager(retrofit.create(AuthenticateApi::class.java), kioskRepository, Navigator(app), UserPreferences.getInstance(), appResources)
        val downloads = DownloadManager(app, StandaloneDatabaseProvider(app), cache, DefaultDataSource.Factory(app), Runnable::run)
        return AudioPlayerManager(authenticateManager, playerHelper, kioskRepository, database, daoHelper, AudioPreferences(app), AudioDownloadTracker(downloads))
    }

    /** Runs the main looper until the condition holds, for work that hops to IO and back. */
    private fun idleUntil(condition: () -> Boolean) {
        // The deadline is five seconds. If the condition still fails after that, the assert below
        // fails the test.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            // idle() runs everything posted to the main looper, which delivers results that IO
            // threads post back. The sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Blocks until the player-state observable emits, then returns that first item. The tests
     * compare it against the state they expect.
     */
    private fun state() = playerHelper.observePlayerState().blockingFirst()

    @Test
    fun podcastCardFeedIsFetchedStoredAndReadOffline() = runBlocking<Unit> {
        val podcasts = repository.getPodcasts("main", "").first()
        // The "main" feed yields exactly one podcast.
        assertEquals(listOf("Morning Brief"), podcasts.map { it.podcast.title })
        val episodes = podcasts.single().episodes
        assertEquals(5, episodes.size)
        // The episodes come back ordered newest first by date.
        assertEquals(episodes.sortedByDescending { it.date }, episodes)
        // Reading the podcast back by id returns an equal podcast with the same episodes, so the
        // fetch stored what it returned.
        assertEquals(podcasts.single(), repository.getPodcastWithEpisodes(podcasts.single().podcast.id))

        // Offline the stored feed is shown; a feed never stored fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Only Retrofit is rebuilt. The shared database still holds the feed fetched above.
        retrofit = retrofit.newBuilder().baseUrl("http://localhost:$closedPort/").build()
        val offline = AudioRepository(DatabaseHelper.getInstance(), daoHelper, appResources, TeaserRepository(retrofit.create(ContentApi::class.java), appResources, DatabaseHelper.getInstance()),
            retrofit.create(CacheApi::class.java), AudioPreferences(app))
        // When the fetch fails, the stored "main" feed is returned unchanged.
        assertEquals(podcasts, offline.getPodcasts("main", "").first())
        // Nothing was ever stored for "valley", so the IOException from the refused connection
        // reaches the caller.
        assertThrows(IOException::class.java) { runBlocking { offline.getPodcasts("main", "valley").first() } }
    }

    @Test
    fun refreshKeepsEpisodeProgressAndDropsPodcastsLeavingTheFeed() = runBlocking<Unit> {
        val episode = repository.getPodcasts("main", "").first().single().episodes.first()
        // Writes 40 as the episode's progress directly through the DAO, as if the episode had been
        // partly played.
        database.podcastDao().updateEpisodeProgress(episode.id, 40)

        val refreshed = repository.getPodcasts("main", "").first().single()
        // Fetching the feed again keeps the stored progress of 40 and does not reset it to the
        // server's value.
        assertEquals(40, refreshed.episodes.first { it.id == episode.id }.progress)

        // Saving an empty list for the "main/" feed takes every podcast out of that feed.
        daoHelper.savePodcasts("main/", emptyList())
        assertEquals(emptyList<PodcastWithEpisodes>(), daoHelper.getPodcastsForFeed("main/"))
        // The podcast row itself remains: the table still counts one podcast, though no feed lists
        // it.
        assertEquals(1, daoHelper.getPodcastCount())
    }

    @Test
    fun narratedPlayAllQueuesInOrderAndPlayPauseChangesState() {
        // Uses a fresh manager from manager(), sharing playerHelper and daoHelper with the
        // assertions below.
        val viewModel = KioskNarratedArticleViewModel(repository, manager())
        // Both callbacks do nothing, so messages and requests to open the player have no effect.
        viewModel.dialogHelper = object : DialogHelper {
            override fun showMessage(message: String) {}
            override fun showAudioPlayer() {}
        }
        viewModel.loadArticles("northpost", 1)
        // loadArticles posts its result asynchronously, so the test waits until articles holds a
        // value.
        idleUntil { viewModel.articles.value != null }
        val articles: List<NarratedArticle> = viewModel.articles.value!!
        assertTrue(articles.size > 1)
        // as long as the clip the stand-in serves
        assertEquals(1_000L, articles[0].durationUnit.toMillis(articles[0].duration))

        viewModel.onPlayAllButtonClick(articles)
        // The queue is set up asynchronously, and the current item exists only once that work has
        // finished.
        idleUntil { playerHelper.getCurrentAudioItem() != null }
        // The player's queue and the one persisted through daoHelper both hold the articles' media
        // ids in article order.
        assertEquals(articles.map { it.mediaId }, playerHelper.getQueue().map { it.id })
        assertEquals(articles.map { it.mediaId }, daoHelper.getQueue().map { it.id })
        // Right after Play all, the first article is buffering.
        assertEquals(AudioPlayerState.Buffering(articles[0].mediaId), state())

        // The first click pauses the first article. The second click on the same article moves it
        // out of Pause, to whatever state playback reaches.
        viewModel.onPlayPauseAudioItemClicked(articles[0])
        idleUntil { state() == AudioPlayerState.Pause(articles[0].mediaId) }
        viewModel.onPlayPauseAudioItemClicked(articles[0])
        idleUntil { state() != AudioPlayerState.Pause(articles[0].mediaId) }

        // next() returns true because a second article exists, and the player starts buffering
        // that article.
        assertTrue(playerHelper.next())
        assertEquals(AudioPlayerState.Buffering(articles[1].mediaId), state())
    }

    @Test
    fun playedPositionIsStoredAndResumedAndEpisodeProgressIsInPercent() = runBlocking<Unit> {
        val episode = repository.getPodcasts("main", "").first().single().episodes.first()
        // Sets the stored position to a quarter of the episode's length in milliseconds. For
        // example, a 60-second episode gives 15000.
        val item = episode.toAudioItem("Morning Brief").copy(progress = episode.durationUnit.toMillis(episode.duration) / 4)
        daoHelper.saveQueue(listOf(item))
        // With false as the last argument, the item is expected to load paused at its stored
        // position, as the next assert checks.
        playerHelper.playQueue(daoHelper.getQueue(), 0, false)
        assertEquals(AudioPlayerState.Pause(item.id), state())
        // Stopping the player triggers the save checked below.
        playerHelper.stop()

        assertEquals(AudioPlayerState.Idle, state())
        // The save runs in the background: wait for the episode's percentage, which only it writes.
        suspend fun percent() = repository.getPodcastWithEpisodes(episode.podcastId)!!.episodes.first { it.id == episode.id }.progress
        val end = System.currentTimeMillis() + 5000
        // A quarter of the duration is 25 percent. The loop polls for up to five seconds for that
        // value.
        while (percent() != 25 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(25, percent())
        // The queued audio item keeps its position in milliseconds, unchanged, while the episode
        // stores its progress in percent.
        assertEquals(item.progress, daoHelper.getAudioItem(item.id)!!.progress)
    }
}
