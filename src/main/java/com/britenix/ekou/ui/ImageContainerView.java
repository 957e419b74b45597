/*
 * A single image slot that shows either a camera placeholder or a loaded rounded image with a
 * delete icon. Clicks on the image or the delete icon go to an optional listener along with the
 * slot's index, which the owner sets with setIndex. showPlaceholder and loadImage switch between
 * the two states.
 */
package com.britenix.ekou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.ImageLoader;

import com.sevenblock.uekou.R;

public class ImageContainerView extends RelativeLayout implements View.OnClickListener{
    public ImageView deleteIcon,contentImage;
    /**
     * The index stays 0 until setIndex is called, and it is passed to the listener unchanged.
     */
    public int index;
    public ImageContainerListener listener;

    public ImageContainerView(Context context) {
        this(context, null);
    }


    public ImageContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public final void initView(Context context,AttributeSet attrs){
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, the two-argument inflate attaches the layout to this view and
        // returns it, so container is this view itself.
        View container = inflater.inflate(R.layout.image_container_layout,this);
        deleteIcon = container.findViewById(R.id.delete_icon);
        contentImage = container.findViewById(R.id.image_content);
        deleteIcon.setOnClickListener(this);
        contentImage.setOnClickListener(this);
    }

    public void showPlaceholder(){
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        deleteIcon.setVisibility(View.INVISIBLE);
        contentImage.setVisibility(View.VISIBLE);
        contentImage.setScaleType(ImageView.ScaleType.CENTER);
        contentImage.setImageResource(R.mipmap.icon_camera_gray);
    }

    public void loadImage(String url){
        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getDimension converts the dp resource to pixels and the cast drops the fraction. For
        // example, at density 2.625 a value of 8dp gives 21.0, so the radius is 21.
        int radius = (int) getResources().getDimension(R.dimen.dp_8);
        ImageLoader.loadRoundedImage(url,contentImage,radius);
        deleteIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if(listener == null) return;
        if (v == deleteIcon) {
            listener.onDeleteClick(index);
        } else if (v == contentImage) {
            listener.onContentClick(index);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setListener(ImageContainerListener listener) {
        this.listener = listener;
    }

    public interface ImageContainerListener {
        void onDeleteClick(int position);

        void onContentClick(int position);
    }
}
