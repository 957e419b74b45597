/*
 * Dialog whose onCreate runs the base setup and then an empty initView, so it adds no content of
 * its own.
 */
package com.britenix.ekou.ui;

import android.os.Bundle;

public class UpdateSoftwareVersionDialog extends BaseDialog {
    protected UpdateSoftwareVersionDialog() {
        super(null, 0);
    }

    public final void initView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
