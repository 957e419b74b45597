/*
 * Supplies the banner view with one ActivityBean per page: bindData stretches the bean's image
 * over the banner image view and installs a click handler that opens the bean's content URL.
 * Depending on isSystemBrowser, the URL goes either to an external ACTION_VIEW intent or to
 * WebViewActivity inside the app, both started from the context given to the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.util2.AppUtils;
import app.util2.ImageLoader;

import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.WebViewActivity;
import com.britenix.ekou.common.response.ActivityBean;

public class BannerAdapter extends BaseBannerAdapter<ActivityBean> {

    public final Context context;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bindData(BaseViewHolder<ActivityBean> holder, final ActivityBean item, int position, int totalCount) {
        ImageView view = holder.findViewById(R.id.banner_image);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadImage(item.getImageUrl(), view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Banners with no content URL are display-only, so the click is ignored.
                if (AppUtils.isEmpty(item.getContentUrl()))
                    return;
                if (item.isSystemBrowser()) {//展示到系统浏览器中
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(item.getContentUrl());
                    intent.setData(content_url);
                    context.startActivity(intent);
                } else {//展示到应用内
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The URL is passed under the extra key "key_h5_url", and WebViewActivity has
                    // to read that same key to find it.
                    intent.putExtra("key_h5_url", item.getContentUrl());
                    context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.main_banner_item;
    }
}
