/*
 * Shows award images in four fixed rows of five ImageViews, one row per award level 1 to 4. After
 * inflating, every row is first hidden by filling it from an empty list, then each entry of the
 * supplied list fills the row matching its level. Rows are filled from the right end, so icons
 * stay right-aligned and unused slots keep their space.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.util2.ImageLoader;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.AwardItemList;

import java.util.ArrayList;
import java.util.List;

public class RankAwardPopup extends BasePopupWindow {
    public final Context context;

    public final ImageView[] award1Views = new ImageView[5];
    public final ImageView[] award2Views = new ImageView[5];
    public final ImageView[] award3Views = new ImageView[5];
    public final ImageView[] award4Views = new ImageView[5];
    /**
     * Must be non-null, since initView iterates it directly; an empty list leaves all rows hidden.
     */
    public List<AwardItemList> awards;

    public RankAwardPopup(Context context, List<AwardItemList> data) {
        super(context);
        this.context = context;
        this.awards = data;
        initView();
    }

    public final void initView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.rank_award_popup, null);
        setContentView(view);

        // level 1
        award1Views[0] = view.findViewById(R.id.award1_item1);
        award1Views[1] = view.findViewById(R.id.award1_item2);
        award1Views[2] = view.findViewById(R.id.award1_item3);
        award1Views[3] = view.findViewById(R.id.award1_item4);
        award1Views[4] = view.findViewById(R.id.award1_item5);

        // level 2
        award2Views[0] = view.findViewById(R.id.award2_item1);
        award2Views[1] = view.findViewById(R.id.award2_item2);
        award2Views[2] = view.findViewById(R.id.award2_item3);
        award2Views[3] = view.findViewById(R.id.award2_item4);
        award2Views[4] = view.findViewById(R.id.award2_item5);

        // level 3
        award3Views[0] = view.findViewById(R.id.award3_item1);
        award3Views[1] = view.findViewById(R.id.award3_item2);
        award3Views[2] = view.findViewById(R.id.award3_item3);
        award3Views[3] = view.findViewById(R.id.award3_item4);
        award3Views[4] = view.findViewById(R.id.award3_item5);

        // level 4
        award4Views[0] = view.findViewById(R.id.award4_item1);
        award4Views[1] = view.findViewById(R.id.award4_item2);
        award4Views[2] = view.findViewById(R.id.award4_item3);
        award4Views[3] = view.findViewById(R.id.award4_item4);
        award4Views[4] = view.findViewById(R.id.award4_item5);

        // fill with empty data
        List<AwardItemList.ItemsBean> emptyList = new ArrayList<>();
        // Clears all rows first so a level missing from the data shows no icons.
        fillAwardRow(award1Views, emptyList);
        fillAwardRow(award2Views, emptyList);
        fillAwardRow(award3Views, emptyList);
        fillAwardRow(award4Views, emptyList);

        // Entries with a level outside 1 to 4 are skipped; if two entries share a level, the later
        // one redraws that row.
        for (AwardItemList awardItemList : awards) {
            if(awardItemList.getLevel() == 1){
                fillAwardRow(award1Views, awardItemList.getItems());
            }else if(awardItemList.getLevel() == 2){
                fillAwardRow(award2Views, awardItemList.getItems());
            }else if(awardItemList.getLevel() == 3){
                fillAwardRow(award3Views, awardItemList.getItems());
            }else if(awardItemList.getLevel() == 4){
                fillAwardRow(award4Views, awardItemList.getItems());
            }
        }

        view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
    }

    /**
     * Places item i in view length-1-i and hides the rest; with three items and five views, items
     * 0, 1, 2 go to views 4, 3, 2, the first loop stops at i=3, and the second loop hides views 1
     * and 0. Items beyond five are ignored.
     */
    public final void fillAwardRow(ImageView[] awardViews, List<AwardItemList.ItemsBean> awardItems) {
        int i = 0;
        for (i = 0; i < awardViews.length && i < awardItems.size(); i++) {
            awardViews[awardViews.length - 1 - i].setVisibility(View.VISIBLE);
            ImageLoader.loadImage(awardItems.get(i).getImgUrl(), awardViews[awardViews.length - i - 1]);
        }
        for (int j = i; j < awardViews.length; j++) {
            // INVISIBLE rather than GONE keeps the empty slots' space, so the filled icons hold
            // their positions at the right.
            awardViews[awardViews.length - 1 - j].setVisibility(View.INVISIBLE);
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }
}
