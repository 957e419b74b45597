/*
 * Shows a device-not-connected notice whose only wired button, OK, closes it.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sevenblock.uekou.R;

public class DeviceNotConnectPopup extends BasePopupWindow {

    public DeviceNotConnectPopup(Context context) {
        super(context);
        initViews(context);
    }

    private void onOkClick(View v) {
        dismiss();
    }

    /**
     * Inflates device_not_connect_popup and attaches a handler only to btn_ok; other views in that
     * layout get none.
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.device_not_connect_popup, null);
        setContentView(contentView);

        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> onOkClick(v));

    }
}
