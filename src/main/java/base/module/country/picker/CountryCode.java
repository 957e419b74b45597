/*
 * Keeps the country list in a shared static list that load fills from a JSON asset and getAll
 * copies out. load reads the whole asset, chooses the name field for the language, resolves each
 * entry's flag drawable by name and replaces the list's contents. Both methods lock on the class,
 * so getAll never copies a half-filled list.
 */
package base.module.country.picker;

import android.content.Context;

import com.sahooz.library.countrypicker.Language;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家/地区及其电话区号，数据来自 assets/country_code.json
 */
public class CountryCode {
    public static final ArrayList<CountryCode> countries = new ArrayList<>();

    public String name;
    public String iso;
    public int flagRes;
    public int dialCode;

    public CountryCode(String name, String iso, int flagRes, int dialCode) {
        this.name = name;
        this.iso = iso;
        this.flagRes = flagRes;
        this.dialCode = dialCode;
    }

    /**
     * Reads the table once per call, naming each entry in the given language. A drawable named
     * flag_<iso> becomes the flag when the app has one.
     */
    public static synchronized void load(Context context, Language language) throws IOException, JSONException {
        InputStream in = context.getAssets().open("country_code.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }

        // Simplified Chinese reads the zh field, traditional Chinese the tw field, and every other
        // language the en field.
        String key = language == Language.SIMPLIFIED_CHINESE ? "zh"
                : language == Language.TRADITIONAL_CHINESE ? "tw" : "en";
        JSONArray array = new JSONArray(out.toString("UTF-8"));
        // The list is cleared only after the asset has been read and parsed, so an IO or parse
        // error keeps the old list. A bad entry inside the loop leaves it partly refilled.
        countries.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String iso = item.getString("iso");
            // getIdentifier returns 0 when no such drawable exists. For example, iso "CN" looks up
            // flag_cn, and a country without one gets flagRes 0.
            int flagRes = context.getResources().getIdentifier("flag_" + iso.toLowerCase(Locale.US),
                    "drawable", context.getPackageName());
            // A name missing in the chosen language falls back to the en field, and then to the
            // empty string.
            countries.add(new CountryCode(item.optString(key, item.optString("en")), iso, flagRes, item.getInt("dialCode")));
        }
    }

    public static synchronized ArrayList<CountryCode> getAll() {
        return new ArrayList<>(countries);
    }

    @Override
    public String toString() {
        // Gives the row text the list adapter shows, for example name "China" and dialCode 86 give
        // "China +86".
        return name + " +" + dialCode;
    }
}
