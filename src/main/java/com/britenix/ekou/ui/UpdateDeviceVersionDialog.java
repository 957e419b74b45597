/*
 * Dialog showing a version message with cancel and confirm buttons. onCreate inflates the content,
 * puts message into the version text and attaches the click handlers, in that order, because the
 * later two steps use the views found by initView. Each button dismisses the dialog before
 * notifying the UpdateListener.
 */
package com.britenix.ekou.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sevenblock.uekou.R;

public class UpdateDeviceVersionDialog extends BaseDialog {

    public LayoutInflater inflater;
    public UpdateListener listener;
    public String message;
    public TextView versionView, cancelView, confirmView;

    protected UpdateDeviceVersionDialog() {
        super(null, 0);
    }

    public static UpdateListener getListener(UpdateDeviceVersionDialog dialog) {
        return dialog.listener;
    }

    public final void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // listener is called with no null check, so it must be assigned before either
                // button is tapped.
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

    public final void showVersion() {
        versionView.setText(message);
    }

    public final void initView() {
        // inflater must be set before onCreate runs; the view is inflated without a parent and
        // then handed to setContentView.
        View contentView = inflater.inflate(R.layout.dialog_bind_device, null);
        versionView = contentView.findViewById(R.id.tv_version);
        cancelView = contentView.findViewById(R.id.tvCancel);
        confirmView = contentView.findViewById(R.id.tvConfirm);
        setContentView(contentView);
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        showVersion();
        bindListeners();
    }

    public interface UpdateListener {
        void onCancel();

        void onConfirm();
    }
}
