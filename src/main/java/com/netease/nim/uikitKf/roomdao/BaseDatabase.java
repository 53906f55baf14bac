/*
 * Room database class over HisChat and IMessage at schema version 1, with one abstract accessor
 * per table's DAO. exportSchema is off, so no schema file is written.
 */
package com.netease.nim.uikitKf.roomdao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's local store: the agent's sessions and their messages. Built with Room.databaseBuilder,
 * which finds BaseDatabase_Impl beside this class.
 */
@Database(entities = {HisChat.class, IMessage.class}, version = 1, exportSchema = false)
public abstract class BaseDatabase extends RoomDatabase {
    public abstract HisChatDao HisCHatDao();

    public abstract IMessageDao iMessageDao();
}
