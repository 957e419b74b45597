// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the outcome of a friend or blacklist operation on one user
// (result code 0 means done).
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    private final String userID;
    private final int resultCode;
    private final String resultInfo;

    V2TIMFriendOperationResult(String userID, int resultCode, String resultInfo) {
        this.userID = userID;
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
