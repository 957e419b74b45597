/*
 * Shows a confirm dialog with a message and OK and Cancel buttons. Callers set the text with
 * setMessage and the callback with setListener; a tap calls the matching listener method, if one
 * is set, and then dismisses.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sevenblock.uekou.R;

public class ConfirmDialogPopup extends BasePopupWindow implements View.OnClickListener {

    public TextView messageText;
    public TextView cancelButton;
    public TextView okButton;
    public ConfirmListener listener;

    public ConfirmDialogPopup(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_confirm, null);
        setContentView(contentView);

        messageText = contentView.findViewById(R.id.msg);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        okButton = contentView.findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The popup is its own click handler, so the buttons are told apart by view ID; any other ID
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // The listener is optional; without one a tap only dismisses.
            if (listener != null) listener.onConfirm();
            dismiss();

        } else if (id == R.id.btn_cancel) {
            if (listener != null) listener.onCancel();
            dismiss();

        }
    }

    public static interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

}
