/*
 * Turns custom IM messages whose JSON payload carries the business ID "UEKOU-GAME" into chat list
 * items with their own view holder and conversation summary. createCommonInfoFromTimMessage parses
 * the custom element with Gson and wraps a match in UekouGameMessageInfo with a fixed message
 * type. createCommonViewHolder builds a GameViewHolder only for that type. bindCommonViewHolder
 * hands the holder and message to MessageDispatcher, which parses the payload again and passes it
 * to GameMessageBinder. SummaryProvider supplies conversation-list text for the same marker class,
 * and no state is kept between these calls.
 */
package com.britenix.ekou.im.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import app.game.message.GameMessageBinder;
import app.util2.Logger;

import com.google.gson.Gson;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IBaseAction;
import com.tencent.qcloud.tim.uikit.base.IBaseInfo;
import com.tencent.qcloud.tim.uikit.base.IBaseViewHolder;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIConversationControllerListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

public class UekouGameChatController implements TUIChatControllerListener {
    /**
     * Tag for every log line written here, including those from the nested MessageDispatcher
     * through getTag.
     */
    public static final String TAG = UekouGameChatController.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Empty subclass used as a marker: the instanceof checks in bindCommonViewHolder and
     * SummaryProvider recognise game messages by this type alone.
     */
    public static class UekouGameMessageInfo extends MessageInfo {

    }

    /**
     * Returns null for every message it does not claim: non-custom elements, missing data, JSON
     * that fails to parse, or a business ID other than "UEKOU-GAME". The version field is not
     * checked here. Example: {"businessID":"UEKOU-GAME","version":4} yields a
     * UekouGameMessageInfo, while the same payload with businessID "OTHER" yields null.
     */
    @Override
    public IBaseInfo createCommonInfoFromTimMessage(V2TIMMessage imMsg) {
        if (imMsg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            V2TIMCustomElem customElem = imMsg.getCustomElem();
            if (customElem != null && customElem.getData() != null) {
                UekouGameMessage uekouGameMessage = null;
                try {
                    // Bytes are decoded with the platform default charset. A parse failure is
                    // logged with the raw payload and leaves uekouGameMessage null, so the method
                    // falls through to return null.
                    uekouGameMessage = new Gson().fromJson(new String(customElem.getData()), UekouGameMessage.class);
                } catch (Exception e) {
                    Logger.error(TAG, "invalid json: " + (new String(customElem.getData())) + " " + e.getMessage());
                }
                if (uekouGameMessage != null) {
                    // TextUtils.equals treats a null business ID as no match rather than throwing.
                    if (TextUtils.equals(uekouGameMessage.getBusinessID(), "UEKOU-GAME")) {
                        UekouGameMessageInfo result = new UekouGameMessageInfo();
                        // Must match the viewType checked in createCommonViewHolder; if one changes alone, it
                        // returns null for these messages.
                        result.setMsgType(100100);
                        MessageInfoUtil.setMessageInfoCommonAttributes(result, imMsg);
                        Context context = TUIKit.getAppContext();
                        // The extra text is set only when the UI kit has an app context; without
                        // one the message is still returned, just without that text.
                        if (context != null) {
                            result.setExtra(context.getString(R.string.custom_msg));
                        }
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This controller registers no extra actions.
     */
    @Override
    public List<IBaseAction> onRegisterMoreActions() {
        return null;
    }

    /**
     * Returns the uekou_game string for game messages and null for any other info; it reads the
     * string through AppContext rather than the UI kit context.
     */
    public static class SummaryProvider implements TUIConversationControllerListener {
        @Override
        public CharSequence getConversationDisplayString(IBaseInfo messageInfo) {
            if (messageInfo instanceof UekouGameMessageInfo) {
                return AppContext.getInstance().getContext().getString(R.string.uekou_game);
            }
            return null;
        }
    }


    /**
     * Adds no behaviour to MessageCustomHolder; it is created only for the game message type.
     */
    public static class GameViewHolder extends MessageCustomHolder {

        public GameViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns null for any other viewType and for a null parent. The layout is inflated with
     * attachToRoot false, leaving the list to attach the view.
     */
    @Override
    public IBaseViewHolder createCommonViewHolder(ViewGroup parent, int viewType) {
        // 获取自定义消息渲染的自定义ViewHolder
        if (viewType != 100100) {
            return null;
        }
        if (parent == null) {
            return null;
        }
        View view = LayoutInflater.from(TUIKit.getAppContext()).inflate(R.layout.message_adapter_item_content, parent, false);
        return new GameViewHolder(view);
    }

    /**
     * Stateless binder that parses the payload a second time, independent of
     * createCommonInfoFromTimMessage, and binds only supported protocol versions.
     */
    public static class MessageDispatcher {

        public void dispatch(ICustomMessageViewGroup holder, MessageInfo messageInfo, int position) {
            if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return;
            }
            V2TIMCustomElem customElem = messageInfo.getTimMessage().getCustomElem();
            UekouGameMessage gameMessage = null;
            try {
                gameMessage = new Gson().fromJson(new String(customElem.getData()), UekouGameMessage.class);
            } catch (Exception e) {
                Logger.error(getTag(), "invalid json: " + (new String(customElem.getData())) + " " + e.getMessage());
            }

            // A failed parse is logged twice, as an error above and a warning here, and nothing is
            // bound.
            if (gameMessage == null) {
                Logger.warn(getTag(), "No Custom Data: " + new String(customElem.getData()));
                return;
            }
            // Version 1 is the old protocol, identified by version alone, so its business ID is
            // not compared; version 4 must also carry "UEKOU-GAME". Example: version 4 with
            // "OTHER" and version 2 with "UEKOU-GAME" both end in the unsupported-version log.
            int version = gameMessage.getVersion();
            if (version == 1 ||
                    (version == 4 && gameMessage.getBusinessID().equals("UEKOU-GAME"))) {
                // The game view is bound only for MessageBaseHolder holders; other holders are left
                // untouched.
                if (holder instanceof MessageBaseHolder) {
                    MessageBaseHolder viewHolder = (MessageBaseHolder) holder;
                    GameMessageBinder.bindGameMessage(holder, gameMessage, position, viewHolder.getOnItemClickListener(), messageInfo);
                }
            } else {
                Logger.error(getTag(), "unsupported version: " + gameMessage);
            }
        }
    }

    /**
     * 分发列表中的ViewHolder，根据info显示在列表中的信息
     *
     * @param holder 消息Adapter的ViewHolder
     * @param info   消息对象
     * @return 是否消费成功
     */
    @Override
    public boolean bindCommonViewHolder(IBaseViewHolder holder, IBaseInfo info, int position) {
        // Returns true whenever both types match, even if the dispatcher then skips binding; any
        // other pairing returns false.
        if (holder instanceof ICustomMessageViewGroup && info instanceof UekouGameMessageInfo) {
            ICustomMessageViewGroup viewHolder = (ICustomMessageViewGroup) holder;

            MessageInfo messageInfo = (MessageInfo) info;

            new MessageDispatcher().dispatch(viewHolder, messageInfo, position);
            return true;
        }
        return false;
    }
}
