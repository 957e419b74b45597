/*
 * Shows a list of toy models in a RecyclerView and builds each row's views in code.
 * onCreateViewHolder makes a vertical container with an image first and a text view second.
 * onBindViewHolder fills those two children by index, so their order must stay as created.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britenix.ekou.common.response.ToyModel;

import java.util.List;

/**
 * The toys of the rank toy selector: each item is the toy's icon over its name.
 */
public class ToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<ToyModel> toys;

    public ToyAdapter(Context context, List<ToyModel> toys) {
        this.context = context;
        // Keeps the caller's list reference, so the count and items follow that list.
        this.toys = toys;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 64 dp converted to whole pixels: at density 2.0 the icon is 128 px square, and at 1.5 it
        // is 96 px.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        item.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
        // holder needs no fields, since binding finds the children by index.
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToyModel toy = toys.get(position);
        LinearLayout item = (LinearLayout) holder.itemView;
        ((ImageView) item.getChildAt(0)).setImageResource(toy.getToyIconRes());
        ((TextView) item.getChildAt(1)).setText(toy.getToyNameRes());
    }

    @Override
    public int getItemCount() {
        return toys.size();
    }
}
