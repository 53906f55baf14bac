/*
 * Carries the fields of a login result as a serializable value object, with one getter and setter
 * per field and no logic of its own. The two nested classes give shape to nested objects: one
 * holds a single flag read from a key named "7", and the other holds one group name per list
 * element. The Gson annotation shows the class is meant for Gson, which reads and writes fields
 * directly. So JSON keys follow the field names, underscores included, unless a SerializedName
 * says otherwise.
 */
package com.melriza.tcpnim.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginBean implements Serializable {

    private String name;
    private String nickName;
    private String userId;
    /**
     * Stored and returned unchanged; nothing here hides or clears it, so it is included whenever
     * the whole bean is serialized.
     */
    private String token;
    private String org_user_type;
    private String org_id;
    private String org_user_name;
    private String imAccId;
    private String imToken;
    private String appKey;
    private String socketUrl;
    /**
     * Typed as Object, so any JSON shape is accepted. When Gson fills it, an object arrives as a
     * map, an array as a list and a number as a Double, so callers must check the runtime type
     * before casting.
     */
    private Object wssServer;
    private Object turnServer;
    private String org_user_mode;
    private String org_user_service_state;
    private String org_name;
    private String last_logintime;
    private String org_user_phone;
    private String org_user_email;
    private String kbsCutsid;
    /**
     * Also untyped, with the same runtime-type rules as wssServer and turnServer.
     */
    private Object extData;
    private String nmcId;
    private String yonderSocketUrl;
    /**
     * Null when the key is absent, so callers must check it before reading the flag.
     */
    private EnableSpeechToTextBean enableSpeechToText;
    /**
     * Both list getters return the stored reference, not a copy, and a missing key leaves them
     * null rather than empty.
     */
    private List<String> org_user_role;
    private List<GroupNameArrayBean> groupNameArray;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrg_user_type() {
        return org_user_type;
    }

    public void setOrg_user_type(String org_user_type) {
        this.org_user_type = org_user_type;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_user_name() {
        return org_user_name;
    }

    public void setOrg_user_name(String org_user_name) {
        this.org_user_name = org_user_name;
    }

    public String getImAccId() {
        return imAccId;
    }

    public void setImAccId(String imAccId) {
        this.imAccId = imAccId;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public Object getWssServer() {
        return wssServer;
    }

    public void setWssServer(Object wssServer) {
        this.wssServer = wssServer;
    }

    public Object getTurnServer() {
        return turnServer;
    }

    public void setTurnServer(Object turnServer) {
        this.turnServer = turnServer;
    }

    public String getOrg_user_mode() {
        return org_user_mode;
    }

    public void setOrg_user_mode(String org_user_mode) {
        this.org_user_mode = org_user_mode;
    }

    public String getOrg_user_service_state() {
        return org_user_service_state;
    }

    public void setOrg_user_service_state(String org_user_service_state) {
        this.org_user_service_state = org_user_service_state;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getLast_logintime() {
        return last_logintime;
    }

    public void setLast_logintime(String last_logintime) {
        this.last_logintime = last_logintime;
    }

    public String getOrg_user_phone() {
        return org_user_phone;
    }

    public void setOrg_user_phone(String org_user_phone) {
        this.org_user_phone = org_user_phone;
    }

    public String getOrg_user_email() {
        return org_user_email;
    }

    public void setOrg_user_email(String org_user_email) {
        this.org_user_email = org_user_email;
    }

    public String getKbsCutsid() {
        return kbsCutsid;
    }

    public void setKbsCutsid(String kbsCutsid) {
        this.kbsCutsid = kbsCutsid;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

    public String getNmcId() {
        return nmcId;
    }

    public void setNmcId(String nmcId) {
        this.nmcId = nmcId;
    }

    public String getYonderSocketUrl() {
        return yonderSocketUrl;
    }

    public void setYonderSocketUrl(String yonderSocketUrl) {
        this.yonderSocketUrl = yonderSocketUrl;
    }

    public EnableSpeechToTextBean getEnableSpeechToText() {
        return enableSpeechToText;
    }

    public void setEnableSpeechToText(EnableSpeechToTextBean enableSpeechToText) {
        this.enableSpeechToText = enableSpeechToText;
    }

    public List<String> getOrg_user_role() {
        return org_user_role;
    }

    public void setOrg_user_role(List<String> org_user_role) {
        this.org_user_role = org_user_role;
    }

    public List<GroupNameArrayBean> getGroupNameArray() {
        return groupNameArray;
    }

    public void setGroupNameArray(List<GroupNameArrayBean> groupNameArray) {
        this.groupNameArray = groupNameArray;
    }

    public static class EnableSpeechToTextBean implements Serializable {
        /**
         * Binds this field to the JSON key "7", which is not a legal Java identifier. Gson uses
         * this annotation, not the accessor names below, to find the value, and a missing key
         * leaves it false.
         */
        @SerializedName("7")
        private boolean enabled;

        /**
         * Tools that derive property names from is/set prefixes will see a property named _$7
         * rather than enabled; Gson ignores these methods.
         */
        public boolean is_$7() {
            return enabled;
        }

        public void set_$7(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * A static nested class, so it can be created and serialized without an outer LoginBean. Each
     * list element read into groupNameArray becomes one instance.
     */
    public static class GroupNameArrayBean implements Serializable {
        private String group_name;

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }
    }
}
