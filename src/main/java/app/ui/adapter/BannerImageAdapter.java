/*
 * Adapts a list of image URL strings to banner pages, inflating main_banner_item for each page and
 * loading each URL into its image view.
 */
package app.ui.adapter;

import android.widget.ImageView;

import app.util2.ImageLoader;

import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import com.sevenblock.uekou.R;

public class BannerImageAdapter extends BaseBannerAdapter<String> {

    @Override
    public void bindData(BaseViewHolder<String> holder, String data, int position, int size) {
        ImageView image = holder.findViewById(R.id.banner_image);
        // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadBannerImage(data, image);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.main_banner_item;
    }
}
