/*
 * Shows the current toy's picture, name and welcome speech, then closes itself after a delay.
 * Product data comes from ToyRegistry.currentModel at construction, and a ProductPopupHandler
 * given this popup calls dismiss when its delayed message arrives.
 */
package app.popup;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.toy.ToyRegistry;
import app.ui.handler.WeakHandler;
import app.util2.ImageLoader;
import app.util2.Logger;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.ToyModel;

public class ShowProductPopup extends BasePopupWindow {

    public final Context context;

    public ShowProductPopup(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.show_product_popup, null);
        setContentView(content);

        ImageView ivProduct = content.findViewById(R.id.product_pic);
        TextView tvProductModel = content.findViewById(R.id.product_model);
        TextView tvProductDescription = content.findViewById(R.id.product_description);

        ToyModel currentModel = ToyRegistry.currentModel();
        // With no current model the views keep their layout defaults and only a warning is logged.
        if (currentModel == null) {
            Logger.warn("ShowProductPopup", "无法获取ToyModel。");
        } else {
            ImageLoader.loadImage(currentModel.getToyPicRes(), ivProduct);
            tvProductModel.setText(currentModel.getToyNameRes());
            tvProductDescription.setText(currentModel.getToyWelcomeSpeech());
            // Raises the picture above its siblings in the same parent.
            ivProduct.bringToFront();
        }

        // 将其配置为3秒后自动关闭
        ProductPopupHandler handler = new ProductPopupHandler(this);
        // The countdown starts at construction, not at show, so a popup shown later stays up for
        // less than 3000 ms; the message value 0 is not inspected.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    public static class ProductPopupHandler extends WeakHandler<ShowProductPopup> {

        public ProductPopupHandler(ShowProductPopup ref) {
            super(ref);
        }

        @Override
        public void handleWeakMessage(ShowProductPopup ref, Message msg) {
            ref.dismiss();
        }
    }
}
