/*
 * Stores and reads HisChat rows in a SQLite table through the RoomDatabase held in __db. The
 * constructor builds three reusable write statements once: an insert, an update keyed on id, and a
 * delete keyed on userId. Each write method runs its statement inside its own transaction. Each
 * read method builds a one-off query, maps every cursor row onto a new HisChat or String, and
 * releases the cursor and query in a finally block.
 */
package com.netease.nim.uikitKf.roomdao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class HisChatDao_Impl implements HisChatDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against; the write
   * methods open and end their transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HisChat> __insertionAdapterOfHisChat;

  private final EntityDeletionOrUpdateAdapter<HisChat> __updateAdapterOfHisChat;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChat;

  public HisChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHisChat = new EntityInsertionAdapter<HisChat>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a HisChat whose id was never set (0) is
        // inserted with a NULL id rather than a literal 0; OR ABORT makes a constraint clash throw
        // and undo this statement.
        return "INSERT OR ABORT INTO `HisChat` (`id`,`nickName`,`platformId`,`userId`,`isHistory`,`orgUserId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HisChat value) {
        // Positions 1 to 6 follow the column order in the query above, and each String field that
        // is null is bound as SQL NULL instead of a string.
        stmt.bindLong(1, value.getId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getPlatformId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlatformId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getIsHistory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIsHistory());
        }
        if (value.getOrgUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrgUserId());
        }
      }
    };
    this.__updateAdapterOfHisChat = new EntityDeletionOrUpdateAdapter<HisChat>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by its current id and id is rewritten to that same value, so an
        // update never changes the key; if no row has this id, nothing changes and no error is
        // raised.
        return "UPDATE OR ABORT `HisChat` SET `id` = ?,`nickName` = ?,`platformId` = ?,`userId` = ?,`isHistory` = ?,`orgUserId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HisChat value) {
        stmt.bindLong(1, value.getId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getPlatformId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlatformId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getIsHistory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIsHistory());
        }
        if (value.getOrgUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrgUserId());
        }
        // Seventh parameter fills the WHERE clause, so for a HisChat with id 5 both position 1 and
        // position 7 get 5.
        stmt.bindLong(7, value.getId());
      }
    };
    // Compiled once and handed out by acquire; deleteChat must release it after each use so later
    // calls can reuse it.
    this.__preparedStmtOfDeleteChat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from HisChat where userId =? ";
        return _query;
      }
    };
  }

  @Override
  public void addChat(HisChat chat) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // an exception from the OR ABORT insert rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHisChat.insert(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChat(HisChat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update and returns the count of changed rows, which this method does not
      // pass on, so callers cannot tell whether any row matched.
      __updateAdapterOfHisChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChat(String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChat.acquire();
    int _argIndex = 1;
    // A null userId is bound as NULL, and userId = NULL is never true in SQL, so deleteChat(null)
    // removes no rows, not even those whose userId is null.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on success or on failure, so the shared statement is
      // free for the next delete.
      __preparedStmtOfDeleteChat.release(_stmt);
    }
  }

  @Override
  public List<HisChat> queryChat() {
    // Returns every row in no guaranteed order; an empty table gives an empty list, not null.
    final String _sql = "select * from HisChat";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is absent, so a schema mismatch fails here rather than filling fields with
      // defaults.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
      final int _cursorIndexOfOrgUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgUserId");
      final List<HisChat> _result = new ArrayList<HisChat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HisChat _item;
        _item = new HisChat();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setPlatformId(_cursor.getString(_cursorIndexOfPlatformId));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setIsHistory(_cursor.getString(_cursorIndexOfIsHistory));
        _item.setOrgUserId(_cursor.getString(_cursorIndexOfOrgUserId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally means an exception while mapping
      // leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HisChat> queryHisChat(String orgUserId) {
    // isHistory is compared as text, so only rows whose value is the string 'true' match; a null
    // orgUserId is bound as NULL, matches nothing and yields an empty list.
    final String _sql = "select * from HisChat where isHistory = 'true' and orgUserId =?";
    // The 1 is the number of bind arguments, matching the single placeholder in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orgUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orgUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
      final int _cursorIndexOfOrgUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgUserId");
      final List<HisChat> _result = new ArrayList<HisChat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HisChat _item;
        _item = new HisChat();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setPlatformId(_cursor.getString(_cursorIndexOfPlatformId));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setIsHistory(_cursor.getString(_cursorIndexOfIsHistory));
        _item.setOrgUserId(_cursor.getString(_cursorIndexOfOrgUserId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryUserId() {
    // Only userId is selected, so the cursor holds it at column 0.
    final String _sql = "select userId from HisChat";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // One entry is added per row, so duplicate userIds repeat and a NULL column comes back as
        // null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
