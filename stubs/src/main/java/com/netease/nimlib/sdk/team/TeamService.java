// Stand-in for the NetEase IM SDK's TeamService: read receipts of team messages.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class TeamService {
    /**
     * Team receipts come from the cloud; this stand-in has no teams, so there is nothing to refresh.
     */
    public void refreshTeamMessageReceipt(List<IMMessage> messages) {
    }
}
