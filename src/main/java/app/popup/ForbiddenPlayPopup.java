/*
 * Inflates a fixed message layout into a popup that takes nothing but its Context and closes
 * itself when the OK button is tapped.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sevenblock.uekou.R;

public class ForbiddenPlayPopup extends BasePopupWindow {
    /**
     * Kept because initView reads it, so it must be assigned before initView runs.
     */
    public final Context context;

    public ForbiddenPlayPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public final void initView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.forbidden_play_popup, null);
        setContentView(view);
        view.findViewById(R.id.btn_ok).setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View v) {
        dismiss();
    }
}
