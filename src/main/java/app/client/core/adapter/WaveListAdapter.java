/*
 * Binds a list of wave beans into rows built in code rather than from a layout. Each row's text
 * joins the toy name from ToyRegistry, a tag label from the wave_tag string array and the duration
 * formatted by TimeFormatUtils. The adapter keeps the caller's list, not a copy, so changes to it
 * show once the caller notifies the adapter. Likes, plays and the more button are not acted on
 * here; the adapter only routes them, by position, to the WaveItemListener.
 */
package app.client.core.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.toy.ToyRegistry;
import app.util2.TimeFormatUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.common.response.UserWaveDataBean;

import java.util.List;

/**
 * Rows of a user's waves: toy, tag and duration, a like box with its count, play, and (for the
 * owner) a "more" button. Clicks report the position captured at bind to the listener.
 */
public class WaveListAdapter extends RecyclerView.Adapter<WaveListAdapter.WaveViewHolder> {

    /**
     * Each method gets the position the row had when it was last bound, an index into the list
     * passed to the constructor.
     */
    public interface WaveItemListener {
        void onLike(int position);

        void onPlay(int position);

        void onMore(int position);
    }

    private final Context context;
    /**
     * When false, the more button is hidden on every row.
     */
    private final boolean isSelf;
    private final List<UserWaveDataBean> waves;
    private final WaveItemListener listener;
    /**
     * Tag labels loaded once in the constructor, indexed by tag id minus one.
     */
    private final String[] tags;

    public WaveListAdapter(Context context, boolean isSelf, List<UserWaveDataBean> waves, WaveItemListener listener) {
        this.context = context;
        this.isSelf = isSelf;
        this.waves = waves;
        this.listener = listener;
        this.tags = context.getResources().getStringArray(R.array.wave_tag);
    }

    @Override
    public WaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row has the same layout, built in code.
        return new WaveViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(final WaveViewHolder holder, final int position) {
        UserWaveDataBean wave = waves.get(position);
        // A model unknown to ToyRegistry gives null, and the toy name is then left empty.
        ToyModel toy = ToyRegistry.modelFor(wave.getModel());
        String toyName = toy == null ? "" : context.getString(toy.getToyNameRes());
        // Tag ids start at 1; an unknown one shows the first label.
        int tag = wave.getTag() - 1;
        // For example tag 3 reads tags[2], while 0 or a value past the end of the array falls back
        // to tags[0].
        String tagText = tag >= 0 && tag < tags.length ? tags[tag] : tags[0];
        holder.info.setText(toyName + "  " + tagText + "  " + TimeFormatUtils.formatSecondsAsMinutes(wave.getDuration()));
        holder.like.setChecked(wave.isLiked());
        holder.like.setText(String.valueOf(wave.getLikeCount()));
        // Set on every bind, because a recycled holder may have shown another user's row state
        // before.
        holder.more.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        // New listeners are set on every bind so that each one closes over this row's position and
        // holder.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box shows the server state; it changes when the like request succeeds.
                holder.like.setChecked(!holder.like.isChecked());
                // CompoundButton toggles itself before this listener runs, so the flip above puts
                // the box back to its bound state before the listener is told.
                listener.onLike(position);
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlay(position);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMore(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return waves.size();
    }

    public static class WaveViewHolder extends RecyclerView.ViewHolder {
        final TextView info;
        final CheckBox like;
        final TextView play;
        final TextView more;

        WaveViewHolder(Context context) {
            // The row itself is the item view; its children are added below in a fixed order:
            // info, like, play, more.
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            // RecyclerView needs its own LayoutParams on item views: full width, height of the
            // content.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 12dp in pixels, truncated; e.g. 36 at density 3.0 and 31 at 2.625, used around the
            // row and beside the buttons.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            info = new TextView(context);
            like = new CheckBox(context);
            play = new TextView(context);
            play.setText("\u25B6");
            play.setPadding(pad, 0, pad, 0);
            more = new TextView(context);
            more.setText("\u22EF");
            more.setPadding(pad, 0, 0, 0);
            // Width 0 with weight 1 lets the info text take whatever width the three buttons
            // leave.
            row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(like);
            row.addView(play);
            row.addView(more);
        }
    }
}
