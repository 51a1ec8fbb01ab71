/*
 * Interface with no methods, implemented by StateHintView.
 */
package com.welnotix.android.widget.common.refresh.hint;

public interface RequestStateController {
}
