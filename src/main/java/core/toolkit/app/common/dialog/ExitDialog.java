package core.toolkit.app.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sevenblock.uekou.R;

/**
 * Asks whether to leave a running training; confirm calls the listener, either button closes it.
 */
public class ExitDialog extends PopupWindow {

    public interface Listener {
        void onConfirm();
    }

    public ExitDialog(Activity activity, boolean front, final Listener listener) {
        super(activity);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));

        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(front ? Color.parseColor("#F9F6FB") : Color.parseColor("#F4FBFC"));
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(activity);
        message.setText(R.string.exit_training_tip);
        message.setGravity(Gravity.CENTER);
        box.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        TextView cancel = new TextView(activity);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(activity);
        confirm.setText(R.string.confirm);
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(pad, pad, pad, 0);
        confirm.setTextColor(front ? Color.parseColor("#DE60AD") : Color.parseColor("#5AB9CF"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(buttons);
        root.addView(box);
        setContentView(root);
    }
}
