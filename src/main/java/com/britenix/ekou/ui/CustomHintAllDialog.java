/*
 * Shows a modal hint dialog with two buttons. The constructor keeps the message and listener, and
 * onCreate then inflates the layout, sets the message and wires the buttons, in that order. The
 * title, cancel and confirm texts come from public fields that initViews reads, so they must be
 * set before the dialog is first shown. Either button closes the dialog and then calls the
 * matching listener method.
 */
package com.britenix.ekou.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.AppUtils;

import com.sevenblock.uekou.R;

public class CustomHintAllDialog extends BaseDialog{

    public LayoutInflater inflater;
    public TextView titleView,contentView,cancelView,confirmView;
    /**
     * These are optional overrides. While AppUtils.isEmpty reports one of them empty, the layout's
     * own text stays in place.
     */
    public String message,titleText,confirmText,cancelText;
    public CustomHintAllListener listener;

    public CustomHintAllDialog(Context context, String message, CustomHintAllListener listener) {
        super(context, R.style.dialog);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because fillContent and bindClickListeners use the views it
        // looks up.
        initViews();
        fillContent();
        bindClickListeners();
    }


    public final void initViews() {
        View view = inflater.inflate(R.layout.dialog_custom_hint_all, null);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        cancelView = view.findViewById(R.id.tvCancel);
        confirmView = view.findViewById(R.id.tvConfirm);
        if(!AppUtils.isEmpty(titleText)){
            titleView.setText(titleText);
        }
        if(!AppUtils.isEmpty(cancelText)){
            cancelView.setText(cancelText);
        }
        if(!AppUtils.isEmpty(confirmText)){
            confirmView.setText(confirmText);
        }
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    public final void fillContent(){
        contentView.setText(message);
    }

    public final void bindClickListeners() {
        // The listener is called without a null check, so one must be passed to the constructor.
        // dismiss runs first, so the callback finds the dialog already closed.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
    }

    public interface CustomHintAllListener {
        void onCancel();
        void onConfirm();
    }
}
