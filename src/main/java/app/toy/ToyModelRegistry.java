/*
 * Static lookup table of ToyModel configurations keyed by six-digit model code, filled once in the
 * static initializer and read through static getters. Lookups pass through normalizeCode, which
 * expands known three-digit short codes. When the code is null or unregistered they fall back to
 * the 703000 entry. getModelForCode first cuts a longer connection code to its first six
 * characters. The series helpers at the end classify codes by plain string comparison, and only
 * isSeries705Or706 normalises first.
 */
package app.toy;

import app.util.AppUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.ToyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备型号配置注册中心
 */
public class ToyModelRegistry {

    /**
     * Public and mutable, so entries changed elsewhere affect every lookup; 703000 must stay
     * present because every fallback returns it.
     */
    public static final Map<String, ToyModel> models;

    static {
        // HashMap keeps no order, so getAllModels returns the entries in an unspecified order.
        models = new HashMap<>();

        // 默认型号 (703000)
        models.put("703000", ToyModel.builder()
                .toyPicRes(R.mipmap.icon_default_toy_pic)
                .toyIconRes(R.mipmap.icon_default_toy)
                .toyNameRes(R.string.default_toy_model)
                .toyWelcomeSpeech(R.string.default_toy_welcome_speech)
                .toyDescriptionRes(R.string.default_toy_description)
                .gameUIMainColor(R.color.color_default_game_ui)
                .model("703000")
                .type("703")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=5")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=4")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=1")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=2")
                .detailUrl("file:///android_asset/www/product_uekou_max1_detail.html")
                .detailUrlEn("file:///android_asset/www/product_uekou_max1_detail_en.html")
                .build());

        // The 703-type entries share the viewid 1, 2, 4 and 5 game pages and differ in resources
        // and detail pages, while 705000 uses viewid 6, 7, 9 and 10.
        models.put("703001", ToyModel.builder()
                .toyPicRes(R.mipmap.uekou_max2_toy_pic)
                .toyIconRes(R.mipmap.icon_toy_uekou_max2)
                .toyNameRes(R.string.toy_model_uekou_max2)
                .toyWelcomeSpeech(R.string.uekou_max2_welcome_speech)
                .toyDescriptionRes(R.string.uekou_max2_description)
                .gameUIMainColor(R.color.color_default_game_ui)
                .model("703001")
                .type("703")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=5")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=4")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=1")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=2")
                .detailUrl("file:///android_asset/www/product_uekou_max2_detail.html")
                .detailUrlEn("file:///android_asset/www/product_uekou_max2_detail_en.html")
                .build());

        // The only entry of type 705 and the only one with its own game UI color.
        models.put("705000", ToyModel.builder()
                .toyPicRes(R.mipmap.cup_toy_pic)
                .toyIconRes(R.mipmap.icon_toy_cup)
                .toyNameRes(R.string.toy_model_metone_max1)
                .toyWelcomeSpeech(R.string.metone_max1_welcome_speech)
                .toyDescriptionRes(R.string.toy_model_metone_max1_description)
                .gameUIMainColor(R.color.color_metome_game_ui)
                .model("705000")
                .type("705")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=10")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=9")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=6")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=7")
                .detailUrl("file:///android_asset/www/product_metone_max1_detail.html")
                .detailUrlEn("file:///android_asset/www/product_metone_max1_detail_en.html")
                .build());

        models.put("703002", ToyModel.builder()
                .toyPicRes(R.mipmap.uekou_mini_toy_pic)
                .toyIconRes(R.mipmap.icon_toy_uekou_mini)
                .toyNameRes(R.string.toy_model_uekou_mini)
                .toyWelcomeSpeech(R.string.uekou_mini_welcome_speech)
                .toyDescriptionRes(R.string.toy_model_uekou_mini_description)
                .gameUIMainColor(R.color.color_default_game_ui)
                .model("703002")
                .type("703")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=5")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=4")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=1")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=2")
                .detailUrl("file:///android_asset/www/product_uekou_mini_detail.html")
                .detailUrlEn("file:///android_asset/www/product_uekou_mini_detail_en.html")
                .build());

        // This entry and 705000 are the two codes isSeries705OrWs1 accepts.
        models.put("703003", ToyModel.builder()
                .toyPicRes(R.mipmap.uekou_ws1_toy_pic)
                .toyIconRes(R.mipmap.icon_toy_uekou_ws1)
                .toyNameRes(R.string.toy_model_uekou_ws1)
                .toyWelcomeSpeech(R.string.uekou_ws1_welcome_speech)
                .toyDescriptionRes(R.string.toy_model_uekou_ws1_description)
                .gameUIMainColor(R.color.color_default_game_ui)
                .model("703003")
                .type("703")
                .hyperGameControllerUrl("file:///android_asset/www/web-mobile/index.html?viewid=5")
                .hyperGamePlayerUrl("file:///android_asset/www/web-mobile/index.html?viewid=4")
                .playSelfUrl("file:///android_asset/www/web-mobile/index.html?viewid=1")
                .playbackUrl("file:///android_asset/www/web-mobile/index.html?viewid=2")
                .detailUrl("file:///android_asset/www/product_uekou_ws1_detail.html")
                .detailUrlEn("file:///android_asset/www/product_uekou_ws1_detail_en.html")
                .build());
    }

    /**
     * 获取所有型号列表
     */
    public static List<ToyModel> getAllModels() {
        // Returns a new list on each call, so callers can change it without touching the map; the
        // ToyModel objects themselves are shared.
        return new ArrayList<>(models.values());
    }

    /**
     * 获取指定的三个型号
     */
    public static List<ToyModel> getFeaturedModels() {
        // Fixed-size list from Arrays.asList; a key missing from the map leaves a null slot here
        // rather than the 703000 fallback.
        return Arrays.asList(
                models.get("705000"),
                models.get("703002"),
                models.get("703003")
        );
    }

    /**
     * 获取当前设备型号配置
     */
    public static ToyModel getCurrentModel() {
        // getModel accepts three- or six-digit codes and falls back to 703000 for any code that
        // matches no key.
        String code = AppUtils.getDeviceModelCode();
        return getModel(code);
    }

    /**
     * 根据型号代码获取配置
     *
     * @param code 3位或6位型号代码
     */
    public static ToyModel getModel(String code) {
        // Null is handled before normalizeCode, which would throw when it calls length() on it.
        if (code == null) {
            return models.get("703000");
        }

        // 将短码转换为完整型号代码
        String fullCode = normalizeCode(code);
        ToyModel model = models.get(fullCode);
        // Example: "705" normalises to 705000 and returns that entry; "706" normalises to 706000,
        // which has no entry, so the 703000 default is returned.
        return model != null ? model : models.get("703000");
    }

    /**
     * 根据完整的连接型号获取配置
     *
     * @param code 完整连接型号
     */
    public static ToyModel getModelForCode(String code) {
        // Codes shorter than six characters, including three-digit short codes, go straight to the
        // default instead of through normalizeCode.
        if (code == null || code.length() < 6) {
            return models.get("703000");
        }
        // 提取前6位作为型号代码
        String modelCode = code.substring(0, 6);
        return getModel(modelCode);
    }

    /**
     * 将短码转换为完整型号代码
     *
     * @param code 3位短码或6位完整型号代码
     * @return 完整型号代码
     */
    public static String normalizeCode(String code) {
        // Only length 3 is expanded, and a null code throws here. Other lengths and unknown short
        // codes such as "704" come back unchanged, so callers must handle results that match no
        // key.
        if (code.length() == 3) {
            // 短码转换:703->703000, 705->705000, 706->706000
            switch (code) {
                case "703":
                    return "703000";
                case "705":
                    return "705000";
                case "706":
                    return "706000";
                default:
                    return code;
            }
        }
        return code;
    }

    /**
     * 判断是否为705或706系列
     */
    public static boolean isSeries705Or706(String code) {
        // Normalises first, so "705" and "706" count as well as the full codes; a null code throws
        // inside normalizeCode.
        String normalized = normalizeCode(code);
        return "705000".equals(normalized) || "706000".equals(normalized);
    }

    /**
     * 判断是否为703002型号
     */
    public static boolean isMiniModel(String code) {
        // Compares the raw code without normalising, so only the exact six-digit string matches;
        // null returns false.
        return "703002".equals(code);
    }

    /**
     * 判断是否为705系列或WS1型号
     */
    public static boolean isSeries705OrWs1(String code) {
        // Also not normalised: "705" returns false here although isSeries705Or706 accepts it; null
        // returns false.
        return "705000".equals(code) || "703003".equals(code);
    }
}
