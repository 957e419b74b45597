/*
 * Shows a modal progress layout with an optional message, and touches outside it do not close it.
 * The message field must be set before the dialog is first shown, because onCreate reads it only
 * once while building the view.
 */
package com.britenix.ekou.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.AppUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.ui.BaseDialog;

public class ProgressDialog extends BaseDialog {

    public String message;
    public LayoutInflater layoutInflater;
    public TextView descriptionView;

    public ProgressDialog(Context context) {
        super(context, R.style.dialog);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(R.layout.progress_dialog, null);
        descriptionView = view.findViewById(R.id.tvDes);
        // When message is empty, the text view keeps whatever text the inflated layout gives it.
        if (!AppUtils.isEmpty(message)) {
            descriptionView.setText(message);
        }
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

}
