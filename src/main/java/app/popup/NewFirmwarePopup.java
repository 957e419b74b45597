/*
 * Offers a firmware update: shows the version and release notes from a FirmwareResultBean and
 * reports the user's choice to a FirmwarePopupListener. The constructor stores context and
 * listener, builds the view in bindFirmware, then registers the popup as its own dismiss listener.
 * When the bean marks the update as forced, only the confirm button remains.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.FirmwareResultBean;

/**
 * 固件更新
 */
public class NewFirmwarePopup extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Context context;
    public View contentView;
    public View closeButton;
    public View confirmButton;
    public View ignoreButton;
    public FirmwarePopupListener listener;

    public NewFirmwarePopup(Context context, FirmwareResultBean bean, FirmwarePopupListener listener) {
        super(context);
        // Assigned before bindFirmware, which inflates through this field.
        this.context = context;
        this.listener = listener;
        bindFirmware(bean);

        // onDismiss does nothing, so dismissal only restores the host window alpha through the
        // base class wrapper.
        setOnDismissListener(this);
    }

    public final void bindFirmware(FirmwareResultBean firmwareResultBean) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_update_new_firmware, null);

        closeButton = contentView.findViewById(R.id.btn_close);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        ignoreButton = contentView.findViewById(R.id.btn_ignore);

        TextView tvVersion = contentView.findViewById(R.id.version_code);
        TextView tvReleaseNotes = contentView.findViewById(R.id.release_notes);

        tvVersion.setText(firmwareResultBean.getVersion());
        tvReleaseNotes.setText(firmwareResultBean.getReleaseNotes());

        this.setContentView(contentView);
        this.setAnimationStyle(R.style.pop_bot_style);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        // A forced update hides ignore, close and the divider between them, leaving confirm as the
        // only button.
        if (firmwareResultBean.isForceUpdate()) {
            contentView.findViewById(R.id.btn_divider).setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

        setOutsideTouchable(false);
    }

    @Override
    public void onDismiss() {

    }

    public interface FirmwarePopupListener {

        void onConfirm();

        void onCloseRequested(boolean ignoreCurrent);

    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling the listener; close reports ignoreCurrent false, ignore reports
        // true, and confirm calls onConfirm. The listener is called without a null check, so it
        // must be non-null.
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_close) {
            listener.onCloseRequested(false);

        } else if (id == R.id.btn_confirm) {
            listener.onConfirm();

        } else if (id == R.id.btn_ignore) {
            listener.onCloseRequested(true);

        }
    }
}
