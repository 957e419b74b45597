/*
 * Lets the user report another user by choosing one reason from a list and attaching one to three
 * screenshots, then sends the report to the server. Each picked image appears in its slot at once
 * and is uploaded in the background under a freshly generated key. selectedImages maps slot number
 * to a pair of that key and the local path, and is the state shared by the picker, the upload
 * callbacks, the slot views and the submit listener. Picking runs in this order: permission
 * request, picker, onImageSelected, then upload. A failed upload removes its image by key, and
 * submitting needs a chosen reason, at least one image and an accused user id from the launching
 * intent.
 */
package com.britenix.ekou.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.AppHelper;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.callback.DownloadCallback;
import app.module.core.data.upload.UniqueNames;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.Logger;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseCameraActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.ImageContainerView;
import com.britenix.ekou.ui.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 举报用户
 */
public class UserAccusationActivity extends BaseCameraActivity implements View.OnClickListener {
    public XRecyclerView reasonList;
    public ReasonAdapter reasonAdapter;
    /**
     * -1 means no reason is chosen, and submit refuses until a row click sets it. The value is
     * that row's position, and it is also the reason code sent to the server.
     */
    public int selectedReasonIndex = -1;
    /**
     * Slot that the next picked image goes into; beginImagePick sets it and onImageSelected reads
     * it.
     */
    public int pendingImageSlot = -1;
    /**
     * Keys are slot numbers 0 to 2, kept dense from 0 by refreshImageSlots. Values are (upload
     * key, local path).
     */
    public final Map<Integer, Pair<String, String>> selectedImages = new HashMap<>();
    /**
     * Filled in onCreate in slot order, so a view's list position equals its slot index.
     */
    public final List<ImageContainerView> screenshotViews = new ArrayList<>();
    /**
     * Read from the launching intent; when it is empty, submit does nothing and shows no message.
     */
    public String accusedUserId;

    public String localImagePath;
    public String uploadKey;
    public final String logTag = "UserAccusationActivity";

