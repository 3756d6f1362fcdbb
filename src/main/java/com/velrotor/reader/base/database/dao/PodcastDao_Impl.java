/*
 * Runs PodcastDao's statements against the podcast and podcast_episode tables through Room. Each
 * write uses an insertion adapter or shared statement built in the constructor and runs in its own
 * transaction, which nests in an outer runInTransaction such as the one in
 * PodcastDaoHelper.savePodcasts. Reads acquire a pooled RoomSQLiteQuery and bind its arguments.
 * queryPodcasts or queryEpisodes then maps each row to an entity and releases the query.
 * AudioItemDao_Impl also uses bindNullable for its nullable text columns.
 */
package com.velrotor.reader.base.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Room implementation of PodcastDao, in the form Room's annotation processor generates. Dates are
 * stored as ms and time units by name.
 */
public final class PodcastDao_Impl implements PodcastDao {
  private final RoomDatabase __db;

  /**
   * Both insertion adapters use INSERT OR REPLACE, so an incoming row with a stored id overwrites
   * every column. savePodcasts reads the stored episode progress before inserting so that REPLACE
   * does not reset it.
   */
  private final EntityInsertionAdapter<Podcast> __insertionAdapterOfPodcast;

  private final EntityInsertionAdapter<PodcastEpisode> __insertionAdapterOfPodcastEpisode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearFeed;

  public PodcastDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcast = new EntityInsertionAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `podcast` (`id`,`title`,`imageUrl`,`feed`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        // Indices 1 to 4 follow the column order in createQuery. id is NOT NULL and bound
        // directly; title, imageUrl and feed may be null.
        stmt.bindString(1, value.getId());
        bindNullable(stmt, 2, value.getTitle());
        bindNullable(stmt, 3, value.getImageUrl());
        bindNullable(stmt, 4, value.getFeed());
      }
    };
    this.__insertionAdapterOfPodcastEpisode = new EntityInsertionAdapter<PodcastEpisode>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `podcast_episode` (`id`,`podcastId`,`title`,`author`,`url`,`imageUrl`,`imageSignature`,`duration`,`durationUnit`,`publishedAt`,`progress`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastEpisode value) {
        // podcastId and url are NOT NULL columns and use bindString; the text columns from 3 to 7
        // that are not url may be null.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getPodcastId());
        bindNullable(stmt, 3, value.getTitle());
        bindNullable(stmt, 4, value.getAuthor());
        stmt.bindString(5, value.getUrl());
        bindNullable(stmt, 6, value.getImageUrl());
        bindNullable(stmt, 7, value.getImageSignature());
        stmt.bindLong(8, value.getDuration());
        // The unit is stored by enum name, for example TimeUnit.SECONDS as the text SECONDS, and
        // queryEpisodes reads it back with TimeUnit.valueOf.
        stmt.bindString(9, value.getDurationUnit().name());
        // Stored as ms since the epoch, so getEpisodes can sort by publishedAt as a plain number.
        stmt.bindLong(10, value.getPublishedAt().getTime());
        // The entity's int progress is widened to a long for binding; queryEpisodes reads it back
        // with getInt.
        stmt.bindLong(11, value.getProgress());
      }
    };
    this.__preparedStmtOfUpdateEpisodeProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE podcast_episode SET progress = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfClearFeed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE podcast SET feed = NULL WHERE feed = ?";
      }
    };
  }

  /**
   * Binds SQL NULL for a null string, because the statement's bindString does not accept null. It
   * is package-private static so AudioItemDao_Impl in the same package can share it.
   */
  static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertPodcasts(final List<Podcast> podcasts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each podcast is inserted in turn inside one transaction, so a failure on one rolls back
      // all of them.
      __insertionAdapterOfPodcast.insert(podcasts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEpisodes(final List<PodcastEpisode> episodes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcastEpisode.insert(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEpisodeProgress(final String id, final int progress) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeProgress.acquire();
    // progress arrives as an int and is bound as a long; an unknown id updates no row.
    _stmt.bindLong(1, progress);
    _stmt.bindString(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEpisodeProgress.release(_stmt);
    }
  }

  @Override
  public void clearFeed(final String feed) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFeed.acquire();
    // SQL equality never matches NULL, so podcasts already without a feed are left alone. Example:
    // if rows P1 and P2 have feed a, both end with feed NULL and keep their episodes.
    _stmt.bindString(1, feed);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFeed.release(_stmt);
    }
  }

  @Override
  public List<Podcast> getPodcastsForFeed(final String feed) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcast WHERE feed = ? ORDER BY title", 1);
    _statement.bindString(1, feed);
    return queryPodcasts(_statement);
  }

  @Override
  public List<Podcast> getAllPodcasts() {
    return queryPodcasts(RoomSQLiteQuery.acquire("SELECT * FROM podcast ORDER BY title", 0));
  }

  @Override
  public Podcast getPodcast(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcast WHERE id = ?", 1);
    _statement.bindString(1, id);
    final List<Podcast> _result = queryPodcasts(_statement);
    // id is the primary key, so the list holds at most one podcast.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int getPodcastCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM podcast", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always yields exactly one row; the 0 fallback only covers a cursor with no row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PodcastEpisode> getEpisodes(final String podcastId) {
    // Served by the index on podcastId created in VelrotorDatabase_Impl.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcast_episode WHERE podcastId = ? ORDER BY publishedAt DESC", 1);
    _statement.bindString(1, podcastId);
    return queryEpisodes(_statement);
  }

  @Override
  public PodcastEpisode getEpisode(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcast_episode WHERE id = ?", 1);
    _statement.bindString(1, id);
    final List<PodcastEpisode> _result = queryEpisodes(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<Podcast> queryPodcasts(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied, and no cancellation signal is passed. The finally closes it and
    // releases the query whether mapping succeeds or throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of SELECT * does not matter; a missing column
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "feed");
      final List<Podcast> _result = new ArrayList<Podcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments follow Podcast's constructor order: id, title, imageUrl, feed. getString
        // returns null for a NULL title, imageUrl or feed.
        _result.add(new Podcast(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfImageUrl), _cursor.getString(_cursorIndexOfFeed)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<PodcastEpisode> queryEpisodes(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPodcastId = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfImageSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSignature");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDurationUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "durationUnit");
      final int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<PodcastEpisode> _result = new ArrayList<PodcastEpisode>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The durationUnit text becomes a TimeUnit through valueOf, which throws on a name
        // TimeUnit lacks. The ms in publishedAt become a Date, so a stored 0 reads back as the
        // epoch.
        _result.add(new PodcastEpisode(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfPodcastId),
            _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfAuthor), _cursor.getString(_cursorIndexOfUrl),
            _cursor.getString(_cursorIndexOfImageUrl), _cursor.getString(_cursorIndexOfImageSignature), _cursor.getLong(_cursorIndexOfDuration),
            TimeUnit.valueOf(_cursor.getString(_cursorIndexOfDurationUnit)), new Date(_cursor.getLong(_cursorIndexOfPublishedAt)),
            _cursor.getInt(_cursorIndexOfProgress)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
