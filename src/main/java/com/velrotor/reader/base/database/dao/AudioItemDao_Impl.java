/*
 * Runs AudioItemDao's statements against audio_item through Room. Each write reuses a statement
 * compiled in the constructor and runs in its own transaction. Reads go through query, which maps
 * every cursor row to an AudioItem and returns the pooled query to Room.
 * PodcastDaoHelper.saveQueue calls clearQueue and insert inside runInTransaction, so their
 * transactions nest in that outer one and both commit or neither does.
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

import com.velrotor.reader.base.model.room.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of AudioItemDao, in the form Room's annotation processor generates.
 */
public final class AudioItemDao_Impl implements AudioItemDao {
  private final RoomDatabase __db;

  /**
   * Binds each AudioItem to the INSERT OR REPLACE below. Under REPLACE, a row with an existing id
   * is deleted and written anew, so every column, including progress and queuePosition, takes the
   * new values.
   */
  private final EntityInsertionAdapter<AudioItem> __insertionAdapterOfAudioItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearQueue;

  public AudioItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioItem = new EntityInsertionAdapter<AudioItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `audio_item` (`id`,`title`,`subtitle`,`url`,`imageUrl`,`duration`,`progress`,`queuePosition`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioItem value) {
        // Parameter indices follow the column list in createQuery: 1 is id and 8 is queuePosition.
        // id and url are NOT NULL and use bindString; nullable text goes through
        // PodcastDao_Impl.bindNullable, which binds SQL NULL for null.
        stmt.bindString(1, value.getId());
        PodcastDao_Impl.bindNullable(stmt, 2, value.getTitle());
        PodcastDao_Impl.bindNullable(stmt, 3, value.getSubtitle());
        stmt.bindString(4, value.getUrl());
        PodcastDao_Impl.bindNullable(stmt, 5, value.getImageUrl());
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getProgress());
        stmt.bindLong(8, value.getQueuePosition());
      }
    };
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE audio_item SET progress = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfClearQueue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE audio_item SET queuePosition = -1";
      }
    };
  }

  @Override
  public void insert(final List<AudioItem> items) {
    // Room's check that this blocking call is not made while a coroutine transaction holds the
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs the statement once per item. With an empty list nothing is written, but
      // the transaction still commits.
      __insertionAdapterOfAudioItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProgress(final String id, final long progress) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free, or a new one otherwise. It
    // is bound before the transaction starts and released in finally so the next caller can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
    _stmt.bindLong(1, progress);
    _stmt.bindString(2, id);
    __db.beginTransaction();
    try {
      // An unknown id updates no row, and no row is created.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProgress.release(_stmt);
    }
  }

  @Override
  public void clearQueue() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearQueue.acquire();
    __db.beginTransaction();
    try {
      // Example: rows at positions 0, 1 and 2 all become -1, and getQueue then returns an empty
      // list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearQueue.release(_stmt);
    }
  }

  @Override
  public AudioItem getAudioItem(final String id) {
    // The second argument is the number of bind arguments. The query comes from Room's pool, and
    // query releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM audio_item WHERE id = ?", 1);
    _statement.bindString(1, id);
    final List<AudioItem> _result = query(_statement);
    // id is the primary key, so at most one row matches; an empty result gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<AudioItem> getQueue() {
    // Example: rows at positions 2, -1 and 0 yield the item at 0, then the one at 2; the row at -1
    // is outside the queue.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM audio_item WHERE queuePosition >= 0 ORDER BY queuePosition", 0));
  }

  private List<AudioItem> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, so it stays tied to the database until the
    // finally closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of SELECT * does not matter. A missing column
      // throws here instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfQueuePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "queuePosition");
      final List<AudioItem> _result = new ArrayList<AudioItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments follow AudioItem's constructor order. queuePosition is read as an int,
        // duration and progress as longs, and NULL text columns come back as null.
        _result.add(new AudioItem(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle),
            _cursor.getString(_cursorIndexOfSubtitle), _cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfImageUrl),
            _cursor.getLong(_cursorIndexOfDuration), _cursor.getLong(_cursorIndexOfProgress), _cursor.getInt(_cursorIndexOfQueuePosition)));
      }
      return _result;
    } finally {
      // The cursor is closed first, then release returns the query to the pool; it must not be
      // used after that.
      _cursor.close();
      _statement.release();
    }
  }
}
