/*
 * Presents a confirm or cancel prompt whose taps go to an optional BlockActionListener. Both
 * buttons dismiss first and then call onConfirm or onCancel; callers change the text through
 * getMainText and getCancelButton and can restyle confirm with grayOutConfirm.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.BlockActionListener;

import com.sevenblock.uekou.R;

public class SimpleConfirmPopup extends BasePopupWindow {
    public final Context context;
    /**
     * May be null; both click handlers check before calling it.
     */
    public BlockActionListener listener;

    public SimpleConfirmPopup(Context context, BlockActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    public TextView mainText;
    public TextView confirmButton;
    public TextView cancelButton;

    /**
     * Returns the live view, so text set on it shows in the popup; it exists once the constructor
     * has run.
     */
    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getMainText() {
        return mainText;
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.simple_confirm_popup, null);
        setContentView(content);

        ImageView icon = content.findViewById(R.id.icon);
        cancelButton = content.findViewById(R.id.cancel);
        confirmButton = content.findViewById(R.id.confirm);
        mainText = content.findViewById(R.id.main_text);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });


    }

    /**
     * Changes only background and text colour; the click handler stays, so confirm still dismisses
     * and calls onConfirm.
     */
    public void grayOutConfirm() {
        confirmButton.setBackgroundResource(R.drawable.shape_gray_bg_50);
        confirmButton.setTextColor(context.getResources().getColor(R.color.color_333333));
    }
}
