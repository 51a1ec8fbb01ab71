/*
 * Wraps an action-bar header built around a ViewSwitcher and caches its title, back, close, share,
 * action and custom-content views so callers change them through one object. createFrom locates
 * the switcher, and the private constructor looks up each child by ID. The add methods inflate
 * buttons into the action container in call order and also keep them in a list. showCustomPage
 * flips the switcher to its second child, while setCustomView replaces what the custom container
 * holds.
 */
package com.welnotix.android.activity.base;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.IFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionBar控制类
 */
public final class ActionBarController {

    /**
     * Each added action is appended here in the same order its view is added to actionContainer.
     */
    private List<Action> actions = new ArrayList<Action>();

    private ViewSwitcher viewSwitcher;

    private View titleView;

    private TextView titleText;

    private IFontTextView backButton;

    private IFontTextView closeButton;

    private IFontTextView shareButton;

    private LinearLayout actionContainer;

    private RelativeLayout customContainer;

    private View bottomDivider;

    /**
     * 返回根布局
     */
    public final ViewSwitcher getViewSwitcher() {
        return viewSwitcher;
    }

    /**
     * 设置ActionBar高度
     */
    public final void setActionBarHeight(int height) {
        // The cast requires the switcher's existing params to be LinearLayout params; when there
        // are none yet, new ones are created with full width and the given height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewSwitcher
                .getLayoutParams();

        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);

        } else {
            params.height = height;
        }

        viewSwitcher.setLayoutParams(params);
    }

    /**
     * 设置ActionBar背景
     */
    public final void setBackgroundRes(int backgroundRes) {
        viewSwitcher.setBackgroundResource(backgroundRes);
    }

    /**
     * 设置Title
     */
    public final void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /**
     * 设置Title
     */
    public final void setTitleRes(int resId) {
        titleText.setText(resId);
    }

    /**
     * 返回返回按钮
     */
    public final IFontTextView getBackButton() {
        return backButton;
    }

    /**
     * 返回关闭按钮
     */
    public final IFontTextView getCloseButton() {
        return closeButton;
    }

    /**
     * Hiding uses GONE, so the close button also gives up its space in the bar.
     */
    public final void setCloseVisible(boolean visible){
        if(visible){
            closeButton.setVisibility(View.VISIBLE);
        }else{
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 返回分享按钮
     */
    public final IFontTextView getShareButton() {
        return shareButton;
    }

    public final void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题字体颜色
     */
    public final void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * 设置ActionBar显示与隐藏
     */
    public final void setActionBarVisible(boolean visible) {
        // GONE removes the bar's space from the layout, and requestLayout asks for a new layout
        // pass.
        this.viewSwitcher.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.viewSwitcher.requestLayout();
    }

    public final boolean isActionBarShown() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return this.viewSwitcher.getVisibility() == View.VISIBLE;
    }

    public final void setCustomView(View customView) {
        // Clears any earlier custom view first, so the container holds at most one, stretched to
        // fill it.
        customContainer.removeAllViews();
        customContainer.addView(customView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public final void showCustomPage() {
        // Index 1 is the switcher's second child, while index 0 is the child a ViewSwitcher shows
        // by default.
        viewSwitcher.setDisplayedChild(1);
    }


    /**
     * Each lookup returns null if its ID is missing from the header layout, and a later call
     * through that field would then throw.
     */
    private ActionBarController(ViewSwitcher viewSwitcher) {
        this.viewSwitcher = viewSwitcher;

        this.titleView = viewSwitcher.findViewById(R.id.relative_abc_title);

        this.titleText = (TextView) viewSwitcher.findViewById(R.id.txt_abc_title);

        this.backButton = (IFontTextView) viewSwitcher.findViewById(R.id.img_abc_back);

        this.closeButton = (IFontTextView) viewSwitcher.findViewById(R.id.img_abc_close);

        this.shareButton = (IFontTextView) viewSwitcher.findViewById(R.id.img_abc_share);

        this.actionContainer = (LinearLayout) viewSwitcher.findViewById(R.id.linear_abc_action);

        this.customContainer = (RelativeLayout) viewSwitcher.findViewById(R.id.relative_abc_custom);

        this.bottomDivider = viewSwitcher.findViewById(R.id.action_bar_bottom_divide);
    }

    public static ActionBarController createFrom(View view) {
        ViewSwitcher viewSwitcher = null;

        // Accepts either the switcher itself or a container that holds one under the standard
        // header ID; only the container case searches by ID.
        if (view instanceof ViewSwitcher) {
            viewSwitcher = (ViewSwitcher) view;
        } else {
            viewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher_standard_dialog_header);
        }

        // Example: a plain layout without that ID yields null here, so an IllegalArgumentException
        // is thrown.
        if (viewSwitcher == null) {
            throw new IllegalArgumentException("there's no header layout in this view");

        } else {
            return new ActionBarController(viewSwitcher);
        }
    }

    /**
     * 添加图片按钮
     */
    public final ImageAction addImageAction(int drawableRes) {
        // Inflated against actionContainer without attaching, so the XML layout params are kept,
        // and then added explicitly at the end of the container.
        ImageView view = (ImageView) LayoutInflater.from(viewSwitcher.getContext()).inflate(
                R.layout.action_bar_image_action, actionContainer, false);

        ImageAction action = new ImageAction(view);

        actionContainer.addView(view);
        actions.add(action);

        action.setImageRes(drawableRes);

        return action;
    }

    /**
     * 添加文字按钮
     */
    public final TextAction addTextActionRes(int resId) {
        // createTextAction has already added the view to the bar before the text is set here.
        TextAction action = createTextAction();

        action.getView().setText(resId);

        return action;
    }

    /**
     * 添加文字按钮
     */
    public final TextAction addTextAction(String text) {
        TextAction action = createTextAction();

        action.setText(text);

        return action;
    }

    /**
     * 添加带颜色的文字按钮
     */
    public final TextAction addColoredTextAction(String text,
                                                 ColorStateList color) {
        TextAction action = createTextAction();

        action.setText(text);

        action.getView().setTextColor(color);

        return action;
    }

    public final TextAction addUnfixedTextAction(String text) {
        // Follows the same steps as createTextAction, but inflates a different layout resource.
        TextView textView = (TextView) LayoutInflater.from(viewSwitcher.getContext()).inflate(
                R.layout.action_bar_unfixed_text_action, actionContainer, false);
        TextAction textAction = new TextAction(textView);
        textAction.setText(text);
        actionContainer.addView(textView);
        actions.add(textAction);
        return textAction;
    }

    private TextAction createTextAction() {
        TextView view = (TextView) LayoutInflater.from(viewSwitcher.getContext()).inflate(
                R.layout.action_bar_text_action, actionContainer, false);

        TextAction action = new TextAction(view);

        actionContainer.addView(view);
        actions.add(action);

        return action;
    }

    public final TextView getTitleText() {
        return titleText;
    }

    public final View getBottomDivider() {
        return bottomDivider;
    }

}
