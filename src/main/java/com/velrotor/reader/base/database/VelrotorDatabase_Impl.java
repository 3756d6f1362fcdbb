/*
 * Opens the audio SQLite database for Room. On first open, createOpenHelper builds three tables,
 * an index and an identity row; on every open it hooks up invalidation tracking; it then hands the
 * helper to the SQLite factory the builder configured. Each DAO getter creates its DAO on the
 * first call and returns that same instance afterwards. Table and column names here must match the
 * DAOs' SQL, their bind indices and the names given to the invalidation tracker.
 */
package com.velrotor.reader.base.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velrotor.reader.base.database.dao.AudioItemDao;
import com.velrotor.reader.base.database.dao.AudioItemDao_Impl;
import com.velrotor.reader.base.database.dao.PodcastDao;
import com.velrotor.reader.base.database.dao.PodcastDao_Impl;

/**
 * Room implementation of VelrotorDatabase, in the form Room's annotation processor generates;
 * Room.databaseBuilder finds it by name.
 */
public final class VelrotorDatabase_Impl extends VelrotorDatabase {
  /**
   * Written into room_master_table when the tables are created and passed to RoomOpenHelper as
   * both the current and the legacy hash. On each open, RoomOpenHelper compares the stored value
   * with this one and rejects a database whose value differs.
   */
  private static final String IDENTITY_HASH = "velrotor-audio-1";

  /**
   * volatile so that the unlocked first null check in podcastDao sees an instance that another
   * thread has fully built.
   */
  private volatile PodcastDao _podcastDao;

  private volatile AudioItemDao _audioItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the @Database annotation. RoomOpenHelper
    // compares it with the file's version to choose between creating, migrating and simply
    // opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast` (`id` TEXT NOT NULL, `title` TEXT, `imageUrl` TEXT, `feed` TEXT, PRIMARY KEY(`id`))");
        // Column order is the order the insertion adapter in PodcastDao_Impl binds. durationUnit
        // holds an enum name and publishedAt holds ms. The index on podcastId serves getEpisodes;
        // no foreign key links podcastId to the podcast table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast_episode` (`id` TEXT NOT NULL, `podcastId` TEXT NOT NULL, `title` TEXT, `author` TEXT, `url` TEXT NOT NULL, `imageUrl` TEXT, `imageSignature` TEXT, `duration` INTEGER NOT NULL, `durationUnit` TEXT NOT NULL, `publishedAt` INTEGER NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_podcast_episode_podcastId` ON `podcast_episode` (`podcastId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_item` (`id` TEXT NOT NULL, `title` TEXT, `subtitle` TEXT, `url` TEXT NOT NULL, `imageUrl` TEXT, `duration` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `queuePosition` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table; its single row keeps the identity hash that later opens check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // SQLite drops an index together with its table, so index_podcast_episode_podcastId needs
        // no DROP of its own.
        _db.execSQL("DROP TABLE IF EXISTS `podcast`");
        _db.execSQL("DROP TABLE IF EXISTS `podcast_episode`");
        _db.execSQL("DROP TABLE IF EXISTS `audio_item`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Runs on every open, not only the first, so the invalidation tracker is set up for the
        // tables named in createInvalidationTracker each time.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE names exactly; a write to any of them marks that
    // table as changed for observers.
    return new InvalidationTracker(this, "podcast", "podcast_episode", "audio_item");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since deleting and vacuuming every table blocks.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `podcast`");
      _db.execSQL("DELETE FROM `podcast_episode`");
      _db.execSQL("DELETE FROM `audio_item`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PodcastDao podcastDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. The second check
    // under the lock stops two threads from each building one.
    if (_podcastDao == null) {
      synchronized (this) {
        if (_podcastDao == null) {
          _podcastDao = new PodcastDao_Impl(this);
        }
      }
    }
    return _podcastDao;
  }

  @Override
  public AudioItemDao audioItemDao() {
    if (_audioItemDao == null) {
      synchronized (this) {
        if (_audioItemDao == null) {
          _audioItemDao = new AudioItemDao_Impl(this);
        }
      }
    }
    return _audioItemDao;
  }
}
