/*
 * Implements IMessageDao on a RoomDatabase. Writes go through an insertion adapter, an update
 * adapter and one shared delete statement, each inside its own transaction. Every query binds its
 * string arguments with __statement and reads rows through __queryIMessages or __queryStrings,
 * which release the pooled query when done. __bind fixes the column order that the insert and
 * update SQL share. Queries open no transaction and return a new list that may be empty. A null
 * argument binds SQL NULL, and under = that matches no row.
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

/**
 * Room DAO over the IMessage table. The searches take what their callers pass: a keyword or a
 * message type, then optionally one session's hisChatId. Lists come newest first (by row id).
 */
public final class IMessageDao_Impl implements IMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IMessage> __insertionAdapterOfIMessage;

  private final EntityDeletionOrUpdateAdapter<IMessage> __updateAdapterOfIMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteImg;

  public IMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIMessage = new EntityInsertionAdapter<IMessage>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow __bind's order: slot 1 is id and the twelve strings take slots 2
        // to 13. nullif(?, 0) turns a bound id of 0 into NULL so SQLite picks the next row id, and
        // OR ABORT makes a clash with an existing id throw.
        return "INSERT OR ABORT INTO `IMessage` (`id`,`body`,`category`,`from`,`nickName`,`sessionNickName`,`paltformId`,`sendtime`,`msgid`,`type`,`msgContent`,`nanoSecond`,`hisChatId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMessage value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfIMessage = new EntityDeletionOrUpdateAdapter<IMessage>(__db) {
      @Override
      public String createQuery() {
        // The SET list reuses __bind's thirteen slots, so the WHERE id is the fourteenth
        // placeholder and the id is written back unchanged.
        return "UPDATE OR ABORT `IMessage` SET `id` = ?,`body` = ?,`category` = ?,`from` = ?,`nickName` = ?,`sessionNickName` = ?,`paltformId` = ?,`sendtime` = ?,`msgid` = ?,`type` = ?,`msgContent` = ?,`nanoSecond` = ?,`hisChatId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMessage value) {
        __bind(stmt, value);
        // Binds the current id for the WHERE clause. If no row has this id, nothing changes and no
        // error is raised.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfDeleteImg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Its caller passes a session's hisChatId: deleting a history row drops its messages.
        final String _query = "delete from IMessage where hisChatId = ?";
        return _query;
      }
    };
  }

  @Override
  public void addImg(final IMessage message) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the insert
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateImg(final IMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and that count is dropped here.
      __updateAdapterOfIMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteImg(final String hisChatId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImg.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and hisChatId = NULL matches nothing, so nothing is deleted.
    if (hisChatId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hisChatId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteImg.release(_stmt);
    }
  }

  @Override
  public List<IMessage> queryImg(final String hisChatId) {
    // Newest first: the history panel walks the list from the end to show it oldest first.
    final String _sql = "select * from IMessage where hisChatId = ? order by id desc";
    return __queryIMessages(__statement(_sql, hisChatId));
  }

  @Override
  public List<IMessage> queryNormalImg(final String hisChatId) {
    // Chat messages (no notices) of one session, newest first: the first row is the last message.
    final String _sql = "select * from IMessage where hisChatId = ? and category = '1' order by id desc";
    return __queryIMessages(__statement(_sql, hisChatId));
  }

  @Override
  public List<IMessage> queryPicImg(final String type, final String hisChatId) {
    // The placeholders are type then hisChatId, and __statement binds its varargs in that order,
    // so the argument order must match.
    final String _sql = "select * from IMessage where type = ? and hisChatId = ? order by id desc";
    return __queryIMessages(__statement(_sql, type, hisChatId));
  }

  @Override
  public List<IMessage> queryPicImg(final String type) {
    // Messages of one type ("1" image, "6" file) in every session.
    final String _sql = "select * from IMessage where type = ? order by id desc";
    return __queryIMessages(__statement(_sql, type));
  }

  @Override
  public List<IMessage> queryTextImg(final String keyword, final String hisChatId) {
    // This is the session-scoped form of the keyword search below. instr gives 0 when the keyword
    // is absent and NULL when msgContent or the keyword is null, and both fail > 0.
    final String _sql = "select * from IMessage where category = '1' and type in ('0','100') and instr(msgContent, ?) > 0 and hisChatId = ? order by id desc";
    return __queryIMessages(__statement(_sql, keyword, hisChatId));
  }

  @Override
  public List<IMessage> queryTextImg(final String keyword) {
    // Text and robot messages whose text holds the keyword as typed (instr: no wildcards).
    final String _sql = "select * from IMessage where category = '1' and type in ('0','100') and instr(msgContent, ?) > 0 order by id desc";
    return __queryIMessages(__statement(_sql, keyword));
  }

  @Override
  public List<String> queryImgNickName(final String type, final String hisChatId) {
    // Uses the same filter as queryPicImg(type, hisChatId), reduced to distinct non-null sender
    // names. There is no order by, so the order is whatever SQLite yields.
    final String _sql = "select distinct nickName from IMessage where type = ? and hisChatId = ? and nickName is not null";
    return __queryStrings(__statement(_sql, type, hisChatId));
  }

  @Override
  public List<String> queryImgNickName(final String type) {
    // The senders of the messages that queryPicImg returns, each once.
    final String _sql = "select distinct nickName from IMessage where type = ? and nickName is not null";
    return __queryStrings(__statement(_sql, type));
  }

  @Override
  public List<String> queryImgMsgid() {
    // Spans all sessions with no filter, and with no order by the order is unspecified.
    final String _sql = "select msgid from IMessage";
    return __queryStrings(__statement(_sql));
  }

  @Override
  public List<String> queryTextImgNickName(final String keyword, final String hisChatId) {
    // Adds the session filter to queryTextImgNickName(keyword), so a null hisChatId returns an
    // empty list.
    final String _sql = "select distinct nickName from IMessage where category = '1' and type in ('0','100') and instr(msgContent, ?) > 0 and hisChatId = ? and nickName is not null";
    return __queryStrings(__statement(_sql, keyword, hisChatId));
  }

  @Override
  public List<String> queryTextImgNickName(final String keyword) {
    // The senders of the messages that queryTextImg returns, each once.
    final String _sql = "select distinct nickName from IMessage where category = '1' and type in ('0','100') and instr(msgContent, ?) > 0 and nickName is not null";
    return __queryStrings(__statement(_sql, keyword));
  }

  @Override
  public List<String> queryTextImgHisChatId(final String keyword) {
    // The sessions of the messages that queryTextImg returns, each once.
    final String _sql = "select distinct hisChatId from IMessage where category = '1' and type in ('0','100') and instr(msgContent, ?) > 0 and hisChatId is not null";
    return __queryStrings(__statement(_sql, keyword));
  }

  @Override
  public List<String> queryTextImgHisChatId(final String keyword, final String hisChatId) {
    // With hisChatId fixed, the result is either empty or that one id, so it tells whether the
    // session holds a match. A null hisChatId never matches under =.
    final String _sql = "select distinct hisChatId from IMessage where category = '1' and type in ('0','100') and instr(msgContent, ?) > 0 and hisChatId = ?";
    return __queryStrings(__statement(_sql, keyword, hisChatId));
  }

  private static void __bind(SupportSQLiteStatement stmt, IMessage value) {
    // Slot 1 is the id, and the twelve strings fill slots 2 to 13 in the column order of both
    // write queries. Adding a column means changing this array and both SQL strings together.
    stmt.bindLong(1, value.getId());
    final String[] _values = {value.getBody(), value.getCategory(), value.getFrom(), value.getNickName(), value.getSessionNickName(), value.getPaltformId(), value.getSendtime(), value.getMsgid(), value.getType(), value.getMsgContent(), value.getNanoSecond(), value.getHisChatId()};
    for (int _i = 0; _i < _values.length; _i++) {
      // Null fields are stored as SQL NULL rather than as text.
      if (_values[_i] == null) {
        stmt.bindNull(_i + 2);
      } else {
        stmt.bindString(_i + 2, _values[_i]);
      }
    }
  }

  private static RoomSQLiteQuery __statement(final String _sql, final String... _args) {
    // The pooled query is sized to the argument count. SQLite placeholders are 1-based, hence _i +
    // 1. For example, queryPicImg("1", id) binds "1" to slot 1 and id to slot 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, _args[_i]);
      }
    }
    // The caller owns the query and must release it, and both readers do so in their finally
    // block.
    return _statement;
  }

  private List<IMessage> __queryIMessages(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // Column indexes are looked up once by name, so select * works whatever the column order.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfSessionNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionNickName");
      final int _cursorIndexOfPaltformId = CursorUtil.getColumnIndexOrThrow(_cursor, "paltformId");
      final int _cursorIndexOfSendtime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendtime");
      final int _cursorIndexOfMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "msgid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
      final int _cursorIndexOfNanoSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "nanoSecond");
      final int _cursorIndexOfHisChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "hisChatId");
      // The list is presized to the row count, and an empty result gives an empty list, never
      // null.
      final List<IMessage> _result = new ArrayList<IMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMessage _item;
        _item = new IMessage();
        // Columns are read back into the same fields __bind wrote from, so a NULL column comes
        // back as null.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setBody(_cursor.getString(_cursorIndexOfBody));
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setSessionNickName(_cursor.getString(_cursorIndexOfSessionNickName));
        _item.setPaltformId(_cursor.getString(_cursorIndexOfPaltformId));
        _item.setSendtime(_cursor.getString(_cursorIndexOfSendtime));
        _item.setMsgid(_cursor.getString(_cursorIndexOfMsgid));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
        _item.setNanoSecond(_cursor.getString(_cursorIndexOfNanoSecond));
        _item.setHisChatId(_cursor.getString(_cursorIndexOfHisChatId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns both even when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads column 0 of each row for the single-column selects. Only queryImgMsgid can pass nulls
   * through, because the other queries exclude them in SQL.
   */
  private List<String> __queryStrings(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the one selected column.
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
