/*
 * Collects a mood choice and a has-toy flag in a bottom-sliding popup and hands both to a
 * PublishListener when publish is tapped. One shared click listener routes every tap by view id:
 * the six mood views update the selection, the toy radios and their labels set hasToy, and the
 * dragger closes the popup. The has-toy default comes from whether GameSession reports a
 * connection when the view is built.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import app.ble2.GameSession;

import com.sevenblock.uekou.R;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.britenix.ekou.view.MoodItemView;

public class MoodPopup extends BasePopupWindow {
    public final Context context;
    public MoodItemView selectedMoodView;
    public RadioButton hasToyRadio;
    public RadioButton noToyRadio;
    /**
     * Replaced in initView, which the constructor always calls, so this initial true is not seen
     * after construction.
     */
    public boolean hasToy = true;
    /**
     * -1 means no mood chosen yet; publishing in that state shows a hint dialog instead of calling
     * the listener.
     */
    public int moodId = -1;
    public PublishListener listener;

    public MoodPopup(Context context, PublishListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
    }

    public final void initView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflate.inflate(R.layout.popup_finding_status_compose, null);
        setContentView(popupView);

        View publishButton = popupView.findViewById(R.id.publish_bottom);
        // clickListener is a field initializer, which runs after super(context) returns and before
        // the constructor calls initView, so it is already non-null here.
        publishButton.setOnClickListener(clickListener);

        View dragger = popupView.findViewById(R.id.dragger);
        dragger.setOnClickListener(clickListener);

        View mood0 = popupView.findViewById(R.id.mood_0);
        mood0.setOnClickListener(clickListener);

        View mood1 = popupView.findViewById(R.id.mood_1);
        mood1.setOnClickListener(clickListener);

        View mood2 = popupView.findViewById(R.id.mood_2);
        mood2.setOnClickListener(clickListener);

        View mood3 = popupView.findViewById(R.id.mood_3);
        mood3.setOnClickListener(clickListener);

        View mood4 = popupView.findViewById(R.id.mood_4);
        mood4.setOnClickListener(clickListener);

        View mood5 = popupView.findViewById(R.id.mood_5);
        mood5.setOnClickListener(clickListener);

        popupView.findViewById(R.id.radio_has_toy_text).setOnClickListener(clickListener);
        popupView.findViewById(R.id.radio_no_toy_text).setOnClickListener(clickListener);
        hasToyRadio = popupView.findViewById(R.id.radio_has_toy);
        noToyRadio = popupView.findViewById(R.id.radio_no_toy);
        hasToyRadio.setOnClickListener(clickListener);
        noToyRadio.setOnClickListener(clickListener);
        // Defaults to having a toy exactly when a session is connected, and checks the matching
        // radio so the UI agrees with hasToy.
        hasToy = GameSession.getInstance().isConnected();
        if(hasToy){
            hasToyRadio.setChecked(true);
        }else{
            noToyRadio.setChecked(true);
        }

        setAnimationStyle(R.style.pop_bot_style);
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dragger) {
                dismiss();
            } else if (id == R.id.mood_0) {
                // The cast requires mood_0 through mood_5 to be MoodItemView in the layout; any
                // other view type throws ClassCastException.
                updateSelectedMood(0, (MoodItemView) v);
            } else if (id == R.id.mood_1) {
                updateSelectedMood(1, (MoodItemView) v);
            } else if (id == R.id.mood_2) {
                updateSelectedMood(2, (MoodItemView) v);
            } else if (id == R.id.mood_3) {
                updateSelectedMood(3, (MoodItemView) v);
            } else if (id == R.id.mood_4) {
                updateSelectedMood(4, (MoodItemView) v);
            } else if (id == R.id.mood_5) {
                updateSelectedMood(5, (MoodItemView) v);
            } else if (id == R.id.publish_bottom) {
                if (moodId == -1) {
                    CustomHintOKDialog dialog = new CustomHintOKDialog(context, context.getString(R.string.no_mood_select_tip));
                    dialog.show();
                }else {
                    // The popup stays open after publishing; closing it is left to the listener or
                    // the dragger.
                    listener.onPublish(moodId, hasToy);
                }
            } else if (id == R.id.radio_has_toy_text) {
                // Tapping a label or the radio itself sets the same state, so both stay in step
                // with hasToy.
                hasToyRadio.setChecked(true);
                hasToy = true;
            } else if (id == R.id.radio_no_toy_text) {
                noToyRadio.setChecked(true);
                hasToy = false;
            } else if (id == R.id.radio_has_toy) {
                hasToyRadio.setChecked(true);
                hasToy = true;
            } else if (id == R.id.radio_no_toy) {
                noToyRadio.setChecked(true);
                hasToy = false;
            }
        }
    };

    /**
     * Marks the tapped view selected and unselects the previous one only if its getMoodId differs
     * from the new index; for example choosing mood 2 then mood 4 selects the mood 4 view,
     * unselects the mood 2 view and tracks the mood 4 view from then on.
     */
    public final void updateSelectedMood(int moodId, MoodItemView moodView) {
        this.moodId = moodId;
        moodView.setSelected(true);
        if (selectedMoodView != null) {
            if (selectedMoodView.getMoodId() != moodId) {
                selectedMoodView.setSelected(false);
            }
        }
        if (selectedMoodView != moodView) {
            selectedMoodView = moodView;
        }
    }


    /**
     * Implemented by the caller; receives the mood index 0 to 5 and the has-toy flag.
     */
    public interface PublishListener {
        public void onPublish(int moodId, boolean hasToy);
    }
}
