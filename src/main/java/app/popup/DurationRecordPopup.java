/*
 * Shows a popup whose content is inflated from a layout, displays the given duration as text
 * formatted by TimeFormatUtils.formatSecondsAsMinutes, and dismisses itself when the close button
 * is tapped.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.TimeFormatUtils;

import com.sevenblock.uekou.R;

public class DurationRecordPopup extends BasePopupWindow {

    public DurationRecordPopup(Context context, int duration) {
        super(context);
        initView(context, duration);
    }

    public final void initView(Context context, int duration) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.new_duration_record_popup, null);
        // The content view is set before the lookups below; the close button only dismisses, so no
        // result is reported back to the caller.
        setContentView(view);

        TextView durationView = view.findViewById(R.id.duration);
        durationView.setText(TimeFormatUtils.formatSecondsAsMinutes(duration));

        View closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }
}
