/*
 * Shows a bottom-sliding action menu for one wave item, passing the item and its list position to
 * a WaveActionListener for share, favourite or delete. The share button is hidden when the item is
 * already published, and the favourite label reflects its current favourite state. Every tap,
 * including cancel and the background, ends with the popup dismissed.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.UserWaveDataBean;

public class WaveMoreActionPopup extends BasePopupWindow {
    public Context context;
    public final WaveActionListener listener;
    public final UserWaveDataBean waveData;
    /**
     * Passed back unchanged with every listener call.
     */
    public final int position;
    public TextView shareButton;
    public TextView favoriteButton;
    public TextView cancelButton;
    public TextView deleteButton;

    public WaveMoreActionPopup(Context context, UserWaveDataBean waveData, int position, WaveActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.waveData = waveData;
        this.position = position;
        initView();
    }

    public final void initView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.my_wave_more_action_popup, null);
        setContentView(v);

        shareButton = v.findViewById(R.id.share_button);
        // GONE removes the share action for published items; its listener is still attached but
        // the button cannot be tapped.
        if (waveData.isPublished()) {
            shareButton.setVisibility(View.GONE);
        }

        cancelButton = v.findViewById(R.id.cancel_button);
        favoriteButton = v.findViewById(R.id.favorite_button);
        if (waveData.isFaved()) {
            favoriteButton.setText(R.string.remove_favorite);
        } else {
            favoriteButton.setText(R.string.favorite);
        }

        deleteButton = v.findViewById(R.id.delete_button);
        // clickListener is a field initializer, already set by the time the constructor calls
        // initView.
        v.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        setAnimationStyle(R.style.pop_bot_style);
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are matched by identity against the stored button fields, so those fields must
            // be assigned before any tap; each action calls the listener before dismissing.
            if (v == shareButton) {
                listener.onShare(waveData, position);
                dismiss();
            } else if (v == favoriteButton) {
                listener.onFavorite(waveData, position);
                dismiss();
            } else if (v == deleteButton) {
                listener.onDelete(waveData, position);
                dismiss();
            } else if (v == cancelButton) {
                dismiss();
            } else {
                dismiss();
            }
        }
    };

    public interface WaveActionListener {
        public void onShare(UserWaveDataBean waveData, int position);

        public void onFavorite(UserWaveDataBean waveData, int position);

        public void onDelete(UserWaveDataBean waveData, int position);
    }
}
