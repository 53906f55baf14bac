/*
 * Room DAO for HisChat rows. Updates match by primary key, and deleteChat drops every row with the
 * given userId. Only queryHisChat filters by agent, so queryChat and queryUserId can return
 * repeated userIds.
 */
package com.netease.nim.uikitKf.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface HisChatDao {
    @Insert
    void addChat(HisChat chat);

    @Update
    void updateChat(HisChat chat);

    @Query("delete from HisChat where userId =? ")
    void deleteChat(String userId);

    @Query("select * from HisChat")
    List<HisChat> queryChat();

    @Query("select * from HisChat where isHistory = 'true' and orgUserId =?")
    List<HisChat> queryHisChat(String orgUserId);

    @Query("select userId from HisChat")
    List<String> queryUserId();
}
