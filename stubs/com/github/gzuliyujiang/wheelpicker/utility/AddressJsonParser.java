/*
 * Stand-in for AndroidPicker's WheelPicker (com.github.gzuliyujiang.wheelpicker): reads address
 * data, a JSON array of provinces, each with its cities and their counties, under the field names
 * given to the Builder.
 */
package com.github.gzuliyujiang.wheelpicker.utility;

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddressJsonParser {
    private final Builder b;

    private AddressJsonParser(Builder builder) {
        this.b = builder;
    }

    public List<ProvinceEntity> parseData(String text) throws JSONException {
        List<ProvinceEntity> provinces = new ArrayList<>();
        JSONArray provinceArray = new JSONArray(text);
        for (int i = 0; i < provinceArray.length(); i++) {
            JSONObject p = provinceArray.getJSONObject(i);
            ProvinceEntity province = new ProvinceEntity(p.optString(b.provinceCode), p.optString(b.provinceName));
            JSONArray cityArray = p.optJSONArray(b.provinceChild);
            for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
                JSONObject c = cityArray.getJSONObject(j);
                CityEntity city = new CityEntity(c.optString(b.cityCode), c.optString(b.cityName));
                JSONArray countyArray = c.optJSONArray(b.cityChild);
                for (int k = 0; countyArray != null && k < countyArray.length(); k++) {
                    JSONObject a = countyArray.getJSONObject(k);
                    city.getCountyList().add(new CountyEntity(a.optString(b.countyCode), a.optString(b.countyName)));
                }
                province.getCityList().add(city);
            }
            provinces.add(province);
        }
        return provinces;
    }

    public static class Builder {
        private String provinceCode = "code";
        private String provinceName = "name";
        private String provinceChild = "city";
        private String cityCode = "code";
        private String cityName = "name";
        private String cityChild = "area";
        private String countyCode = "code";
        private String countyName = "name";

        public Builder provinceCodeField(String field) {
            provinceCode = field;
            return this;
        }

        public Builder provinceNameField(String field) {
            provinceName = field;
            return this;
        }

        public Builder provinceChildField(String field) {
            provinceChild = field;
            return this;
        }

        public Builder cityCodeField(String field) {
            cityCode = field;
            return this;
        }

        public Builder cityNameField(String field) {
            cityName = field;
            return this;
        }

        public Builder cityChildField(String field) {
            cityChild = field;
            return this;
        }

        public Builder countyCodeField(String field) {
            countyCode = field;
            return this;
        }

        public Builder countyNameField(String field) {
            countyName = field;
            return this;
        }

        public AddressJsonParser build() {
            return new AddressJsonParser(this);
        }
    }
}
