/*
 * Stand-in for AndroidPicker's WheelPicker (com.github.gzuliyujiang.wheelpicker): picks province,
 * city and (in mode 0) county from an asset read by an AddressJsonParser, on linked
 * android.widget.NumberPicker wheels. Mode 1 shows province and city only; county is then null.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends ModalDialog {
    public static final int MODE_PROVINCE_CITY_COUNTY = 0;

    private List<ProvinceEntity> provinces = new ArrayList<>();
    private int mode;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;
    private OnAddressPickedListener listener;

    public AddressPicker(Activity activity) {
        super(activity);
    }

    /** Reads the asset now; unreadable data leaves the picker empty. */
    public void setAddressMode(String assetPath, int mode, AddressJsonParser parser) {
        this.mode = mode;
        try (InputStream in = activity.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            provinces = parser.parseData(out.toString("UTF-8"));
        } catch (Exception e) {
            provinces = new ArrayList<>();
        }
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createBodyView() {
        LinearLayout body = new LinearLayout(activity);
        body.setGravity(Gravity.CENTER);
        provinceWheel = new NumberPicker(activity);
        cityWheel = new NumberPicker(activity);
        countyWheel = new NumberPicker(activity);
        body.addView(provinceWheel);
        body.addView(cityWheel);
        // Any mode other than 0 shows the province and city wheels here; the library also has a
        // city-and-county mode (2) that hides the province wheel.
        if (mode == MODE_PROVINCE_CITY_COUNTY) {
            body.addView(countyWheel);
        }
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == provinceWheel) {
                    cityWheel.setValue(0);
                }
                refreshWheels();
            }
        };
        provinceWheel.setOnValueChangedListener(onChange);
        cityWheel.setOnValueChangedListener(onChange);
        refreshWheels();
        return body;
    }

    private void refreshWheels() {
        List<String> names = new ArrayList<>();
        for (ProvinceEntity p : provinces) {
            names.add(p.getName());
        }
        setLabels(provinceWheel, names.toArray(new String[0]));
        names.clear();
        for (CityEntity c : cities()) {
            names.add(c.getName());
        }
        setLabels(cityWheel, names.toArray(new String[0]));
        names.clear();
        for (CountyEntity c : counties()) {
            names.add(c.getName());
        }
        setLabels(countyWheel, names.toArray(new String[0]));
    }

    private List<CityEntity> cities() {
        return provinces.isEmpty() ? new ArrayList<CityEntity>() : provinces.get(provinceWheel.getValue()).getCityList();
    }

    private List<CountyEntity> counties() {
        List<CityEntity> cities = cities();
        return cities.isEmpty() ? new ArrayList<CountyEntity>() : cities.get(cityWheel.getValue()).getCountyList();
    }

    @Override
    protected void onOk() {
        if (listener == null || provinces.isEmpty() || cities().isEmpty()) {
            return;
        }
        CountyEntity county = null;
        if (mode == MODE_PROVINCE_CITY_COUNTY && !counties().isEmpty()) {
            county = counties().get(countyWheel.getValue());
        }
        listener.onAddressPicked(provinces.get(provinceWheel.getValue()), cities().get(cityWheel.getValue()), county);
    }
}
