/*
 * Static catalog of known toy models, keyed by model code, each holding resource IDs for pictures,
 * names, texts and color, plus the asset URLs that open each game view. The map is filled once in
 * the static initializer with codes 703 and 705, and every lookup falls back to 703 when a code is
 * missing or unknown, so callers never receive null from modelFor, modelForPrefix or currentModel.
 */
package app.toy;

import app.action.AppHelper;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.ToyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToyRegistry {

    /**
     * Public and mutable, so entries added or removed elsewhere change what every lookup returns.
     */
    public static final Map<String, ToyModel> models = new HashMap<>();

    static {
        // Model 703 is the fallback returned for any unmatched code, so it must stay in the map.
        models.put("703", ToyModel.builder()
                .toyPicRes(R.mipmap.icon_default_toy_pic)
                .toyIconRes(R.mipmap.icon_default_toy)
                .toyNameRes(R.string.default_toy_model)
                .toyWelcomeSpeech(R.string.default_toy_welcome_speech)
                .toyDescriptionRes(R.string.default_toy_description)
                .gameUIMainColor(R.color.color_default_game_ui)
                .model("703")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=5")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=4")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=1")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=2")
                .build());
        models.put("705", ToyModel.builder()
                .toyPicRes(R.mipmap.cup_toy_pic)
                .toyIconRes(R.mipmap.icon_toy_cup)
                .toyNameRes(R.string.toy_model_metone_max1)
                .toyWelcomeSpeech(R.string.cup_toy_welcome_speech)
                .toyDescriptionRes(R.string.toy_model_metone_max1_description)
                .gameUIMainColor(R.color.color_metome_game_ui)
                .model("705")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=10")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=9")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=6")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=7")
                .build());
    }

    public static ToyModel currentModel() {
        // The code comes from AppHelper; a null or unknown value yields the 703 model through
        // modelFor.
        return modelFor(AppHelper.getModelCode());
    }

    // Unknown or missing model codes fall back to the default toy.
    public static ToyModel modelFor(String model) {
        if (model == null) {
            return models.get("703");
        }
        ToyModel result = models.get(model);
        if (result == null) {
            result = models.get("703");
        }
        return result;
    }

    // Looks up the model by the first three characters of the code.
    public static ToyModel modelForPrefix(String model) {
        // Codes shorter than three characters cannot hold a prefix and go straight to the default;
        // for example "70" gives 703.
        if (model == null || model.length() < 3) {
            return models.get("703");
        }
        // For example "705A1" looks up "705" and gets that model, while "7099" looks up "709",
        // finds nothing and gets 703.
        return modelFor(model.substring(0, 3));
    }

    public static List<ToyModel> allModels() {
        // A new list is returned, so callers can change it without touching the map; its order
        // follows HashMap iteration, not the order of insertion.
        return new ArrayList<>(models.values());
    }

}
