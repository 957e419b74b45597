/*
 * Subclasses call showImagePicker and implement onImageSelected. The result comes back through
 * onActivityResult and is decoded, optionally cropped, and re-encoded as a JPEG in the cache
 * directory. With the two-argument form, a slot that already has an image first shows the photo
 * sheet, which can lead to onDeleteImage instead of the picker.
 */
package com.britenix.ekou.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.PopupWindow;

import app.popup.SavePicPopup;

import com.sevenblock.uekou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图：showImagePicker 打开系统的相册/相机选择，选好的图片保存为本地文件后回调 onImageSelected
 */
public abstract class BaseCameraActivity extends BaseActivity {
    /**
     * Results with any other request code are ignored here.
     */
    public static final int REQUEST_PICK_IMAGE = 0x3001;

    /**
     * Whether the picked image is cut to a centred square before it is handed on.
     */
    public boolean cropSquare;

    /**
     * 选好的图片的本地路径；保存失败时为 null
     */
    public abstract void onImageSelected(String path);

    /**
     * 用户取消了选图
     */
    public void onCameraCancelled() {
    }

    /**
     * The picker's delete entry was chosen: the image of the slot being picked for is to go.
     */
    public void onDeleteImage() {
    }

    /**
     * For a slot that has an image, the photo sheet comes first: delete calls onDeleteImage, the
     * other entries open the picker.
     */
    public void showImagePicker(final boolean crop, boolean hasImage) {
        if (!hasImage) {
            showImagePicker(crop);
            return;
        }
        // The one-element array lets the click lambda reach the popup it is passed into, which a
        // local variable cannot do before it is assigned.
        final PopupWindow[] sheet = new PopupWindow[1];
        sheet[0] = new SavePicPopup(this, v -> {
            sheet[0].dismiss();
            // Only the delete button is checked by id. Any other view that fires the listener
            // opens the picker.
            if (v.getId() == R.id.btn_delete_photo) {
                onDeleteImage();
            } else {
                showImagePicker(crop);
            }
        });
        sheet[0].showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void showImagePicker(boolean crop) {
        // Kept on the activity because saveImage needs the crop choice when the result arrives in
        // a later callback.
        cropSquare = crop;
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, null);
        // EXTRA_INITIAL_INTENTS adds the camera as an extra entry next to the gallery apps in the
        // chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        try {
            // If no activity can be launched, onImageSelected gets null directly, the same as a
            // failed save.
            startActivityForResult(chooser, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            onImageSelected(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // A null intent is also treated as a cancel, even with RESULT_OK.
        if (resultCode != Activity.RESULT_OK || data == null) {
            onCameraCancelled();
            return;
        }
        onImageSelected(saveImage(data));
    }

    /**
     * A gallery pick comes as a uri, a camera shot without an output uri as a "data" bitmap. Either
     * is written to a file in the cache directory.
     */
    public final String saveImage(Intent data) {
        try {
            Bitmap bitmap;
            Uri uri = data.getData();
            if (uri != null) {
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } else {
                Bundle extras = data.getExtras();
                // Without an output uri, the camera returns only a small thumbnail bitmap under
                // the data extra.
                bitmap = extras == null ? null : (Bitmap) extras.get("data");
            }
            if (bitmap == null) {
                // An undecodable stream or a missing thumbnail gives null, which is passed on to
                // onImageSelected.
                return null;
            }
            if (cropSquare) {
                // Takes the centred square. For example, a 4000x3000 image gives size 3000 and
                // offsets (500, 0).
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            }
            // The millisecond timestamp in the name keeps later picks from overwriting earlier
            // files.
            File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any IO or decoding error becomes a null path and does not reach the caller.
            e.printStackTrace();
            return null;
        }
    }
}
