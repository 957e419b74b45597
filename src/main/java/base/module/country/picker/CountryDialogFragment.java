/*
 * Shows the country list as a plain dialog holding a ListView. Tapping a row passes that country
 * to the listener and dismisses the dialog.
 */
package base.module.country.picker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * 国家/地区选择对话框：列出 CountryCode.getAll()，点击一项回调并关闭
 */
public class CountryDialogFragment extends DialogFragment {
    /**
     * Set in memory by newInstance only. When it is null, a tap just dismisses the dialog.
     */
    public OnCountryPickListener listener;

    public static CountryDialogFragment newInstance(OnCountryPickListener listener) {
        CountryDialogFragment fragment = new CountryDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A snapshot from getAll, so a click position always indexes the same list the adapter
        // shows, even if CountryCode is reloaded while the dialog is open.
        final List<CountryCode> countries = CountryCode.getAll();
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onPicked(countries.get(position));
                }
                dismiss();
            }
        });
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(listView);
        return dialog;
    }
}
