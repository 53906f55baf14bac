// Stand-in for the NetEase IM SDK's message object: the IMMessage that MessageBuilder makes, with all state kept locally.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

class LocalMessage implements IMMessage {
    /** Client type of a message made on an Android device. */
    private static final int CLIENT_ANDROID = 1;

    private final String uuid = UUID.randomUUID().toString().replace("-", "");
    private final long time = System.currentTimeMillis();
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String fromAccount;
    private int subtype;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private String content;
    private MsgAttachment attachment;
    private AttachStatusEnum attachStatus;
    private CustomMessageConfig config;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private String pushContent;
    private Map<String, Object> pushPayload;
    private MemberPushOption memberPushOption;
    private NIMAntiSpamOption antiSpamOption;
    private String yidunAntiCheating;
    private String env;
    private Boolean checked;
    private boolean sessionUpdate = true;
    private boolean msgAck;
    boolean deleted;
    private MsgThreadOption threadOption;

    LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** Nicks come from the cloud's user records; a locally made message has none. */
    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public int getSubtype() {
        return subtype;
    }

    @Override
    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public int getFromClientType() {
        // Fixed at 1 even for a message that setDirect marks as received (In), whereas the SDK
        // reports the client type the sender actually used.
        return CLIENT_ANDROID;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    /** The file attachment as JSON (name, url, ext, size), or null. */
    @Override
    public String getAttachStr() {
        // Only file attachments and their image and video subclasses are turned into JSON, with
        // just these four keys; a robot or any other attachment gives null, where the SDK
        // serialises every attachment type.
        if (!(attachment instanceof FileAttachment)) {
            return null;
        }
        FileAttachment file = (FileAttachment) attachment;
        try {
            return new JSONObject().put("name", file.getDisplayName()).put("url", file.getUrl())
                    .put("ext", file.getExtension()).put("size", file.getSize()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    /** Third-party callback data is added by the cloud; none here. */
    @Override
    public String getCallbackExtension() {
        return null;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    @Override
    public MemberPushOption getMemberPushOption() {
        return memberPushOption;
    }

    @Override
    public void setMemberPushOption(MemberPushOption pushOption) {
        this.memberPushOption = pushOption;
    }

    /** Read receipts of the other side arrive from the cloud; there is none here. */
    @Override
    public boolean isRemoteRead() {
        return false;
    }

    @Override
    public boolean needMsgAck() {
        return msgAck;
    }

    @Override
    public void setMsgAck() {
        this.msgAck = true;
    }

    /** Acks are sent for team messages only; there are no teams here. */
    @Override
    public boolean hasSendAck() {
        return false;
    }

    /** Team acks are counted by the cloud; a local message has none. */
    @Override
    public int getTeamMsgAckCount() {
        return 0;
    }

    @Override
    public int getTeamMsgUnAckCount() {
        return 0;
    }

    /** The server id is given by the cloud; 0 for a message never stored there. */
    @Override
    public long getServerId() {
        return 0;
    }

    @Override
    public boolean isInBlackList() {
        return false;
    }

    /** Only the cloud's content check reads this; nothing to keep locally. */
    @Override
    public void setClientAntiSpam(boolean clientAntiSpam) {
    }

    /** Only the cloud's upload reads this; nothing to keep locally. */
    @Override
    public void setForceUploadFile(boolean forceUploadFile) {
    }

    @Override
    public NIMAntiSpamOption getNIMAntiSpamOption() {
        return antiSpamOption;
    }

    @Override
    public void setNIMAntiSpamOption(NIMAntiSpamOption option) {
        this.antiSpamOption = option;
    }

    @Override
    public String getYidunAntiCheating() {
        return yidunAntiCheating;
    }

    @Override
    public void setYidunAntiCheating(String yidunAntiCheating) {
        this.yidunAntiCheating = yidunAntiCheating;
    }

    @Override
    public String getEnv() {
        return env;
    }

    @Override
    public void setEnv(String env) {
        this.env = env;
    }

    @Override
    public Boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isSessionUpdate() {
        return sessionUpdate;
    }

    @Override
    public void setSessionUpdate(boolean sessionUpdate) {
        this.sessionUpdate = sessionUpdate;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean isThread() {
        return threadOption != null;
    }

    @Override
    public MsgThreadOption getThreadOption() {
        return threadOption;
    }

    @Override
    public void setThreadOption(IMMessage parent) {
        // Any non-null parent gives an empty option that holds none of the parent's ids, whereas
        // the SDK fills the option with the parent's thread details; a null parent clears the
        // thread.
        this.threadOption = parent == null ? null : new MsgThreadOption();
    }

    /** Quick comments live in the cloud; none here. */
    @Override
    public long getQuickCommentUpdateTime() {
        return 0;
    }
}
