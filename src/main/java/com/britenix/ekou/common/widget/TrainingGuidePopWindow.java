/*
 * Shows a popup holding a four-page ViewPager guide, with prev and next arrows and a close button.
 * The pages are an intro page and a guide page, each built once with a front flag false and once
 * with it true. The constructor does all setup through setupView, which inflates the popup, gives
 * the pager a TrainingGuideAdapter in setupPager and then wires the buttons to onClick.
 * pageChangeListener keeps the arrows in step with the selected page. onClick turns every tap
 * other than prev or next into a dismiss, and that includes the confirm button on the last page.
 */
package com.britenix.ekou.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import app.popup.BasePopupWindow;

import com.sevenblock.uekou.R;

public class TrainingGuidePopWindow extends BasePopupWindow implements View.OnClickListener {

/**
 * Builds pages on demand by inflating one of two layouts and filling them from resource pairs
 * chosen by a front flag. The pages stay inside the pager container and are looked up again by
 * child index.
 */
public class TrainingGuideAdapter extends PagerAdapter {
    public final Context context;

    public TrainingGuideAdapter(Context context, TrainingGuidePopWindow.TrainingGuideType type) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check matches
        // each key to its view.
        return view == object;
    }

    @Override
    public int getCount() {
        // Fixed at four; onPageSelected treats count minus one, page 3, as the last page.
        return 4;
    }

    /**
     * Leaves the page view in the container, so a page once added stays a child and
     * instantiateItem can return it again instead of inflating a new one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Fills the title, six icons, six main texts and six sub texts from either the front or the
     * other resource set. The title and the main texts also get the green gradient styling, and
     * the sub texts do not. With front true, icon slots 1 and 3 take the resources suffixed 3 and
     * 1, and every other slot takes its own number.
     */
    public final View createIntroView(boolean front) {
        View view = View.inflate(context, R.layout.fragment_training_introduce, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(front ? R.string.training_introduce_title_front : R.string.training_introduce_title_back);
        AppUtils.applyGreenGradientText(title);
        ((ImageView) view.findViewById(R.id.icon_training_intro_1)).setImageResource(front ?
                R.mipmap.icon_training_intro_front_3 : R.mipmap.icon_training_intro_1);
        ((ImageView) view.findViewById(R.id.icon_training_intro_2)).setImageResource(front ?
                R.mipmap.icon_training_intro_front_2 : R.mipmap.icon_training_intro_2);
        ((ImageView) view.findViewById(R.id.icon_training_intro_3)).setImageResource(front ?
                R.mipmap.icon_training_intro_front_1 : R.mipmap.icon_training_intro_3);
        ((ImageView) view.findViewById(R.id.icon_training_intro_4)).setImageResource(front ?
                R.mipmap.icon_training_intro_front_4 : R.mipmap.icon_training_intro_4);
        ((ImageView) view.findViewById(R.id.icon_training_intro_5)).setImageResource(front ?
                R.mipmap.icon_training_intro_front_5 : R.mipmap.icon_training_intro_5);
        ((ImageView) view.findViewById(R.id.icon_training_intro_6)).setImageResource(front ?
                R.mipmap.icon_training_intro_front_6 : R.mipmap.icon_training_intro_6);
        TextView training_intro_1 = view.findViewById(R.id.main_text_training_intro_1);
        training_intro_1.setText(front ? R.string.main_text_training_intro_front_1 : R.string.main_text_training_intro_1);
        AppUtils.applyGreenGradientText(training_intro_1);
        TextView training_intro_2 = view.findViewById(R.id.main_text_training_intro_2);
        training_intro_2.setText(front ? R.string.main_text_training_intro_front_2 : R.string.main_text_training_intro_2);
        AppUtils.applyGreenGradientText(training_intro_2);
        TextView training_intro_3 = view.findViewById(R.id.main_text_training_intro_3);
        training_intro_3.setText(front ? R.string.main_text_training_intro_front_3 : R.string.main_text_training_intro_3);
        AppUtils.applyGreenGradientText(training_intro_3);
        TextView training_intro_4 = view.findViewById(R.id.main_text_training_intro_4);
        training_intro_4.setText(front ? R.string.main_text_training_intro_front_4 : R.string.main_text_training_intro_4);
        AppUtils.applyGreenGradientText(training_intro_4);
        TextView training_intro_5 = view.findViewById(R.id.main_text_training_intro_5);
        training_intro_5.setText(front ? R.string.main_text_training_intro_front_5 : R.string.main_text_training_intro_5);
        AppUtils.applyGreenGradientText(training_intro_5);
        TextView training_intro_6 = view.findViewById(R.id.main_text_training_intro_6);
        training_intro_6.setText(front ? R.string.main_text_training_intro_front_6 : R.string.main_text_training_intro_6);
        AppUtils.applyGreenGradientText(training_intro_6);
        ((TextView) view.findViewById(R.id.sub_text_training_intro_1)).setText(front ?
                R.string.sub_text_training_intro_front_1 : R.string.sub_text_training_intro_1);
        ((TextView) view.findViewById(R.id.sub_text_training_intro_2)).setText(front ?
                R.string.sub_text_training_intro_front_2 : R.string.sub_text_training_intro_2);
        ((TextView) view.findViewById(R.id.sub_text_training_intro_3)).setText(front ?
                R.string.sub_text_training_intro_front_3 : R.string.sub_text_training_intro_3);
        ((TextView) view.findViewById(R.id.sub_text_training_intro_4)).setText(front ?
                R.string.sub_text_training_intro_front_4 : R.string.sub_text_training_intro_4);
        ((TextView) view.findViewById(R.id.sub_text_training_intro_5)).setText(front ?
                R.string.sub_text_training_intro_front_5 : R.string.sub_text_training_intro_5);
        ((TextView) view.findViewById(R.id.sub_text_training_intro_6)).setText(front ?
                R.string.sub_text_training_intro_front_6 : R.string.sub_text_training_intro_6);
        return view;
    }

    /**
     * Fills the insert title, three subtitles and the confirm background from the front or back
     * resource set. It applies the gradient styling to the title and notice views without changing
     * their text. The confirm button exists on every guide page but shows only when last is true.
     */
    public final View createGuideView(boolean front, boolean last) {
        View view = View.inflate(context, R.layout.fragment_training_guide, null);
        AppUtils.applyGreenGradientText(view.findViewById(R.id.title));
        ((TextView) view.findViewById(R.id.training_guide_title_2)).setText(front ?
                R.string.training_guide_title_insert_front : R.string.training_guide_title_insert_back);
        ((TextView) view.findViewById(R.id.training_guide_subtitle_1)).setText(front ?
                R.string.training_guide_subtitle_front_1 : R.string.training_guide_subtitle_back_1);
        ((TextView) view.findViewById(R.id.training_guide_subtitle_2)).setText(front ?
                R.string.training_guide_subtitle_front_2 : R.string.training_guide_subtitle_back_2);
        ((TextView) view.findViewById(R.id.training_guide_subtitle_3)).setText(front ?
                R.string.training_guide_subtitle_front_3 : R.string.training_guide_subtitle_back_3);
        AppUtils.applyGreenGradientText(view.findViewById(R.id.notice));
        TextView confirm = view.findViewById(R.id.btn_confirm);
        confirm.setBackgroundResource(front ? R.drawable.shape_training_front_gradient_bg_50 :
                R.drawable.shape_training_back_gradient_bg_50);
        // Confirm taps reach the popup's onClick; its id is neither prev nor next, so the tap
        // dismisses the popup.
        confirm.setOnClickListener(TrainingGuidePopWindow.this);
        // GONE rather than INVISIBLE, so the hidden button takes no room on the page built with
        // last false.
        if (last) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Reuses the child at index position if one exists; otherwise it builds the page for that
     * position and inserts it at the same index. For example, with pages 0 and 1 already added, a
     * request for position 2 finds no child at index 2, so it builds the intro with front true and
     * adds it there.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
            View view;
        if (container.getChildAt(position) != null) {
            return container.getChildAt(position);
        } else {
            // Page order is 0 back intro, 1 back guide, 2 front intro, 3 front guide. Any position
            // from 3 up gets the front guide, with the confirm button.
            if (position == 0) {
                view = createIntroView(false);
            } else if (position == 1) {
                view = createGuideView(false, false);
            } else if (position == 2) {
                view = createIntroView(true);
            } else {
                view = createGuideView(true, true);
            }
        }

        container.addView(view, position);
        return view;
    }
}

