package com.welnotix.android.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.welnotix.android.framework.support.lbs.Address;

import java.util.HashSet;
import java.util.List;

/**
 * Picks a province from the list, then asks for the city (prefilled from the current location when
 * the province is unchanged). The current location is "province-city".
 */
public class AddressSelectDialog {

    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city);
    }

    private final Context context;
    private final String currentProvince;
    private final String currentCity;
    private final OnAddressSelectedListener listener;

    public AddressSelectDialog(Context context, String currentLocation, OnAddressSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        String[] parts = currentLocation == null ? new String[0] : currentLocation.split("-", 2);
        this.currentProvince = parts.length > 0 ? parts[0] : "";
        this.currentCity = parts.length > 1 ? parts[1] : "";
    }

    public AddressSelectDialog show() {
        final List<String> provinces = Address.flattenCities(
                Address.groupCitiesByInitial(new HashSet<String>(Address.getShortProvinceNames().values())));
        final String[] items = provinces.toArray(new String[provinces.size()]);
        int checked = provinces.indexOf(currentProvince);
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        askCity(items[which]);
                    }
                })
                .show();
        return this;
    }

    private void askCity(final String province) {
        final EditText cityInput = new EditText(context);
        cityInput.setSingleLine();
        cityInput.setText(province.equals(currentProvince) ? currentCity : "");
        new AlertDialog.Builder(context)
                .setTitle(province)
                .setView(cityInput)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String city = cityInput.getText().toString().trim();
                        // A province without a city entry (e.g. a municipality) uses itself as the city.
                        listener.onAddressSelected(province, TextUtils.isEmpty(city) ? province : city);
                    }
                })
                .show();
    }
}
