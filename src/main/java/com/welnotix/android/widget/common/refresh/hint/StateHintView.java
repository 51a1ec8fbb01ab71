/*
 * Overlay that shows either a loading screen or one of four result panels: no data, wifi off,
 * request failed and not logged in. initViews builds a container holding the four panels and adds
 * the loading view on top of it. setHintState records the state and toggles visibility. Only the
 * FAILED state makes the container clickable, and taps are forwarded to OnScreenTapedListener only
 * in that state, for example to retry. The many setters and getters are aliases that pass straight
 * to the no-data and request-failed panels.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;

public class StateHintView extends RelativeLayout implements View.OnClickListener, RequestStateController {

    /**
     * Starts as the default loading string. It is written into the loading view only when the
     * state is set to LOADING, so a change made while loading shows on the next such call.
     */
    private String loadingText;

    private View loadingView;

    private RelativeLayout hintContainer;
    private AbsHintView noDataView;
    private AbsHintView wifiOffView;
    private AbsHintView requestFailView;
    private AbsHintView unLoginView;

    /**
     * May be null, in which case taps are ignored.
     */
    private OnScreenTapedListener screenTapedListener;

    /**
     * Null until setHintState is first called; onClick then matches no state and does nothing.
     */
    private HintState hintState;

    public StateHintView(Context context) {
        super(context);
        this.initViews(context);
    }

    public StateHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public StateHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews(context);
    }

    public final void setNoDataDrawable(Drawable drawable) {
        this.noDataView.setHintDrawable(drawable);
    }

    public final void setNoDataText(String hintText) {
        this.noDataView.setHintText(hintText);
    }

    public final void setRequestFailText(String text) {
        this.requestFailView.setHintText(text);
    }

    public final void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    /**
     * Resolves the string resource through the context, then sets it as the no-data text.
     */
    public final void setNoDataTextRes(int resId) {
        this.setNoDataText(this.getContext().getString(resId));
    }

    public final TextView getNoDataTextView() {
        return this.noDataView.getHintTextView();
    }

    public final TextView getRequestFailTextView() {
        return this.requestFailView.getHintTextView();
    }

    /**
     * The new panel goes in at the old panel's child index, so its place among its siblings is
     * kept. The field is then repointed so that setHintState toggles the new panel. The new panel
     * must not already have a parent, or addView throws.
     */
    public final void setNoDataView(AbsHintView noDataView) {
        int index = this.hintContainer.indexOfChild(this.noDataView);
        this.hintContainer.removeView(this.noDataView);
        this.hintContainer.addView(noDataView, index);

        this.noDataView = noDataView;
    }

    // ---- other names callers use for the setters above ----

    public final void setEmptyText(String hintText) {
        setNoDataText(hintText);
    }

    public final void setEmptyText(int resId) {
        setNoDataTextRes(resId);
    }

    /**
     * Sets the no-data text only; the other panels keep their own text.
     */
    public final void setHint(int resId) {
        setNoDataTextRes(resId);
    }

    public final void setFailText(String text) {
        setRequestFailText(text);
    }

    public final void setFailureText(String text) {
        setRequestFailText(text);
    }

    public final void setFailedText(String text) {
        setRequestFailText(text);
    }

    public final void setEmptyHintView(AbsHintView noDataView) {
        setNoDataView(noDataView);
    }

    public final TextView getEmptyTextView() {
        return getNoDataTextView();
    }

    public final TextView getFailTextView() {
        return getRequestFailTextView();
    }

    public final void setEmptyHint(int resId) {
        setNoDataTextRes(resId);
    }

    public final void setEmptyTextRes(int resId) {
        setNoDataTextRes(resId);
    }

    /**
     * Like setText below, changes only the no-data panel's text.
     */
    public final void setHintText(int resId) {
        setNoDataTextRes(resId);
    }

    public final void setText(int resId) {
        setNoDataTextRes(resId);
    }

    public final void setOnScreenTapedListener(OnScreenTapedListener screenTapedListener) {
        this.screenTapedListener = screenTapedListener;
    }

    /**
     * The string, the container and the panels are set up before the loading view, and the loading
     * view is added last so it draws over the container.
     */
    private void initViews(Context context) {
        this.loadingText = this.getContext().getString(R.string.default_loading_hint);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        /* 所有的等待完成画面 */
        this.hintContainer = (RelativeLayout) View.inflate(context, R.layout.request_complete_state_view, null);
        // The casts require these layout views to be AbsHintView subclasses; any other view type
        // throws ClassCastException here.
        this.noDataView = (AbsHintView) this.hintContainer.findViewById(R.id.hint_view_no_data);
        this.wifiOffView = (AbsHintView) this.hintContainer.findViewById(R.id.hint_view_wifi_off);
        this.requestFailView = (AbsHintView) this.hintContainer.findViewById(R.id.hint_view_request_fail);
        this.unLoginView = (AbsHintView) this.hintContainer.findViewById(R.id.hint_view_unlogin);

        this.addView(this.hintContainer, params);
        // setOnClickListener also makes the container clickable, but setHintState then sets
        // clickable per state.
        this.hintContainer.setOnClickListener(this);

        /* 等待画面 */
        this.loadingView = View.inflate(context, R.layout.requesting_state_view, null);

        this.addView(this.loadingView, params);
    }

    @Override
    public void onClick(View v) {
        // Taps are forwarded only in the FAILED state, and only when a listener is set.
        if (this.hintState == HintState.FAILED) {
            if (this.screenTapedListener != null) {
                this.screenTapedListener.onScreenTaped();
            }
        }
    }

    public final void setHintState(HintState newState) {
        // The state is stored before the views change, so onClick sees it at once. A null state
        // throws NullPointerException at the switch.
        this.hintState = newState;
        switch (newState) {
            case LOADING:
                ((TextView) this.loadingView.findViewById(R.id.requesting_txt)).setText(this.loadingText);
                this.loadingView.setVisibility(VISIBLE);
                break;
            default:
                // INVISIBLE hides the loading view but keeps its place in the layout.
                this.loadingView.setVisibility(INVISIBLE);

                switch (newState) {
                    case WIFI_OFF:
                        this.noDataView.setVisibility(INVISIBLE);
                        this.wifiOffView.setVisibility(VISIBLE);
                        this.requestFailView.setVisibility(INVISIBLE);
                        this.unLoginView.setVisibility(INVISIBLE);
                        this.hintContainer.setClickable(false);
                        break;
                    case FAILED:
                        this.noDataView.setVisibility(INVISIBLE);
                        this.wifiOffView.setVisibility(INVISIBLE);
                        this.requestFailView.setVisibility(VISIBLE);
                        this.unLoginView.setVisibility(INVISIBLE);
                        // FAILED is the only state whose container accepts taps.
                        this.hintContainer.setClickable(true);
                        break;
                    case NO_DATA:
                        this.noDataView.setVisibility(VISIBLE);
                        this.wifiOffView.setVisibility(INVISIBLE);
                        this.requestFailView.setVisibility(INVISIBLE);
                        this.unLoginView.setVisibility(INVISIBLE);
                        this.hintContainer.setClickable(false);
                        break;
                    case ACCESS_RESTRICT:
                        this.noDataView.setVisibility(INVISIBLE);
                        this.wifiOffView.setVisibility(INVISIBLE);
                        this.requestFailView.setVisibility(INVISIBLE);
                        this.unLoginView.setVisibility(VISIBLE);
                        this.hintContainer.setClickable(false);
                        break;
                    default:

                        break;
                }
                break;
        }
    }

    /**
     * Receives taps on the failed-request panel.
     */
    public interface OnScreenTapedListener {
        void onScreenTaped();
    }
}
