/*
 * Shows the health-training screen. onCreateView inflates the layout, wires a help button and a
 * training-type selector, starts the training-count request and schedules the guide popup 400 ms
 * later. Choosing a type starts HealthTrainingActivity with the type and model as extras. The
 * count comes back through countCallback, which writes it into countText, so the view must already
 * be inflated when the request finishes. guidePopup holds at most one popup at a time, and both
 * showGuidePopup and the popup's own dismiss listener clear it.
 */
package app.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callback.SubscriberCallback;
import app.net.api.ApiService;

import base.ui.BaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.HealthTrainingActivity;
import com.britenix.ekou.common.response.TrainingCountBean;
import com.britenix.ekou.common.widget.TrainingGuidePopWindow;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.TrainingTypeSelector;

public class HealthTrainingFragment extends BaseFragment {

    private TitleBar titleBar;
    private TextView countText;
    /**
     * Current guide popup, or null when none is showing. It is reset to null on dismiss so that
     * the next call builds a fresh one.
     */
    private TrainingGuidePopWindow guidePopup;

    private void onHowClicked(View btn) {
        showGuidePopup();
    }

    /**
     * titleBar is assigned only in onCreateView, so it is null if this runs before the view
     * exists. The status bar is made transparent and the dark-font and dark-icon options are
     * turned off.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(titleBar)
                .statusBarDarkFont(false, 0)
                .navigationBarDarkIcon(false, 0)
                .statusBarColor(R.color.transparent)
                .init();
    }

    /**
     * The request is tied to this fragment's lifecycle, and its result goes only to countCallback.
     * The count is shown but not kept anywhere else.
     */
    private void loadTrainingCount(Context context) {
        ProgressSubscriberWrapper<TrainingCountBean> subscriber =
                new ProgressSubscriberWrapper<>(context, false,
                        countCallback, getLifecycle());

        ApiService.getInstance().getTrainingCount().subscribe(subscriber);
    }

    private final SubscriberCallback<TrainingCountBean> countCallback = new SubscriberCallback<TrainingCountBean>() {
        @Override
        public void onSuccess(TrainingCountBean trainingCountBean) {
            // The count is shown as plain decimal text, e.g. 12 becomes "12". A failure leaves
            // whatever text was there before.
            countText.setText(String.valueOf(trainingCountBean.getCount()));
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.health_fragment, null);

        titleBar = rootView.findViewById(R.id.title_bar);

        countText = rootView.findViewById(R.id.count);

        View btnHow = rootView.findViewById(R.id.btn_how);
        btnHow.setOnClickListener(this::onHowClicked);

        TrainingTypeSelector typeSelector = rootView.findViewById(R.id.type_selector);
        typeSelector.setOnTrainingTypeSelected(new TrainingTypeSelector.TrainingTypeListener() {
            @Override
            public void onTypeSelected(TrainingTypeSelector.TrainingType type, String trainingModel) {
                Intent intent = new Intent(getContext(), HealthTrainingActivity.class);
                intent.putExtra("extra.training.type", type);
                intent.putExtra("extra.training.model", trainingModel);
                startActivity(intent);
            }
        });

        // The request runs on every view creation, so coming back to this fragment after its view
        // was destroyed fetches the count again.
        loadTrainingCount(getContext());

        // Posting to the main looper with a 400 ms delay runs the guide after the view is built.
        // If the activity is gone or finishing by then, showGuidePopup returns without showing
        // anything.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideDelayed(HealthTrainingFragment.this);
            }
        }, 400);

        return rootView;
    }

    private void showGuidePopup() {
        // Dismissing any open popup first keeps at most one guide on screen.
        if (guidePopup != null) {
            guidePopup.dismiss();
            guidePopup = null;
        }

        FragmentActivity activity = getActivity();
        // Guards the delayed call, because the fragment may have been detached (null activity) or
        // its activity may be closing when the timer fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        guidePopup = new TrainingGuidePopWindow(activity, TrainingGuidePopWindow.TrainingGuideType.ALL);
        // Anchored to the decor view so the popup is centred over the whole window.
        guidePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
        // The listener clears the field once the popup closes. A later showGuidePopup then skips
        // the dismiss step for a popup the user already closed.
        guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                guidePopup = null;
            }
        });
    }

    /**
     * Static entry point used by the delayed Runnable; it forwards to the private showGuidePopup.
     */
    static void showGuideDelayed(HealthTrainingFragment fragment) {
        fragment.showGuidePopup();
    }

    /**
     * Replaces the stored popup without dismissing the old one, and returns the popup it was
     * given.
     */
    static TrainingGuidePopWindow setGuidePopup(HealthTrainingFragment fragment, TrainingGuidePopWindow popup) {
        fragment.guidePopup = popup;
        return popup;
    }

    static TextView getCountText(HealthTrainingFragment fragment) {
        return fragment.countText;
    }
}
