/*
 * States that StateHintView can show, each with an int code from 1 to 5.
 */
package com.welnotix.android.widget.common.refresh.hint;

public enum HintState {
	LOADING(1), WIFI_OFF(2), FAILED(3), NO_DATA(4), ACCESS_RESTRICT(5);

	private int value;

	private HintState(int value) {
		this.value = value;
	}
}
