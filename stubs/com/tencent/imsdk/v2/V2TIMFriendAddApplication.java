// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a request to add a user as a friend.
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    private final String userID;
    private String addSource;

    public V2TIMFriendAddApplication(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setAddSource(String addSource) {
        this.addSource = addSource;
    }
}
