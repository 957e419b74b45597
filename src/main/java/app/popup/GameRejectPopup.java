/*
 * Inflates a fixed rejection layout into a popup with no state of its own, which dismisses itself
 * when its OK button is tapped.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sevenblock.uekou.R;

public class GameRejectPopup extends BasePopupWindow {
    public GameRejectPopup(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.game_reject_popup, null);
        setContentView(view);

        // findViewById returns null if the layout has no btn_ok, which would make the next line
        // throw.
        View okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View v) {
        dismiss();
    }
}
