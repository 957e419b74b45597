/*
 * Binds a list of RankWaveDataBean records to rows of rank_wave_list_item, showing profile data, a
 * wave animation, counters and an optional toy icon. The adapter keeps the caller's list reference
 * and reads it at bind time, so the caller must notify the adapter after changing that list. Each
 * holder owns one WaveClickListener, which onBindViewHolder rebinds to the current position and
 * which forwards taps to the RankWaveActionListener by that position. The attach and detach
 * callbacks start and stop each row's wave animation as it enters and leaves the window.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UserSession;
import app.toy.ToyRegistry;
import app.util2.AgeCalculator;
import app.util2.ClickUtils;
import app.util2.ImageLoader;
import app.util2.Logger;
import app.util2.TimeFormatUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.RankWaveDataBean;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.view.UserWaveAnimationView;

import java.util.List;
import java.util.Locale;

public class RankWaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<RankWaveDataBean> waves;
    private final RankWaveActionListener listener;
    /**
     * Labels from the wave_tag string array, loaded once in the constructor and indexed by
     * getTagText.
     */
    private final String[] tags;

    public RankWaveAdapter(Context context, List<RankWaveDataBean> waves, RankWaveActionListener listener) {
        this.context = context;
        this.waves = waves;
        this.listener = listener;
        this.tags = context.getResources().getStringArray(R.array.wave_tag);
    }

    /**
     * Maps a one-based numeric tag string onto the zero-based tags array. Example: "3" parses to
     * 3, is decremented to 2 and returns tags[2]. A string that fails to parse, including null,
     * leaves tagId at 0 and returns tags[0]; so does any out-of-range result, such as "0" giving
     * -1. The array must therefore hold at least one entry.
     */
    private String getTagText(String tagString) {
        int tagId = 0;
        try {
            tagId = Integer.parseInt(tagString);
            tagId--;
        } catch (Exception e) {
            Logger.log("RankWaveDataAdapter", "invalid tag id:" + tagString);
        }
        if (tagId >= 0 && tagId < tags.length) {
            return tags[tagId];
        }
        return tags[0];
    }

    @Override
    public RankWaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_wave_list_item, parent, false);
        return new RankWaveViewHolder(context, rowView);
    }

    @Override
    public int getItemCount() {
        return waves.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RankWaveViewHolder
        // instances.
        RankWaveViewHolder waveHolder = (RankWaveViewHolder) holder;
        RankWaveDataBean wave = waves.get(position);

        ImageLoader.loadImage(wave.getAvatar(), waveHolder.avatar);
        waveHolder.nickname.setText(wave.getNickname());
        // user_age_value is a format string taking one integer; the age and its divider are shown
        // only for a positive age. Both branches set visibility because holders are recycled and
        // would otherwise keep the previous row's state.
        String ageTag = context.getResources().getString(R.string.user_age_value);
        int age = AgeCalculator.getAge(wave.getBirthday());
        if (age > 0) {
            waveHolder.age.setText(String.format(Locale.getDefault(), ageTag, age));
            waveHolder.age.setVisibility(View.VISIBLE);
            waveHolder.ageDivider.setVisibility(View.VISIBLE);
        } else {
            waveHolder.ageDivider.setVisibility(View.GONE);
            waveHolder.age.setVisibility(View.GONE);
        }

        String heightTag = context.getResources().getString(R.string.user_height_value);
        // Same pattern as age: a height of 0 or less hides both the value and its divider.
        if (wave.getHeight() > 0) {
            String height = String.format(Locale.getDefault(), heightTag, wave.getHeight());
            waveHolder.height.setVisibility(View.VISIBLE);
            waveHolder.heightDivider.setVisibility(View.VISIBLE);
            waveHolder.height.setText(height);
        } else {
            waveHolder.heightDivider.setVisibility(View.GONE);
            waveHolder.height.setVisibility(View.GONE);
        }

        waveHolder.favCheckBox.setChecked(wave.isFaved());
        waveHolder.likeCheckBox.setChecked(wave.isLiked());
        waveHolder.signature.setText(wave.getSignature());
        // The second argument is true only when the model string equals "705".
        waveHolder.waveView.setWaveData(wave.getWaveData(), "705".equals(wave.getModel()));
        waveHolder.waveTag.setText(getTagText(wave.getTag()));
        waveHolder.waveDuration.setText(TimeFormatUtils.formatSecondsAsMinutes(wave.getDuration()));
        waveHolder.likeCount.setText(String.valueOf(wave.getLikeCount()));
        waveHolder.playCount.setText(String.valueOf(wave.getPlayCount()));

        // Rebinding on every bind makes the listener report this row's current position rather
        // than the one the recycled holder last showed.
        waveHolder.clickListener.bind(waveHolder, position, listener);

        // When toy pictures are off, the icon becomes INVISIBLE, so it keeps its layout space,
        // while the name becomes GONE; otherwise the icon and name come from the registry entry
        // for the wave's model, if one exists.
        if (!UserSession.isShowToyPic()) {
            waveHolder.toyIcon.setVisibility(View.INVISIBLE);
            waveHolder.toyName.setVisibility(View.GONE);
        } else {
            waveHolder.toyIcon.setVisibility(View.VISIBLE);
            waveHolder.toyName.setVisibility(View.VISIBLE);
            ToyModel toy = ToyRegistry.modelFor(wave.getModel());
            if (toy != null) {
                ImageLoader.loadResource(toy.getToyIconRes(), waveHolder.toyIcon);
                waveHolder.toyName.setText(toy.getToyNameRes());
            }
        }

    }

    /**
     * The signature takes the base ViewHolder type, so the instanceof check guards the cast before
     * starting the row's animation.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!(holder instanceof RankWaveViewHolder)) {
            return;
        }

        RankWaveViewHolder waveHolder = (RankWaveViewHolder) holder;
        waveHolder.waveView.startWave();
    }

    /**
     * Stops the animation of any row leaving the window, mirroring onViewAttachedToWindow.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (!(holder instanceof RankWaveViewHolder)) {
            return;
        }
        RankWaveViewHolder waveHolder = (RankWaveViewHolder) holder;
        waveHolder.waveView.stopWave();
    }

    /**
     * Looks up each child view once at creation so that binding does not search the view tree
     * again; the holder keeps a single WaveClickListener for its whole life.
     */
    public static class RankWaveViewHolder extends RecyclerView.ViewHolder {
        WaveClickListener clickListener;
        ImageView avatar;
        TextView nickname;
        TextView age;
        TextView height;
        android.widget.CheckBox favCheckBox;
        TextView favText;
        android.widget.CheckBox likeCheckBox;
        UserWaveAnimationView waveView;
        TextView signature;
        TextView waveTag;
        TextView waveDuration;
        TextView likeCount;
        TextView playCount;
        ImageView toyIcon;
        TextView toyName;
        View heightDivider;
        View ageDivider;

        public RankWaveViewHolder(Context context, View rowView) {
            super(rowView);
            this.avatar = rowView.findViewById(R.id.user_avatar);
            this.nickname = rowView.findViewById(R.id.user_nickname);
            this.age = rowView.findViewById(R.id.user_age);
            this.height = rowView.findViewById(R.id.user_height);
            this.favCheckBox = rowView.findViewById(R.id.user_has_fav);
            this.likeCheckBox = rowView.findViewById(R.id.user_has_like);
            this.favText = rowView.findViewById(R.id.user_has_fav_text);
            this.signature = rowView.findViewById(R.id.user_signature);
            this.toyIcon = rowView.findViewById(R.id.toy_icon);
            this.toyName = rowView.findViewById(R.id.toy_name);
            this.waveView = rowView.findViewById(R.id.wave_animation_view);
            this.waveTag = rowView.findViewById(R.id.wave_tag);
            this.waveDuration = rowView.findViewById(R.id.wave_duration);
            this.playCount = rowView.findViewById(R.id.wave_play_count);
            this.likeCount = rowView.findViewById(R.id.wave_like_count);
            this.waveView = rowView.findViewById(R.id.wave_animation_view);

            this.ageDivider = rowView.findViewById(R.id.age_divider);
            this.heightDivider = rowView.findViewById(R.id.height_divider);

            this.clickListener = new WaveClickListener();
        }

        /**
         * One listener instance serves every clickable child of a holder; it identifies the source
         * by comparing view references.
         */
        private static class WaveClickListener implements View.OnClickListener {
            RankWaveViewHolder holder;
            int position;
            RankWaveActionListener listener;

            /**
             * Stores the holder, position and callback, then registers itself on eight child
             * views; each later bind overwrites all three fields.
             */
            void bind(RankWaveViewHolder holder, int position, RankWaveActionListener listener) {
                this.holder = holder;
                this.position = position;
                this.listener = listener;
                this.holder.avatar.setOnClickListener(this);
                this.holder.waveView.setOnClickListener(this);
                this.holder.favText.setOnClickListener(this);
                this.holder.favCheckBox.setOnClickListener(this);
                this.holder.likeCheckBox.setOnClickListener(this);
                this.holder.likeCount.setOnClickListener(this);
                this.holder.toyIcon.setOnClickListener(this);
                this.holder.toyName.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Taps that ClickUtils.isFastClick reports for this view's id are dropped before
                // any callback runs.
                if (ClickUtils.isFastClick(view.getId())) {
                    return;
                }
                if (view == this.holder.waveView) {
                    this.listener.onWaveClick(position);
                } else if (view == this.holder.avatar) {
                    this.listener.onAvatarClick(position);
                } else if (view == this.holder.favCheckBox || view == this.holder.favText) {
                    this.listener.onFavClick(position);
                } else if (view == this.holder.likeCheckBox || view == this.holder.likeCount) {
                    this.listener.onLikeClick(position);
                } else if (view == this.holder.toyIcon || view == this.holder.toyName) {
                    this.listener.onToyClick(position);
                }
            }
        }
    }

    /**
     * Each callback receives the adapter position captured at the last bind, which the caller can
     * use to index its own list.
     */
    public interface RankWaveActionListener {
        void onWaveClick(int pos);
        void onAvatarClick(int pos);
        void onFavClick(int pos);
        void onLikeClick(int pos);
        void onToyClick(int pos);
    }

}
