/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core): a dialog with a content
 * text and an optional progress bar, built in code on android.app.Dialog.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final TextView contentView;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        // The layout is only a progress bar beside the content text; the library's dialog also has
        // a title, icon and action buttons, all set through its Builder.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        if (builder.showProgress) {
            ProgressBar bar = builder.indeterminate ? new ProgressBar(context)
                    : new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(builder.indeterminate);
            bar.setMax(builder.progressMax);
            root.addView(bar);
        }
        contentView = new TextView(context);
        contentView.setPadding(pad, 0, 0, 0);
        contentView.setText(builder.content);
        contentView.setVisibility(builder.content == null ? View.GONE : View.VISIBLE);
        root.addView(contentView);
        setContentView(root);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
    }

    public static class Builder {
        private final Context context;
        private CharSequence content;
        private boolean showProgress;
        private boolean indeterminate;
        private int progressMax;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
