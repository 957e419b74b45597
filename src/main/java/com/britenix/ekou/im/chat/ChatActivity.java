/*
 * Creates a new ChatFragment in each onCreate, hands it the launching Intent's extras as its
 * arguments and places it in the content root; later results are routed to that fragment.
 */
package com.britenix.ekou.im.chat;

import android.content.Intent;
import android.os.Bundle;

import app.chat.ChatFragment;

import com.britenix.ekou.activity.base.BaseActivity;

/**
 * Hosts ChatFragment for the chat given under the extra "chatInfo" (a ChatInfo). A remote game
 * started from the chat (request code 0x2000) returns its result here, and it is sent to the chat
 * as a game message.
 */
public class ChatActivity extends BaseActivity {

    private ChatFragment chatFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        // Using replace rather than add removes any fragment already in the content root, such as
        // one the system restored.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, chatFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, or a null Intent, is ignored here after the superclass
        // has seen it.
        if (requestCode == 0x2000 && resultCode == 1000 && data != null) {
            chatFragment.sendGameMessage(data);
        }
    }
}
