/*
 * Binds DurationRecord entries to RecyclerView rows that show a formatted duration, nickname,
 * avatar and creation date, and forwards row clicks to a listener given at construction. Data
 * flows from the shared list into onBindViewHolder, which fills a DurationRecordHolder whose views
 * were looked up once in its constructor. Each holder carries one RecordClickListener, and
 * onBindViewHolder rebinds it with the current position each time, so a click reports the position
 * of the row's last bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.ClickUtils;
import app.util2.ImageLoader;
import app.util2.TimeFormatUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.DurationRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DurationRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<DurationRecord> records;
    public final Context context;
    public final OnRecordItemClickListener listener;

    public interface OnRecordItemClickListener {
        void onItemClick(int position);
    }

    public DurationRecordAdapter(Context context, List<DurationRecord> data, OnRecordItemClickListener listener) {
        this.context = context;
        this.records = data;
        this.listener = listener;
    }

    @Override
    public DurationRecordHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.duration_record_list_item, viewGroup, false);
        return new DurationRecordHolder(context, view);
    }


    @Override
    public int getItemCount() {
        return records.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        DurationRecord record = records.get(i);
        DurationRecordHolder tHolder = (DurationRecordHolder) holder;
        // The boxed duration is narrowed with intValue before TimeFormatUtils turns it into text.
        String durationStr = TimeFormatUtils.formatSecondsAsMinutes(record.getDuration().intValue());
        tHolder.duration.setText(durationStr);
        tHolder.nickname.setText(record.getNickname());
        ImageLoader.load(record.getAvatar(), tHolder.avatar);
        // createTime is epoch milliseconds, which SimpleDateFormat renders as year-month-day in
        // the device's default time zone. A null time clears the field so a recycled row does not
        // show the previous record's date.
        Long millis = record.getCreateTime();
        if (millis != null) {
            Date date = new Date(millis);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String createTime = format.format(date);
            tHolder.createTime.setText(createTime);
        } else {
            tHolder.createTime.setText("");
        }
        // Rebinding on every bind updates the stored position after the holder is recycled.
        tHolder.clickHandler.bind(tHolder, i, listener);
    }

    /**
     * Holds the row's child views, found once by id, and the row's single click listener.
     */
    public static class DurationRecordHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nickname;
        public TextView duration;
        public TextView createTime;
        public View itemView;

        public DurationRecordHolder.RecordClickListener clickHandler;

        public DurationRecordHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            createTime = itemView.findViewById(R.id.create_time);
            duration = itemView.findViewById(R.id.duration);
            clickHandler = new DurationRecordHolder.RecordClickListener();
        }


        /**
         * Stores the position and listener of the latest bind and installs itself on the whole row
         * view. onClick drops clicks that ClickUtils.isFastClick flags for the view's id, then
         * reports the stored position.
         */
        public static class RecordClickListener implements View.OnClickListener {
            public DurationRecordHolder holder;
            public int position;
            public OnRecordItemClickListener listener;

            public RecordClickListener() {
            }

            public void bind(DurationRecordHolder holder, int position, OnRecordItemClickListener listener) {
                this.holder = holder;
                this.position = position;
                this.listener = listener;
                this.holder.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v.getId())) return;
                listener.onItemClick(position);
            }
        }
    }
}