    /**
     * Passed by callers to the constructor and handed through setupView and setupPager to the
     * adapter's constructor.
     */
    public static enum TrainingGuideType {
        FRONT,
        BACK,
        ALL;
    }

    public final FragmentActivity activity;
    public ViewPager viewPager;
    public View prevButton;
    public View nextButton;
    /**
     * Created in setupPager; onPageSelected reads its page count.
     */
    public TrainingGuideAdapter adapter;
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // With four pages, page 0 hides prev, page 3 hides next, and pages 1 and 2 show both
        // arrows.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                TrainingGuidePopWindow.this.prevButton.setVisibility(View.INVISIBLE);
                TrainingGuidePopWindow.this.nextButton.setVisibility(View.VISIBLE);
            } else if (position == TrainingGuidePopWindow.this.adapter.getCount() - 1) {
                TrainingGuidePopWindow.this.nextButton.setVisibility(View.INVISIBLE);
                TrainingGuidePopWindow.this.prevButton.setVisibility(View.VISIBLE);
            } else {
                TrainingGuidePopWindow.this.nextButton.setVisibility(View.VISIBLE);
                TrainingGuidePopWindow.this.prevButton.setVisibility(View.VISIBLE);
            }

        }
    };

    public TrainingGuidePopWindow(FragmentActivity activity, TrainingGuidePopWindow.TrainingGuideType type) {
        super(activity);
        this.activity = activity;
        this.setOutsideTouchable(true);
        // Must follow the activity assignment, because setupView gets the inflater from
        // this.activity.
        this.setupView(type);
    }

    public final void setupView(TrainingGuidePopWindow.TrainingGuideType type) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_traning_guide, null);
        this.setContentView(view);
        this.viewPager = view.findViewById(R.id.view_pager);
        // Runs before prevButton and nextButton are assigned. That is allowed because the listener
        // only touches them when a page is selected later.
        this.setupPager(this.viewPager, type);
        View closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        this.prevButton = view.findViewById(R.id.prev);
        this.nextButton = view.findViewById(R.id.next);
        this.nextButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        // The listener only hears later page changes, so the state for page 0, with prev hidden,
        // is set here by hand.
        this.prevButton.setVisibility(View.INVISIBLE);
        this.setAnimationStyle(R.style.pop_bot_style);
    }

    public final void setupPager(ViewPager pager, TrainingGuidePopWindow.TrainingGuideType type) {
        this.adapter = new TrainingGuideAdapter(this.activity, type);
        pager.setAdapter(this.adapter);
        pager.addOnPageChangeListener(this.pageChangeListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.prev) {
            // ViewPager clamps the target to the range 0 to count minus one, so moving past either
            // end stays on the current page; the arrows are hidden there anyway.
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1, true);
        } else if (id == R.id.next) {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1, true);
        } else {
            // Reached by the close button and the confirm button, which are the only other views
            // wired to this listener.
            this.dismiss();
        }
    }
}
