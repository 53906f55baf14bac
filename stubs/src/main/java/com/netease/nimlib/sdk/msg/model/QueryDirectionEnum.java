// Stand-in for the NetEase IM SDK's QueryDirectionEnum: direction of a history query.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_NEW
}
