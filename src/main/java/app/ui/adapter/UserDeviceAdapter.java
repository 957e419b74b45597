/*
 * Displays a list of UserDeviceBean entries, each as an image loaded from its URL plus a name, in
 * user_device_list_item rows. The list is held by reference, so callers must notify the adapter
 * after changing it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.UserDeviceBean;

import java.util.List;

public class UserDeviceAdapter extends RecyclerView.Adapter<UserDeviceAdapter.UserDeviceViewHolder> {

    private List<UserDeviceBean> devices = null;

    public UserDeviceAdapter(Context context, List<UserDeviceBean> devices) {
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(UserDeviceViewHolder holder, int position) {
        // The image and name are overwritten on each bind, so recycled rows never keep an earlier
        // device.
        UserDeviceBean device = devices.get(position);

        ImageLoader.loadImage(device.getImageUrl(), holder.deviceImage);
        holder.name.setText(device.getName());
    }

    @Override
    public UserDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_device_list_item, parent, false);
        return new UserDeviceViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static class UserDeviceViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceImage;
        TextView name;

        public UserDeviceViewHolder(View rowView) {
            super(rowView);
            // The device image and name use the toy_icon and toy_name ids from the row layout.
            this.deviceImage = rowView.findViewById(R.id.toy_icon);
            this.name = rowView.findViewById(R.id.toy_name);
        }
    }
}
