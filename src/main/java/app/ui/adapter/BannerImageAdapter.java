package app.ui.adapter;

import android.widget.ImageView;

import app.util2.ImageLoader;

import b.v.a.d_2;
import b.v.a.e_2;

import com.sevenblock.uekou.R;

/**
 * Binds each banner string as an image into the banner item.
 */
public class BannerImageAdapter extends d_2<String> {

    @Override
    public void a(e_2<String> holder, String data, int position, int size) {
        ImageView image = (ImageView) holder.b(R.id.banner_image);
        // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadBannerImage(data, image);
    }

    @Override
    public int d(int viewType) {
        return R.layout.main_banner_item;
    }
}
