/*
 * Binds HeartRecord entries to RecyclerView rows showing the score gained, nickname, avatar, a
 * model image and the creation time, and forwards row clicks to a listener fixed at construction.
 * onBindViewHolder reads the shared list by position and fills a HeartRecordHolder whose views
 * were found once when it was created. Each holder owns one HeartRecordClickListener, which is
 * rebound on every bind so it reports the row's current position.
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

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.HeartRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HeartRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<HeartRecord> records;
    public final Context context;
    public final OnHeartRecordItemClickListener listener;

    public interface OnHeartRecordItemClickListener {
        void onItemClick(int position);
    }

    public HeartRecordAdapter(Context context, List<HeartRecord> data, OnHeartRecordItemClickListener listener) {
        this.context = context;
        this.records = data;
        this.listener = listener;
    }

    @Override
    public HeartRecordHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.heart_record_list_item, viewGroup, false);
        return new HeartRecordHolder(context, view);
    }


    @Override
    public int getItemCount() {
        return records.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        HeartRecord record = records.get(i);
        HeartRecordHolder tHolder = (HeartRecordHolder) holder;
        // The score is shown with a leading plus sign, so a score of 5 reads "+5".
        tHolder.heart.setText("+" + record.getScore());
        tHolder.nickname.setText(record.getNickname());
        ImageLoader.load(record.getAvatar(), tHolder.avatar);
        // The avatar and the model image load independently through ImageLoader into their own
        // views.
        ImageLoader.load(record.getModelImg(), tHolder.modelImage);
        // createTime is epoch milliseconds. The pattern's embedded newline puts the date and the
        // hours:minutes on two lines, in the default time zone. A null time clears the text so
        // recycled rows do not keep an old time.
        Long millis = record.getCreateTime();
        if (millis != null) {
            Date date = new Date(millis);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
            String createTime = format.format(date);
            tHolder.createTime.setText(createTime);
        } else {
            tHolder.createTime.setText("");
        }
        tHolder.clickHandler.bind(tHolder, i, listener);
    }

    /**
     * Caches the row's views by id, and modelImage is the view with id toy_pic.
     */
    public static class HeartRecordHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nickname;
        public TextView heart;
        public TextView createTime;
        public ImageView modelImage;
        public View itemView;

        public HeartRecordHolder.HeartRecordClickListener clickHandler;

        public HeartRecordHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            modelImage = itemView.findViewById(R.id.toy_pic);
            createTime = itemView.findViewById(R.id.create_time);
            heart = itemView.findViewById(R.id.heart);
            clickHandler = new HeartRecordHolder.HeartRecordClickListener();
        }


        /**
         * Stores the latest position and listener and installs itself on the whole row. onClick
         * drops clicks that ClickUtils.isFastClick flags for the view's id, then reports the
         * stored position.
         */
        public static class HeartRecordClickListener implements View.OnClickListener {
            public HeartRecordHolder holder;
            public int position;
            public OnHeartRecordItemClickListener listener;

            public HeartRecordClickListener() {
            }

            public void bind(HeartRecordHolder holder, int position, OnHeartRecordItemClickListener listener) {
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
