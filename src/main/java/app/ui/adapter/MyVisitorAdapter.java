/*
 * Lists MyVisitorBean entries in a RecyclerView. Each entry becomes a row with nickname, avatar,
 * height, an age computed from the birthday, a normalized visit time and an unread marker. The
 * context passed to the constructor supplies the height and age format strings, while the click
 * listener is set later through setListener and read at each bind. Each holder owns one
 * VisitorClickListener that every bind attaches to the whole row with the current position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AgeCalculator;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.ImageLoader;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.MyVisitorBean;

import java.util.List;

public class MyVisitorAdapter extends RecyclerView.Adapter<MyVisitorAdapter.MyVisitorHolder> {

    public interface OnVisitorItemClickListener {
        void onItemClick(int position);
    }

    public List<MyVisitorBean> visitors = null;
    public OnVisitorItemClickListener listener;

    public final Context context;


    public MyVisitorAdapter(Context context,List<MyVisitorBean> data) {
        this.context = context;
        this.visitors = data;
    }

    @Override
    public void onBindViewHolder(MyVisitorHolder holder, int position) {

        MyVisitorBean bean = visitors.get(position);

        // A height of zero or below is treated as unknown and shows nothing, while a positive
        // value fills the user_height_value format string.
        if (bean.getHeight() > 0) {
            String format = String.format(context.getResources().getString(R.string.user_height_value), bean.getHeight());
            holder.height.setText(format);
        } else
            holder.height.setText("");

        // AgeCalculator.getAge derives the age from the birthday, and only a positive result is
        // shown, together with the divider.
        int age = AgeCalculator.getAge(bean.getBirthday());
        if (age > 0) {
            String ages = String.format(context.getResources().getString(R.string.user_age_value), age);
            holder.age.setText(ages);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.age.setText("");
            holder.divider.setVisibility(View.INVISIBLE);//占宽度
        }

        // AppUtils.normalizeDateTime converts the raw visit time into the text shown.
        String visitTime = AppUtils.normalizeDateTime(bean.getVisitTime());

        holder.visitTime.setText(visitTime);
        holder.nickname.setText(bean.getNickname());
        ImageLoader.load(bean.getAvatar(), holder.avatar);
        // The unread marker shows for visitors not yet read, and is hidden while keeping its space
        // once isHasRead is true.
        holder.unreadIndicator.setVisibility(bean.isHasRead() ? View.INVISIBLE : View.VISIBLE);
        // The listener is read here, so rows bound before setListener keep the earlier value until
        // they are rebound.
        holder.clickHandler.bind(context, holder, position, listener);
    }

    /**
     * The default payload overload calls the two-argument onBindViewHolder, so every partial
     * update rebinds the full row.
     */
    @Override
    public void onBindViewHolder(MyVisitorHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public MyVisitorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_visitor_list_item, parent, false);
        return new MyVisitorHolder(v);
    }

    public void setListener(OnVisitorItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    public static class MyVisitorHolder extends RecyclerView.ViewHolder {
        public TextView nickname;
        public ImageView avatar;
        public TextView age;
        public TextView height;
        public TextView visitTime;
        public View divider;
        public View unreadIndicator;
        public View itemView;

        public VisitorClickListener clickHandler;

        public MyVisitorHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nickname = itemView.findViewById(R.id.visitor_nickname);
            avatar = itemView.findViewById(R.id.visitor_avatar);
            age = itemView.findViewById(R.id.visitor_age);
            height = itemView.findViewById(R.id.visitor_height);
            visitTime = itemView.findViewById(R.id.visit_time);
            divider = itemView.findViewById(R.id.divider);
            unreadIndicator = itemView.findViewById(R.id.unread_indicator);

            clickHandler = new VisitorClickListener();
        }

        /**
         * Keeps only the position and listener, and bind uses the holder just to attach itself to
         * the row view. onClick drops clicks that ClickUtils.isFastClick flags for the view id
         * before reporting the position.
         */
        public static class VisitorClickListener implements View.OnClickListener {
            public int position;
            public OnVisitorItemClickListener listener;

            public VisitorClickListener() {
            }

            public void bind(Context context, MyVisitorHolder holder, int position, OnVisitorItemClickListener listener) {
                this.position = position;
                this.listener = listener;
                holder.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v.getId())) return;
                listener.onItemClick(position);
            }

        }
    }
}
