/*
 * Callback that receives the country chosen in the country dialog.
 */
package base.module.country.picker;

/**
 * 选中国家/地区的回调
 */
public interface OnCountryPickListener {
    void onPicked(CountryCode code);
}
