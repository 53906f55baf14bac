/*
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop, validate and open
 * the two tables. Room calls them as the database file is created, migrated or opened. The same
 * instance also tracks invalidation for HisChat and IMessage, clears both tables on request, and
 * lazily creates one DAO per table that all callers share.
 */
package com.netease.nim.uikitKf.roomdao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of BaseDatabase (schema version 1): creates and checks the HisChat and
 * IMessage tables and hands out one DAO of each kind.
 */
public final class BaseDatabase_Impl extends BaseDatabase {
  /**
   * volatile so the unsynchronized first read in the double-checked getters sees a fully built
   * DAO.
   */
  private volatile HisChatDao _hisChatDao;

  private volatile IMessageDao _iMessageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `from` is quoted because FROM is an SQL keyword. Both id columns use AUTOINCREMENT, so
        // ids of deleted rows are never reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HisChat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nickName` TEXT, `platformId` TEXT, `userId` TEXT, `isHistory` TEXT, `orgUserId` TEXT)");
        // These columns must match onValidateSchema exactly, including the spelling paltformId, or
        // opening the database fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` TEXT, `category` TEXT, `from` TEXT, `nickName` TEXT, `sessionNickName` TEXT, `paltformId` TEXT, `sendtime` TEXT, `msgid` TEXT, `type` TEXT, `msgContent` TEXT, `nanoSecond` TEXT, `hisChatId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash is the same string passed to RoomOpenHelper below. On open, a different
        // stored hash means the file's schema and this code disagree.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'afa6a0670d8cebc985e300ea991b760a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration: both tables are dropped before they are created again,
        // and then every registered callback hears onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `HisChat`");
        _db.execSQL("DROP TABLE IF EXISTS `IMessage`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the user callbacks, so an
        // onOpen callback can already query and be tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsHisChat = new HashMap<String, TableInfo.Column>(6);
        _columnsHisChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHisChat.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHisChat.put("platformId", new TableInfo.Column("platformId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHisChat.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHisChat.put("isHistory", new TableInfo.Column("isHistory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHisChat.put("orgUserId", new TableInfo.Column("orgUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHisChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHisChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHisChat = new TableInfo("HisChat", _columnsHisChat, _foreignKeysHisChat, _indicesHisChat);
        final TableInfo _existingHisChat = TableInfo.read(_db, "HisChat");
        if (! _infoHisChat.equals(_existingHisChat)) {
          return new RoomOpenHelper.ValidationResult(false, "HisChat(com.netease.nim.uikitKf.roomdao.HisChat).\n"
                  + " Expected:\n" + _infoHisChat + "\n"
                  + " Found:\n" + _existingHisChat);
        }
        final HashMap<String, TableInfo.Column> _columnsIMessage = new HashMap<String, TableInfo.Column>(13);
        _columnsIMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("sessionNickName", new TableInfo.Column("sessionNickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("paltformId", new TableInfo.Column("paltformId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("sendtime", new TableInfo.Column("sendtime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("msgid", new TableInfo.Column("msgid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("msgContent", new TableInfo.Column("msgContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("nanoSecond", new TableInfo.Column("nanoSecond", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIMessage.put("hisChatId", new TableInfo.Column("hisChatId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIMessage = new TableInfo("IMessage", _columnsIMessage, _foreignKeysIMessage, _indicesIMessage);
        final TableInfo _existingIMessage = TableInfo.read(_db, "IMessage");
        if (! _infoIMessage.equals(_existingIMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "IMessage(com.netease.nim.uikitKf.roomdao.IMessage).\n"
                  + " Expected:\n" + _infoIMessage + "\n"
                  + " Found:\n" + _existingIMessage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "afa6a0670d8cebc985e300ea991b760a", "afa6a0670d8cebc985e300ea991b760a");
    // The file name comes from the configuration, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so observers hear only of changes to HisChat and
    // IMessage.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HisChat","IMessage");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      // DELETE keeps the AUTOINCREMENT counters, so new rows continue after the highest id used
      // before.
      _db.execSQL("DELETE FROM `HisChat`");
      _db.execSQL("DELETE FROM `IMessage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even after a failed delete. VACUUM runs only
      // when no transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read returns an existing DAO cheaply, and the second
   * check under the lock keeps two threads from each creating one.
   */
  @Override
  public HisChatDao HisCHatDao() {
    if (_hisChatDao != null) {
      return _hisChatDao;
    } else {
      synchronized(this) {
        if(_hisChatDao == null) {
          _hisChatDao = new HisChatDao_Impl(this);
        }
        return _hisChatDao;
      }
    }
  }

  /**
   * Same pattern as HisCHatDao, so one IMessageDao_Impl per database instance.
   */
  @Override
  public IMessageDao iMessageDao() {
    if (_iMessageDao != null) {
      return _iMessageDao;
    } else {
      synchronized(this) {
        if(_iMessageDao == null) {
          _iMessageDao = new IMessageDao_Impl(this);
        }
        return _iMessageDao;
      }
    }
  }
}