    /**
     * Guards run in order: repeat taps (filtered by view id), then the reason and the image count,
     * each with a toast, then a missing user id, which returns silently.
     */
    public final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick(v.getId())) {
                return;
            }
            if (selectedReasonIndex < 0) {
                ToastUtils.showShortToastById(R.string.accusation_reason_invalid_tip);
                return;
            }
            final int selectedCount = selectedImages.size();
            if (selectedCount == 0) {
                ToastUtils.showShortToastById(R.string.accusation_screensho_invalid_tip);
                return;
            }
            if (AppUtils.isEmpty(accusedUserId)) {
                return;
            }
            // The list follows the map's iteration order, the same order refreshImageSlots used to
            // renumber the slots.
            final Collection<Pair<String, String>> values = selectedImages.values();
            final List<Pair<String, String>> uploadedList = new ArrayList<Pair<String, String>>(values);
            // Only the OSS keys (pair.first) are sent, never the local paths. Missing slots go as
            // null; for example, two screenshots give screenshot0 and screenshot1 keys and a null screenshot2.
            final String screenshot0 = uploadedList.size() > 0 ? uploadedList.get(0).first : null;
            final String screenshot1 = uploadedList.size() > 1 ? uploadedList.get(1).first : null;
            final String screenshot2 = uploadedList.size() > 2 ? uploadedList.get(2).first : null;
            // The wrapper shows progress, is tied to this activity's lifecycle and passes the
            // result to submitCallback.
            ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(
                    UserAccusationActivity.this, true, submitCallback, getLifecycle()
            );
            ApiClient
                    .getInstance()
                    .reportAccusation(accusedUserId, selectedReasonIndex, screenshot0, screenshot1, screenshot2)
                    .subscribe(wrapper);
        }
    };

    /**
     * On success the activity shows a toast and closes. On failure only an ApiException is
     * handled, and any other error is ignored without a message.
     */
    public SubscriberCallback<Object> submitCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            ToastUtils.showShortToastById(R.string.submit_accusation_success);
            UserAccusationActivity.this.finish();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException) {
                ((ApiException) t).handle();
            }
        }
    };

    /**
     * One listener serves all three slot views, because each view reports the index set on it in
     * onCreate.
     */
    public final ImageContainerView.ImageContainerListener slotListener =
            new ImageContainerView.ImageContainerListener() {
                @Override
                public void onContentClick(int index) {
                    beginImagePick(index);
                }

                @Override
                public void onDeleteClick(int index) {
                    removeImageAt(index);
                }
            };

    /**
     * Removing can leave a gap, for example keys {0, 2} after deleting slot 1. refreshImageSlots
     * closes it, so the later images shift down.
     */
    public final void removeImageAt(int index) {
        selectedImages.remove(index);
        refreshImageSlots();
    }

    /**
     * Rows come from the accusation_type string array, so a row's position becomes the reason
     * index. Paging and pull refresh are turned off because the list is fixed.
     */
    public final void setupReasonList(XRecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        String[] reasons = getResources().getStringArray(R.array.accusation_type);
        reasonAdapter = new ReasonAdapter(this, Arrays.asList(reasons));
        recyclerView.setAdapter(reasonAdapter);
    }

    /**
     * The slot is remembered, but nothing is picked here. The picker dialog opens only from
     * onRequestPermissionsResult once every permission is granted (below API 23, at once).
     */
    public final void beginImagePick(int index) {
        requestStoragePermissions();
        pendingImageSlot = index;
    }

    /**
     * Rebuilds the map with keys 0..n-1 in the order of its current values, then redraws the views
     * to match. For example, {0:A, 2:C} becomes {0:A, 1:C}: views 0 and 1 show A and C, and view 2
     * shows a visible placeholder.
     */
    public final void refreshImageSlots() {
        Collection<Pair<String, String>> uploadedItems = selectedImages.values();
        List<Pair<String, String>> images = new ArrayList<Pair<String, String>>(uploadedItems);
        selectedImages.clear();
        int index = 0;
        for (Pair<String, String> image : images) {
            selectedImages.put(index, image);
            index++;
        }
        // Every view is reset first, so a slot emptied by a removal does not keep its old picture.
        for (ImageContainerView view : screenshotViews) {
            view.showPlaceholder();
        }
        for (int i = 0; i < images.size(); i++) {
            screenshotViews.get(i).loadImage(images.get(i).second);
            screenshotViews.get(i).setVisibility(View.VISIBLE);
        }
        // The first free slot shows a visible placeholder, and later slots are hidden but still
        // take space. With three images index is 3 and this block is skipped; with none, only slot
        // 0 shows.
        if (index < screenshotViews.size()) {
            screenshotViews.get(index).showPlaceholder();
            screenshotViews.get(index).setVisibility(View.VISIBLE);
            for (int i = index + 1; i < screenshotViews.size(); i++) {
                screenshotViews.get(i).showPlaceholder();
                screenshotViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts after the slot already shows the local file. A null return from upload counts as a
     * failure to start: the slot is removed at once and a network toast is shown. Failures after a
     * start arrive through UploadCallback.onError.
     */
    public final void uploadImageToOss(int slot, String key, String path) {
        Logger.debug(logTag, String.format(
                Locale.getDefault(), "upload gallery image slot = %d, oss key:%s path:%s",
                slot, key, path));
        if (AliyunOssManager.getInstance().upload(key, path, true,
                new UploadCallback(UserAccusationActivity.this, key)) == null) {
            removeImageAt(slot);
            ToastUtils.showShortToast(getString(R.string.network_interruption));
        }
    }

    @Override
    public void onImageSelected(String imagePath) {
        // An empty or missing path only shows a toast; the map and the pending slot stay as they
        // were.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            ToastUtils.showShortToast(getString(R.string.image_acquisition_failed));
            return;
        }
        // A new key for each image, used both in the map and for the upload; this shared key is
        // how a failed upload finds its image later.
        uploadKey = UniqueNames.generateOssKey();
        localImagePath = imagePath;
        // Putting into an occupied slot replaces that image, which is what a click on a filled
        // slot leads to.
        selectedImages.put(pendingImageSlot, new Pair<String, String>(uploadKey, localImagePath));
        refreshImageSlots();
        uploadImageToOss(pendingImageSlot, uploadKey, localImagePath);
    }

    public void onCameraReady() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_accsation_activity);
        reasonList = findViewById(R.id.accusation_reason_list);
        setupReasonList(reasonList);
        // The order of these adds fixes slots 0 to 2 and matches the indexes set below.
        screenshotViews.add(findViewById(R.id.screenshot_0));
        screenshotViews.add(findViewById(R.id.screenshot_1));
        screenshotViews.add(findViewById(R.id.screenshot_2));
        screenshotViews.get(0).setIndex(0);
        screenshotViews.get(1).setIndex(1);
        screenshotViews.get(2).setIndex(2);
        screenshotViews.get(0).setListener(slotListener);
        screenshotViews.get(1).setListener(slotListener);
        screenshotViews.get(2).setListener(slotListener);
        accusedUserId = getIntent().getStringExtra("extra.accusation_user_id");
        TitleBar titleBar = findViewById(R.id.title_bar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.0f)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
        titleBar.setRightLayoutClickListener(submitClickListener);
        titleBar.setRightLayoutClickListener(submitClickListener);
        // With the map still empty, this shows only slot 0, as a placeholder.
        refreshImageSlots();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the callback once the activity is destroyed.
        submitCallback = null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Asks for storage and camera access. The request code must match the one checked in
     * onRequestPermissionsResult.
     */
    public final void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA},
                    12288);
        } else {
            // Below API 23 the permissions are granted at install, so the result path runs at once.
            onRequestPermissionsResult(12288, new String[0], new int[0]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code can open the picker. If any permission is denied, the picker
        // stays closed and the pending slot goes unused.
        if (requestCode == 12288) {
            if (AppHelper.allPermissionsGranted(this, permissions, grantResults)) {
                showImagePicker(false);
            }
        }
    }

    /**
     * Adapter for the single-choice reason list; the selection itself lives in the host activity,
     * not in the adapter.
     */
    public static class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {
        public List<String> reasons;
        public final UserAccusationActivity hostActivity;

        public ReasonAdapter(UserAccusationActivity activity, List<String> reasons) {
            this.hostActivity = activity;
            this.reasons = reasons;
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            // The divider is hidden only on the last row.
            holder.divider.setVisibility(position == reasons.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            holder.reasonText.setText(reasons.get(position));
            // Each row is checked only when it matches the host's index, so at most one radio
            // appears checked.
            holder.selectedRadio.setChecked(position == hostActivity.selectedReasonIndex);
            // Rebound on every bind with the current position, because holders are reused for
            // different rows.
            holder.selectionListener.bind(hostActivity, holder, position);
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.accusation_list_item, parent, false);
            return new ReasonViewHolder(this, itemView);
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

        public static class ReasonViewHolder extends RecyclerView.ViewHolder {
            public TextView reasonText;
            public View rootView;
            public RadioButton selectedRadio;
            public View divider;
            public SelectionListener selectionListener;

            public ReasonViewHolder(ReasonAdapter adapter, View itemView) {
                super(itemView);
                rootView = itemView;
                reasonText = itemView.findViewById(R.id.reason);
                selectedRadio = rootView.findViewById(R.id.selected);
                divider = rootView.findViewById(R.id.divider);
                selectionListener = new SelectionListener();
            }

            /**
             * One listener per holder. The whole row and the radio button both select the reason.
             */
            public static class SelectionListener implements View.OnClickListener {
                public ReasonViewHolder holder;
                public UserAccusationActivity hostActivity;
                public int position;

                public void bind(UserAccusationActivity activity, ReasonViewHolder holder, int position) {
                    this.holder = holder;
                    this.hostActivity = activity;
                    this.position = position;
                    holder.rootView.setOnClickListener(this);
                    this.holder.selectedRadio.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every row, which clears the previously checked
                    // radio.
                    hostActivity.selectedReasonIndex = position;
                    hostActivity.reasonAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Carries the upload key, so a failure can still find its image after the slots are
     * renumbered. Only errors trigger any handling; start and progress are ignored, and success
     * only logs.
     */
    private static class UploadCallback implements DownloadCallback<Void> {
        private final UserAccusationActivity activity;
        private final String ossKey;

        public UploadCallback(UserAccusationActivity activity, String ossKey) {
            this.activity = activity;
            this.ossKey = ossKey;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Void data) {
            Logger.info(activity.logTag, "上传用户gallery到oss成功");
        }

        @Override
        public void onError(String message) {
            // Failure handling moves to the UI thread because it shows a toast and changes the
            // slot views and the shared map.
            activity.runOnUiThread(new UploadFailureRunnable(this));
        }

        @Override
        public void onProgress(long currentSize, long totalSize, int progress) {
        }
    }

    private static class UploadFailureRunnable implements Runnable {
        private final UploadCallback callback;

        public UploadFailureRunnable(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            ToastUtils.showShortToast(callback.activity.getString(R.string.failed_to_upload_avatar));
            // The image is found by its upload key: refreshImageSlots may have renumbered the slots
            // since the upload started.
            for (Map.Entry<Integer, Pair<String, String>> entry : callback.activity.selectedImages.entrySet()) {
                // The first entry with a matching key is removed. The break is needed because
                // removeImageAt changes the map being iterated. If the user already deleted that
                // image, nothing matches and only the toast shows.
                if (entry.getValue().first.equals(callback.ossKey)) {
                    callback.activity.removeImageAt(entry.getKey());
                    break;
                }
            }
        }
    }
}
