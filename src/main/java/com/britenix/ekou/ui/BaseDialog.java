/*
 * Only forwards the context and theme resource to Dialog; it adds no behaviour of its own.
 */
package com.britenix.ekou.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's small dialogs, built with a dialog theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
