package com.britenix.ekou.im.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.p.a.a.a.i;
import b.p.a.a.a.k.e_2;
import b.p.a.a.a.k.h_2;
import app.core.AppContext;
import app.game.message.GameMessageBinder;
import app.util2.Logger;

import com.google.gson.Gson;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * Maps IM custom messages whose JSON businessID is "UEKOU-GAME" to UekouGameMessageInfo with type
 * 100100, builds view holders for that type and binds them.
 */
public class UekouGameChatController implements h_2 {
    public static final String TAG = UekouGameChatController.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    public static class UekouGameMessageInfo extends MessageInfo {

    }

    @Override
    public b.p.a.a.a.k.c_2 c(V2TIMMessage imMsg) {
        // Returns null for non-custom elements, missing data, unparsable JSON or any other
        // businessID.
        if (imMsg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            V2TIMCustomElem customElem = imMsg.getCustomElem();
            if (customElem != null && customElem.getData() != null) {
                UekouGameMessage uekouGameMessage = null;
                try {
                    uekouGameMessage = new Gson().fromJson(new String(customElem.getData()), UekouGameMessage.class);
                } catch (Exception e) {
                    Logger.error(TAG, "invalid json: " + (new String(customElem.getData())) + " " + e.getMessage());
                }
                if (uekouGameMessage != null) {
                    // TextUtils.equals tolerates a null businessID, so such payloads fall through
                    // to null.
                    if (TextUtils.equals(uekouGameMessage.getBusinessID(), "UEKOU-GAME")) {
                        UekouGameMessageInfo result = new UekouGameMessageInfo();
                        // Must match the viewType checked in d(); if one changes alone, d()
                        // returns null for these messages.
                        result.G(100100);
                        b.p.a.a.a.n.f.b_2.v(result, imMsg);
                        Context context = i.b();
                        // With no context the display text is left unset, but the info is still
                        // returned.
                        if (context != null) {
                            result.x(context.getString(R.string.custom_msg));
                        }
                        return result;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<b.p.a.a.a.k.b_2> a() {
        return null;
    }

    public static class SummaryProvider implements b.p.a.a.a.k.i {
        @Override
        public CharSequence a(b.p.a.a.a.k.c_2 messageInfo) {
            // Only game infos get a summary; every other info yields null.
            if (messageInfo instanceof UekouGameMessageInfo) {
                return AppContext.getInstance().getContext().getString(R.string.uekou_game);
            }
            return null;
        }
    }


    public static class GameViewHolder extends b.p.a.a.a.n.a.e.c.b.e_2 {

        public GameViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public e_2 d(ViewGroup parent, int viewType) {
        // 获取自定义消息渲染的自定义ViewHolder
        if (viewType != 100100) {
            return null;
        }
        if (parent == null) {
            return null;
        }
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it yet.
        View view = LayoutInflater.from(i.b()).inflate(R.layout.message_adapter_item_content, parent, false);
        return new GameViewHolder(view);
    }

    public static class MessageDispatcher {

        public void dispatch(b.p.a.a.a.n.a.e.c.b.a_2 holder, MessageInfo messageInfo, int defaultBackGroundId) {
            if (messageInfo.n().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return;
            }
            // The payload is parsed again from the raw message, since the info carries no parsed
            // UekouGameMessage.
            V2TIMCustomElem customElem = messageInfo.n().getCustomElem();
            UekouGameMessage gameMessage = null;
            try {
                gameMessage = new Gson().fromJson(new String(customElem.getData()), UekouGameMessage.class);
            } catch (Exception e) {
                Logger.error(getTag(), "invalid json: " + (new String(customElem.getData())) + " " + e.getMessage());
            }

            if (gameMessage == null) {
                Logger.warn(getTag(), "No Custom Data: " + new String(customElem.getData()));
                return;
            }
            int version = gameMessage.getVersion();
            // Version 1 payloads are accepted without a businessID check; version 4 must carry
            // "UEKOU-GAME". Other versions are only logged.
            if (version == 1 ||
                    (version == 4 && gameMessage.getBusinessID().equals("UEKOU-GAME"))) {
                // The game view is bound only for c_2 holders; other a_2 holders are left
                // untouched.
                if (holder instanceof b.p.a.a.a.n.a.e.c.b.c_2) {
                    b.p.a.a.a.n.a.e.c.b.c_2 viewHolder = (b.p.a.a.a.n.a.e.c.b.c_2) holder;
                    GameMessageBinder.bindGameMessage(holder, gameMessage, defaultBackGroundId, viewHolder.b(), messageInfo);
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
    public boolean b(e_2 holder, b.p.a.a.a.k.c_2 info, int position) {
        // Returns true only when both holder and info belong to this controller; otherwise nothing
        // is bound.
        if (holder instanceof b.p.a.a.a.n.a.e.c.b.a_2 && info instanceof UekouGameMessageInfo) {
            b.p.a.a.a.n.a.e.c.b.a_2 viewHolder = (b.p.a.a.a.n.a.e.c.b.a_2) holder;

            MessageInfo messageInfo = (MessageInfo) info;

            new MessageDispatcher().dispatch(viewHolder, messageInfo, position);
            return true;
        }
        return false;
    }
}
