/*
 * Shows a modal hint dialog with a single button, and its listener is optional. onCreate inflates
 * the layout, fills in the message and button text, and then wires the confirm button. That button
 * dismisses the dialog and calls onConfirm only when a listener is set. confirmText is a public
 * field read in fillContent, so it must be set before the dialog is first shown.
 */
package com.britenix.ekou.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.AppUtils;

import com.sevenblock.uekou.R;

public class CustomHintOKDialog extends BaseDialog{

    public LayoutInflater inflater;
    public TextView messageView,confirmView;
    public String message,confirmText;
    public CustomHintOKListener listener;

    /**
     * This constructor leaves listener null, so the confirm button only dismisses the dialog.
     */
    public CustomHintOKDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.message = message;
    }

    public CustomHintOKDialog(Context context, String message, CustomHintOKListener listener) {
        super(context, R.style.dialog);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.message = message;
        this.listener = listener;
    }
    /**
     * The body matches the Context overload. An argument whose static type is Activity selects
     * this one, because Java picks the most specific match.
     */
    public CustomHintOKDialog(Activity mContext, String message, CustomHintOKListener listener) {
        super(mContext, R.style.dialog);
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.message = message;
        this.listener = listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fillContent and bindClickListener rely on the views that initViews looks up, so this
        // order must hold.
        initViews();
        fillContent();
        bindClickListener();
    }

    public final void initViews() {
        View view = inflater.inflate(R.layout.dialog_custom_hint, null);
        messageView = view.findViewById(R.id.tv_message);
        confirmView = view.findViewById(R.id.tvConfirm);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    public final void fillContent(){
        messageView.setText(message);
        // Unless AppUtils.isEmpty reports it empty, confirmText replaces the layout's button
        // label.
        if(!AppUtils.isEmpty(confirmText)){
            confirmView.setText(confirmText);
        }
    }

    public final void bindClickListener() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null)listener.onConfirm();
            }
        });
    }

    public interface CustomHintOKListener {
        void onConfirm();
    }
}
