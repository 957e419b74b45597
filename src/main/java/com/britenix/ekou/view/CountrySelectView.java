/*
 * Shows a country's flag and "+dial code" in a compact row and lets the user pick another country
 * from a dialog. The country table is loaded once for the class in a static block, in a language
 * chosen from the app locale. Construction inflates the layout and posts a message. When the
 * handler processes it, the view becomes its own click listener and selects a default country. A
 * click opens the picker, whose callback passes the picked code to showCountry, which draws it and
 * records it as the selection.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.AppContext;
import app.ui.handler.WeakHandler;
import app.util2.Logger;

import base.module.country.picker.CountryCode;
import base.module.country.picker.CountryDialogFragment;
import base.module.country.picker.OnCountryPickListener;

import com.sahooz.library.countrypicker.Language;
import com.sevenblock.uekou.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class CountrySelectView extends LinearLayout implements View.OnClickListener {

    static {
        // Runs once when the class is initialised, before any instance exists. An IOException or
        // JSONException is only printed and does not stop the class from loading.
        try {
            CountryCode.load(AppContext.getInstance().getContext(), getLanguage());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Context context;
    public CountryHandler handler;
    public ImageView flagView;
    public TextView codeView;
    public ImageView arrowView;
    public CountryCode selectedCountry;

    public CountrySelectView(Context context) {
        this(context, null);
    }

    public CountrySelectView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CountrySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public CountrySelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.country_select_view, this);

        handler = new CountryHandler(this);
        flagView = findViewById(R.id.flag);
        codeView = findViewById(R.id.code);
        arrowView = findViewById(R.id.arrow);

        // Default selection and the click listener are deferred to this message. Until the handler
        // runs, selectedCountry is null and taps are not handled by this view.
        handler.sendEmptyMessage(0);
    }

    /**
     * Maps the app locale to a picker language. "zh" with country "CN" gives simplified Chinese,
     * "zh" with any other country (for example "TW") gives traditional Chinese, and every other
     * language gives English.
     */
    private static Language getLanguage() {
        Locale locale = AppContext.getInstance().getContext().getResources().getConfiguration().locale;
        if ("zh".equals(locale.getLanguage())) {
            if("CN".equals(locale.getCountry()))
                return Language.SIMPLIFIED_CHINESE;
            else
                return Language.TRADITIONAL_CHINESE;
        } else {
            return Language.ENGLISH;
        }
    }

    /**
     * Handles the empty message posted by the constructor; the message content is not read.
     */
    public static class CountryHandler extends WeakHandler<CountrySelectView> {

        public CountryHandler(CountrySelectView ref) {
            super(ref);
        }

        @Override
        public void handleWeakMessage(CountrySelectView ref, Message msg) {
            ref.setOnClickListener(ref);
            handleInit(ref);
        }
    }

    public static void handleInit(CountrySelectView ref) {
        ref.selectDefaultCountry();
    }

    public final void selectDefaultCountry() {
        //use china as default country
        ArrayList<CountryCode> countries = CountryCode.getAll();
        Locale locale = getResources().getConfiguration().locale;

        // The names are gathered only for the log call below and play no part in choosing the
        // country.
        StringBuilder allCountry = new StringBuilder();
        for(CountryCode country : countries) {
            allCountry.append(country.name);
            allCountry.append(" ");
        }

        CountryCode selectedCode = null;
        CountryCode fallbackCountry = null;
        // Picks the entry whose iso equals the locale's country. With no match the whole list is
        // scanned, so fallbackCountry ends up holding the "CN" entry if one exists.
        for(CountryCode country : countries) {
            if(country.iso.equals(locale.getCountry())) {
                selectedCode = country;
                break;
            }
            if(country.iso.equals("CN"))
                fallbackCountry = country;
        }

        if(selectedCode == null) {
            selectedCode = fallbackCountry;
        }

        Logger.log("Country", allCountry.toString());
        showCountry(selectedCode);
    }

    /**
     * Stores the code as the current selection before drawing it. The flag image is replaced only
     * when flagRes is non-zero, so a code without a flag keeps the previous image. The text is "+"
     * followed by dialCode, so a dialCode of 86 shows "+86".
     */
    public final void showCountry(CountryCode code) {
        selectedCountry = code;
        if(code.flagRes != 0) {
            flagView.setImageResource(code.flagRes);
        }

        String codeText = "+" + code.dialCode;
        codeView.setText(codeText);
    }

    public CountryCode getSelectedCountry() {
        return selectedCountry;
    }

    @Override
    public void onClick(View v) {
        CountryDialogFragment dialog = CountryDialogFragment.newInstance(new OnCountryPickListener() {
            @Override
            public void onPicked(CountryCode code) {
                onCountryPicked(CountrySelectView.this, code);
            }
        });
        // The cast requires the view to sit in a FragmentActivity context; any other context type
        // throws ClassCastException here.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        dialog.show(fm, "country");
    }

    public void setArrowRes(int res) {
        arrowView.setImageResource(res);
    }

    /**
     * Dark mode gives dark text with a black down arrow. Otherwise the text is white and the arrow
     * is the white back icon. Either branch replaces any image set through setArrowRes.
     */
    public void setDarkMode(boolean darkMode) {
        if(darkMode) {
            codeView.setTextColor(getResources().getColor(R.color.color_333333));
            arrowView.setImageResource(R.mipmap.icon_arrow_down_black);
        } else {
            codeView.setTextColor(getResources().getColor(R.color.white));
            arrowView.setImageResource(R.mipmap.icon_arrow_back_white);
        }
    }

    public void setTextColor(int color) {
        codeView.setTextColor(color);
    }

    public static void onCountryPicked(CountrySelectView ref, CountryCode code) {
        ref.showCountry(code);
    }
}
