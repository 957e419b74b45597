/*
 * Uses a single TextView as the whole screen and fills it from the merged message in the Intent;
 * if the message, its IM message or the merge element is missing, the screen stays blank.
 */
package com.britenix.ekou.im.forward;

import android.os.Bundle;
import android.widget.TextView;

import com.britenix.ekou.activity.base.BaseActivity;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Shows a merged (forwarded) message given under the extra "forward_merge_message_key": its title
 * and the abstracts of the messages it holds, one a line.
 */
public class ForwardChatActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // The content is set before the checks, so an early return still leaves a blank view
        // rather than no content.
        setContentView(textView);
        MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("forward_merge_message_key");
        if (messageInfo == null || messageInfo.getTimMessage() == null) {
            return;
        }
        V2TIMMergerElem mergerElem = messageInfo.getTimMessage().getMergerElem();
        if (mergerElem == null) {
            return;
        }
        setTitle(mergerElem.getTitle());
        // Example: title T with abstracts a and b gives the text T, a and b on three lines.
        StringBuilder text = new StringBuilder(mergerElem.getTitle());
        for (String line : mergerElem.getAbstractList()) {
            text.append('\n').append(line);
        }
        textView.setText(text);
    }
}
