/*
 * Deprecated spinner that fills itself with a fixed two-entry string array through an
 * ArrayAdapter, using a custom item layout for the closed view and the platform's simple dropdown
 * layout for the list.
 */
package com.welnotix.android.widget.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welnotix.android.R;

@Deprecated
public class SexSpinner extends Spinner {

    private static final String[] sexOptions = new String[] {"\u7537", "\u5973"};

    public SexSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.handset_card_spinner_item, sexOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
