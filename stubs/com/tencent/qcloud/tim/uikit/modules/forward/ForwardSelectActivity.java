// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): picks the conversations to forward to. Lists the logged-in
// user's conversations with check boxes; the title bar's right "OK" returns result code 101 with the picked
// ConversationBean list under "forward_select_conversation_key".
package com.tencent.qcloud.tim.uikit.modules.forward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.forward.base.ConversationBean;

import java.util.ArrayList;
import java.util.List;

public class ForwardSelectActivity extends Activity {
    public static final String FORWARD_SELECT_CONVERSATION_KEY = "forward_select_conversation_key";
    public static final int FORWARD_SELECT_ACTIVTY_CODE = 101;

    private final List<V2TIMConversation> conversations = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("Forward to", ITitleBarLayout.POSITION.MIDDLE);
        titleBar.setTitle("OK", ITitleBarLayout.POSITION.RIGHT);
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.setOnRightClickListener(v -> done());
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(titleBar);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE,
                new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        conversations.addAll(result.getConversationList());
                        List<String> names = new ArrayList<>();
                        for (V2TIMConversation c : conversations) {
                            names.add(c.getShowName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(ForwardSelectActivity.this,
                                android.R.layout.simple_list_item_multiple_choice, names));
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
    }

    private void done() {
        ArrayList<ConversationBean> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < conversations.size(); i++) {
            if (checked != null && checked.get(i)) {
                V2TIMConversation c = conversations.get(i);
                boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
                picked.add(new ConversationBean(group ? c.getGroupID() : c.getUserID(), group ? 1 : 0, c.getShowName()));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(FORWARD_SELECT_CONVERSATION_KEY, picked);
        setResult(FORWARD_SELECT_ACTIVTY_CODE, data);
        finish();
    }
}
