/*
 * Offers a bottom-sliding choice between playing alone, playing through a hyperlink, or
 * cancelling. Both play actions first check GameSession: without a connection the popup closes and
 * AppHelper shows the forbidden-play popup over the activity's decor view. Playing alone starts
 * GamePlaySelfActivity from the stored context, while the hyperlink path is handed to the caller's
 * listener. Taps on cancel, on the root view or outside the window close it.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import app.action.AppHelper;
import app.ble2.GameSession;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.GamePlaySelfActivity;

public class PlayMorePopup extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    public Context context;
    public View rootView;
    public View cancelButton;
    public View playSelfButton;
    public View playHyperlinkButton;
    public PlayHyperlinkListener listener;

    public PlayMorePopup(Context context, PlayHyperlinkListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();

        // Registered for the PopupWindow.OnDismissListener interface; onDismiss is empty, so
        // dismissal has no extra side effects here.
        setOnDismissListener(this);
    }

    public final void initView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflate.inflate(R.layout.popup_play_more, null);
        setContentView(rootView);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        playSelfButton = rootView.findViewById(R.id.btn_play_self);
        playHyperlinkButton = rootView.findViewById(R.id.btn_play_hyperlink);

        setAnimationStyle(R.style.pop_bot_style);
        cancelButton.setOnClickListener(this::onCancelClick);
        playSelfButton.setOnClickListener(this::onPlaySelfClick);
        playHyperlinkButton.setOnClickListener(this::onPlayHyperlinkClick);
        // Together with the root click below, taps outside the content or on its background both
        // dismiss.
        setOutsideTouchable(true);
        rootView.setOnClickListener(this::onRootClick);
    }

    private void onRootClick(View v) {
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onPlaySelfClick(View v) {
        // When not connected, the sheet closes and a loading popup is shown instead, anchored to
        // the activity's window (the closed sheet's view has no window any more).
        if (GameSession.getInstance().isConnected()) {
            Intent intent = new Intent(context, GamePlaySelfActivity.class);
            context.startActivity(intent);
            dismiss();
        } else {
            dismiss();
            // The cast requires the popup to be built with an Activity context; any other Context
            // throws ClassCastException here.
            AppHelper.showForbiddenPlayPopup(context, ((Activity) context).getWindow().getDecorView());
        }
    }

    private void onPlayHyperlinkClick(View v) {
        if (GameSession.getInstance().isConnected()) {
            // Unlike the other branches the popup is not dismissed when connected; the listener
            // decides whether to close it.
            listener.onPlayHyperlink();
        } else {
            dismiss();
            AppHelper.showForbiddenPlayPopup(context, ((Activity) context).getWindow().getDecorView());
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public interface PlayHyperlinkListener {
        public void onPlayHyperlink();
    }
}
