/*
 * Presents a bottom-sliding menu of take, pick and delete photo actions whose taps go straight to
 * the caller's click listener, while cancel and taps on the background dismiss the popup through
 * its own onClick. initView must run before bindClickListeners, since the latter uses the views it
 * finds.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sevenblock.uekou.R;

public class SavePicPopup extends BasePopupWindow implements View.OnClickListener {
    public Context context;
    /**
     * Supplied by the caller; the popup does not dismiss itself when the three action buttons are
     * tapped.
     */
    public View.OnClickListener clickListener;

    public View rootView;

    public TextView takePhotoButton;
    public TextView pickPhotoButton;
    public TextView deletePhotoButton;
    public TextView cancelButton;

    public SavePicPopup(Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.clickListener = listener;
        setOutsideTouchable(true);
        initView();
        bindClickListeners();
    }

    public final void bindClickListeners() {
        takePhotoButton.setOnClickListener(clickListener);
        pickPhotoButton.setOnClickListener(clickListener);
        deletePhotoButton.setOnClickListener(clickListener);
        rootView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public final void initView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflate.inflate(R.layout.v_save_pic, null);
        TextView title = rootView.findViewById(R.id.save_pic_title);
        takePhotoButton = rootView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = rootView.findViewById(R.id.btn_pick_photo);
        deletePhotoButton = rootView.findViewById(R.id.btn_delete_photo);
        cancelButton = rootView.findViewById(R.id.btn_canel);
        setContentView(rootView);
        setAnimationStyle(R.style.pop_bot_style);
    }

    public void hideDeleteButton() {
        // Usable any time after construction, since the views exist once the constructor returns;
        // GONE also removes the button's space from the menu.
        deletePhotoButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
