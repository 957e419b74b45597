/*
 * Builds a bottom sheet for one chat user and reports the chosen action. The constructor inflates
 * the buttons first, then asks the Tencent IM friendship manager for the blacklist; the async
 * result sets blacklisted and relabels the blacklist button, and that flag later decides whether a
 * tap means add or remove. The profile button opens UserProfileActivity, and every button closes
 * the sheet.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.britenix.ekou.activity.UserProfileActivity;

import java.util.List;

/**
 * Bottom action sheet for a chat partner. Actions go to actionListener with the partner's loveId.
 */
public class ChatMoreActionPopup extends BasePopupWindow {

    public final Context context;
    public final String loveId;
    public TextView blacklistButton;
    /**
     * Starts false and is set only by a successful blacklist lookup; until then a blacklist tap is
     * treated as add.
     */
    public boolean blacklisted;
    public TextView accusationButton;
    public TextView showProfileButton;
    public ChatMoreActionListener actionListener;

    public ChatMoreActionPopup(Context context, ChatMoreActionListener actionListener, final String loveId) {
        super(context);
        this.context = context;
        this.loveId = loveId;
        this.actionListener = actionListener;
        // Must run before the lookup so blacklistButton exists when the callback relabels it.
        initViews();

        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> infos) {
                // Scans the whole list; any entry whose user ID equals loveId marks the user as
                // blacklisted.
                for (V2TIMFriendInfo info : infos) {
                    if (info.getUserID().equals(loveId)) {
                        blacklisted = true;
                    }
                }
                blacklistButton.setText(blacklisted ? R.string.delete_blacklist : R.string.add_blacklist);
            }

            // On error the flag stays false and the button keeps the label from the layout.
            @Override
            public void onError(int i, String s) {
            }
        });

    }

    private void onShowProfileClick(View v) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra.user_love_id", loveId);
        context.startActivity(intent);

        dismiss();
    }

    private void onBlacklistClick(View v) {
        // Decided from the flag at tap time, so once the lookup has finished the action matches
        // the label shown.
        if (blacklisted) {
            actionListener.onRemoveFromBlacklist(loveId);
        } else {
            actionListener.onAddToBlacklist(loveId);
        }
        dismiss();
    }

    private void onAccusationClick(View v) {
        actionListener.onReport(loveId);
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * GONE also removes the button's space from the sheet; call it after construction, since the
     * view is looked up in initViews.
     */
    public void hideShowProfile() {
        showProfileButton.setVisibility(View.GONE);
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.popup_chat_activity_more_action, null);
        setContentView(content);

        // 点击空白处时推出半透明遮罩
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps that land on the full-screen content itself reach here; taps on the
                // buttons go to their own listeners.
                dismiss();
            }
        });

        showProfileButton = content.findViewById(R.id.show_profile);
        showProfileButton.setOnClickListener(v -> onShowProfileClick(v));

        View cancel = content.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(v -> onCancelClick(v));

        blacklistButton = content.findViewById(R.id.add_blacklist);
        blacklistButton.setOnClickListener(v -> onBlacklistClick(v));

        accusationButton = content.findViewById(R.id.accusation);
        accusationButton.setOnClickListener(v -> onAccusationClick(v));

        setAnimationStyle(R.style.pop_bot_style);
    }

    /**
     * Implemented by the host; each call receives the loveId given to the constructor.
     */
    public interface ChatMoreActionListener {
        void onReport(String loveId);

        void onRemoveFromBlacklist(String loveId);

        void onAddToBlacklist(String loveId);
    }

}
