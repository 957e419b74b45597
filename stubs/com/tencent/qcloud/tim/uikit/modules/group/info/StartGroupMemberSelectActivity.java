// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): picks a member to mention ("@") in the group of the
// "groupInfo" extra. The IM stand-in keeps no groups, so the logged-in user's friends are offered. A tap returns
// result code 3 with "user_id_select" and "user_namecard_select".
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class StartGroupMemberSelectActivity extends Activity {
    public static final int RESULT_MEMBER_SELECTED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(final List<V2TIMFriendInfo> friends) {
                final List<String> names = new ArrayList<>();
                for (V2TIMFriendInfo f : friends) {
                    String nick = f.getUserProfile().getNickName();
                    names.add(nick != null && !nick.isEmpty() ? nick : f.getUserID());
                }
                listView.setAdapter(new ArrayAdapter<>(StartGroupMemberSelectActivity.this,
                        android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Intent data = new Intent();
                    data.putExtra("user_id_select", friends.get(position).getUserID());
                    data.putExtra("user_namecard_select", names.get(position));
                    setResult(RESULT_MEMBER_SELECTED, data);
                    finish();
                });
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
