/*
 * Implements a pull-down filter bar with three tabs: a sort panel with five exclusive orders, a
 * "fast fav" tab that opens no panel, and a filter panel for live state, sex and city. Every
 * choice is written to Preferences under string keys, and initViews, switchPanel and
 * isDefaultFilter read those keys back, so Preferences is the state these methods share.
 * switchPanel toggles a panel open or shut with enter and exit animations and redraws the tab
 * labels. restoreState and onDataChanged only ever close panels. The city grid is filled through
 * CityAdapter from a PublicAPI request made when the city list is first expanded.
 */
package com.welnotix.android.widget.dropdown;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.CitysResult;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.lbs.Address;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, checked-change and data-change listener. It is registered with
 * DataChangeNotification while it is alive, so the observer bus can close its panels.
 */
@Deprecated
public class PullDownPanel extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnDataChangeObserver {

    /**
     * The callback field has this type, and the shown methods only test that field for null before
     * calling loadFilterSnapshot.
     */
    public interface PanelCallback {
    }

    private LinearLayout sortPanel;
    private LinearLayout selectPanel;
    private LinearLayout interLayout;
    private LinearLayout fastFavLayout;
    private LinearLayout selectLayout;
    private LinearLayout maskLayout;

    private TextView locationDisp;
    RelativeLayout sortItem0Layout;
    RelativeLayout sortItem1Layout;
    RelativeLayout sortItem2Layout;
    RelativeLayout sortItem3Layout;
    RelativeLayout sortItem4Layout;
    CheckBox sortCheck0;
    CheckBox sortCheck1;
    CheckBox sortCheck2;
    CheckBox sortCheck3;
    CheckBox sortCheck4;

    TextView sortDisp;
    TextView fastFavDisp;
    TextView selectDisp;

    GridView cityGrid;
    CityAdapter cityAdapter;
    CitysResult citysResult;
    RadioButton sexAllOption;
    RadioButton sexFemale;
    RadioButton sexMale;
    RadioButton allStar;
    RadioButton liveing;

    private TextView configureBtn;

    private PanelCallback callback;

    private View rootView;

    private RadioGroup radioGroup;
    private TextView selectCityDisp;
    ImageView cityArrow;
    Map<String, List<String>> cityMap;
    List<String> cityNames;

    /**
     * 全国城市
     */
    private RadioButton allCityRadio;

    /**
     * 选择的城市
     */
    private RadioButton selectCityRadio;

    /**
     * Label ids of the five sort options, in the same order as the sort values "0" to "4" stored
     * under select_inter_sort. updateSortTabColors relies on that index match.
     */
    private final int[] sortIds = {R.id.id_inter_sort_0, R.id.id_inter_sort_1,
            R.id.id_inter_sort_2, R.id.id_inter_sort_3, R.id.id_inter_sort_4};

    /**
     * Static, so it is shared by every instance. switchPanel sets it to true when it opens the
     * sort or filter panel, and to false when it closes one.
     */
    public static boolean panelOpen = false;

    /**
     * Inflating with this as the root attaches the layout to the panel and returns the panel
     * itself. initViews can then look up every child through rootView.
     */
    public PullDownPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.pull_panel_widget, this);
        this.initViews();
    }


    /**
     * Same setup as the two-argument constructor, with a default style added.
     */
    public PullDownPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rootView = LayoutInflater.from(context).inflate(R.layout.pull_panel_widget, this);
        this.initViews();
    }

    /**
     * Reports the last open or close made by any instance, since panelOpen is static.
     */
    public static boolean isPanelOpen() {
        return panelOpen;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repeats the registration of initViews, because detaching drops it and a reattached
        // panel must get the notifications again.
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_TONGLE_SELECT_PANEL_NOTIFY, PullDownPanel.this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every registration of this observer, which pairs with the register call in
        // onAttachedToWindow.
        DataChangeNotification.getInstance().unregister(PullDownPanel.this);
    }

    /**
     * Last mode given to switchPanel or restoreState: 0 is sort, 1 is fast fav, 2 is filter.
     * onDataChanged uses it to pick which panel to close.
     */
    private int currentMode = 0;
    /**
     * 0 while a sort order is the active tab and 1 after the fast fav tab is chosen. Redrawing the
     * sort tab uses it to decide between yellow (0) and black (1).
     */
    private int sortTab = 0;

    /**
     * Sex codes: "" means all (a stored "2" is also read as all), "0" means female and "1" means
     * male, as mapped in initViews and the confirm branch of onClick.
     */
    private String sexValue = "0" ;
    private String liveStateValue = "" ; // 是否是直播  true 是直播
    /**
     * Holds the text of selectCityDisp. This is the all-cities literal, a province name, or a grid
     * city name followed by two spaces and a "live/all" count.
     */
    private String cityValue = "" ; //城市
    private String interSortValue = "0" ; //综合排序

    /**
     * Colours the label at index idx yellow and all the others black. An idx outside 0 to 4 leaves
     * all five black; for example the fast fav value "6", parsed in switchPanel, highlights none.
     */
    private void updateSortTabColors(int idx) {
        for (int i = 0; i < sortIds.length; ++i) {
            TextView textView = (TextView)(rootView.findViewById(this.sortIds[i]));
            if (idx == i) {
                textView.setTextColor(getResources().getColor(R.color.text_font_yellow));
            } else {
                textView.setTextColor(getResources().getColor(R.color.primary_black_text_color));
            }
        }
    }

    /**
     * Maps a tab index to its label. Its up flag is negated before calling applyArrowState, so
     * here up=true gives an up-pointing arrow. For tab 1 it only changes text colour, and opening
     * it also redraws the sort label as closed, in black. Any index other than 0, 1 or 2 does
     * nothing.
     */
    private void updateTabArrows(int sortTabIndex, boolean open, boolean up) {
        if (sortTabIndex == 0) {
            this.applyArrowState(sortDisp, open, !up);
        } else if (sortTabIndex == 1) {
            if (!open) {
                fastFavDisp.setTextColor(getResources().getColor(R.color.primary_black_text_color));
            } else {
                fastFavDisp.setTextColor(getResources().getColor(R.color.text_font_yellow));
                this.applyArrowState(sortDisp, !open, !up);
            }
        } else if (sortTabIndex == 2) {
            this.applyArrowState(selectDisp, open, !up);
        }
    }

    /**
     * open chooses yellow text and a yellow arrow; otherwise the text and arrow are black. Note
     * that the third parameter being true selects the down-pointing drawables. For example,
     * open=true and up=false gives the yellow up arrow.
     */
    private void applyArrowState(View view, boolean open, boolean up) {
        if (open) {
            ((TextView)view).setTextColor(getResources().getColor(R.color.text_font_yellow));
            Drawable img = null;
            if (up) {
                img = getResources().getDrawable(R.drawable.img_yellow_arrow_down);
            } else {
                img = getResources().getDrawable(R.drawable.img_yellow_arrow_up);
            }
            // setCompoundDrawables draws a drawable within its own bounds, so the bounds must be
            // set first. Without them the arrow would have empty bounds and would not show.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            ((TextView)view).setCompoundDrawables(null, null, img, null);
        } else {
            if (up) {
                ((TextView)view).setTextColor(getResources().getColor(R.color.primary_black_text_color));
                Drawable img = getResources().getDrawable(R.drawable.img_black_arrow_down);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                ((TextView)view).setCompoundDrawables(null, null, img, null);
            } else {
                ((TextView)view).setTextColor(getResources().getColor(R.color.primary_black_text_color));
                Drawable img = getResources().getDrawable(R.drawable.img_black_arrow_up);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                ((TextView)view).setCompoundDrawables(null, null, img, null);
            }
        }
    }

    /**
     * Looks up the child views, attaches the listeners, and then restores the saved selections
     * from Preferences. The allCityRadio and selectCityRadio listeners are attached before the
     * setChecked calls below. Checking allCityRadio therefore runs onCheckedChanged, which writes
     * the all-cities value back to select_panel_city.
     */
    private void initViews() {
        // Registers straight away, so the panel gets notifications before it is attached to a
        // window.
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_TONGLE_SELECT_PANEL_NOTIFY, PullDownPanel.this);
        interLayout = (LinearLayout)(rootView.findViewById(R.id.id_inter_layout));
        fastFavLayout = (LinearLayout)(rootView.findViewById(R.id.id_fast_fav_layout));
        selectLayout = (LinearLayout)(rootView.findViewById(R.id.id_select_layout));
        sortPanel = (LinearLayout)(rootView.findViewById(R.id.id_panel_sort));
        selectPanel = (LinearLayout)(rootView.findViewById(R.id.id_panel_select));
        locationDisp = (TextView)(rootView.findViewById(R.id.id_location));
        sortItem0Layout = (RelativeLayout)(rootView.findViewById(R.id.id_click_sort0));
        sortItem1Layout = (RelativeLayout)(rootView.findViewById(R.id.id_click_sort_1));
        sortItem2Layout = (RelativeLayout)(rootView.findViewById(R.id.id_click_sort_2));
        sortItem3Layout = (RelativeLayout)(rootView.findViewById(R.id.id_click_sort_3));
        sortItem4Layout = (RelativeLayout)(rootView.findViewById(R.id.id_click_sort_4));
        sortCheck0 = (CheckBox)(rootView.findViewById(R.id.id_inter_sort_check_0));
        sortCheck1  =(CheckBox)(rootView.findViewById(R.id.id_inter_sort_check_1));
        sortCheck2 = (CheckBox)(rootView.findViewById(R.id.id_inter_sort_check_2));
        sortCheck3 = (CheckBox)(rootView.findViewById(R.id.id_inter_sort_check_3));
        sortCheck4 = (CheckBox)(rootView.findViewById(R.id.id_inter_sort_check_4));

        maskLayout = (LinearLayout)(rootView.findViewById(R.id.id_mask));
        sexAllOption = (RadioButton)(rootView.findViewById(R.id.id_sex_all_option));
        sexFemale = (RadioButton)(rootView.findViewById(R.id.id_sex_female));
        sexMale = (RadioButton)(rootView.findViewById(R.id.id_sex_male));
        allStar = (RadioButton)(rootView.findViewById(R.id.id_all_star));
        liveing = (RadioButton)(rootView.findViewById(R.id.id_liveing));

        configureBtn = (TextView)(rootView.findViewById(R.id.id_configure));
        cityArrow = (ImageView)(rootView.findViewById(R.id.id_disp_all_city_up_down));
        selectCityRadio = (RadioButton)(rootView.findViewById(R.id.id_select_city));
        radioGroup = (RadioGroup) rootView.findViewById(R.id.id_radio_group_3);
        selectCityDisp = (TextView)rootView.findViewById(R.id.id_select_city_disp);
        allCityRadio = (RadioButton)rootView.findViewById(R.id.id_all_city);
        cityGrid = (GridView)rootView.findViewById(R.id.id_list_city);
        cityGrid.setSelector(R.color.transparent); // 防止item点击时出现标黄色

        sortDisp = (TextView)(rootView.findViewById(R.id.id_inter_sort_disp));
        fastFavDisp = (TextView)(rootView.findViewById(R.id.id_inter_fast_fav_disp));
        selectDisp = (TextView)(rootView.findViewById(R.id.id_select_disp));
        rootView.findViewById(R.id.id_reset).setOnClickListener(this);
        interLayout.setOnClickListener(this);
        fastFavLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        locationDisp.setOnClickListener(this);
        sortItem0Layout.setOnClickListener(this);
        sortItem1Layout.setOnClickListener(this);
        sortItem2Layout.setOnClickListener(this);
        sortItem3Layout.setOnClickListener(this);
        sortItem4Layout.setOnClickListener(this);
        maskLayout.setOnClickListener(this);
        sexAllOption.setOnCheckedChangeListener(this);
        sexFemale.setOnCheckedChangeListener(this);
        sexMale.setOnCheckedChangeListener(this);
        allStar.setOnCheckedChangeListener(this);
        liveing.setOnCheckedChangeListener(this);
        configureBtn.setOnClickListener(this);
        cityArrow.setOnClickListener(this);

        // The context is cast to Activity, so the panel must be inflated from an Activity or this
        // cast throws. The adapter uses that Activity to inflate its rows.
        cityAdapter = new CityAdapter((Activity)getContext()) ;
        cityGrid.setAdapter(cityAdapter);
        // Builds the display text "name  live/all" and sizes the name at 14dp and the count at
        // 10dp. For example, name "X" with count "3/10" gives "X  3/10". The name span covers 0 to
        // 1, and the count span runs from 1+2=3 to 7, skipping the two spaces.
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuilder buffer = new StringBuilder();

                // The clicked city name comes from CityAdapter.getItem, and its count text from
                // formatCityCount at the same position.
                String cityName = (String)(parent.getAdapter().getItem(position));
                String cityFormat = ((CityAdapter)(parent.getAdapter())).formatCityCount(position);

                buffer.append(cityName);
                buffer.append("  ") ;
                buffer.append(cityFormat);

                Spannable span = new SpannableString(buffer.toString());
                span.setSpan(new AbsoluteSizeSpan(14, true), 0, cityName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(10, true), cityName.length() + 2, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                selectCityDisp.setText(span);

                // 清除所有的选中状态
                for (int i = 0 ; i < parent.getChildCount() ; i++) {
                    // Only the rows currently laid out are children of the grid, so this reset
                    // covers just the visible rows.
                    View itemView = parent.getChildAt(i);
                    itemView.setBackgroundResource(R.drawable.selector_yellow_radio_btn);
                    ((TextView)(itemView.findViewById(R.id.id_city_name))).setTextColor(getResources().getColor(R.color.secondary_black_text_color));
                    ((TextView)(itemView.findViewById(R.id.id_city_user_count))).setTextColor(getResources().getColor(R.color.secondary_black_text_color));
                }

                // 更新当前的选中状态
                view.setBackgroundResource(R.drawable.selector_normal_yellow_radio_btn);
                ((TextView)(view.findViewById(R.id.id_city_name))).setTextColor(getResources().getColor(R.color.white));
                ((TextView)(view.findViewById(R.id.id_city_user_count))).setTextColor(getResources().getColor(R.color.white));

                // “全国城市”取消选中状态
                radioGroup.clearCheck();
            }
        });
        allCityRadio.setOnCheckedChangeListener(this);
        this.selectCityRadio.setOnCheckedChangeListener(this);
        // An empty saved city checks allCityRadio. Through onCheckedChanged, that stores the
        // all-cities value, so from then on isDefaultFilter sees a city value that starts with the
        // literal.
        this.cityValue = Preferences.getStringPref("select_panel_city", "");
        if (!StringUtils.isEmpty(this.cityValue)) {
            this.selectCityDisp.setText(cityValue);
            // Matches both the plain literal and the literal followed by two spaces that
            // onCheckedChanged stores.
            if (cityValue.startsWith("所有城市")) {
                allCityRadio.setChecked(true);
            }
        } else {
            allCityRadio.setChecked(true);
        }
        // The last province is shown on the location radio. That radio is checked only when the
        // saved city text starts with the province name.
        String lastProvince = Preferences.getStringPref("last_province", "");
        if (!StringUtils.isEmpty(lastProvince)) {
            selectCityRadio.setText(lastProvince);
            if (cityValue.startsWith(selectCityRadio.getText().toString())) {
                selectCityRadio.setChecked(true);
            }
        }
        // "" checks allStar and "true" checks liveing. Any other stored value checks neither
        // button.
        this.liveStateValue = Preferences.getStringPref("select_panel_live_state", "");
        if (this.liveStateValue.equals("")) {
            this.allStar.setChecked(true);
        } else if (this.liveStateValue.equals("true")) {
            this.liveing.setChecked(true);
        }
        // "2" and "" both map to the all option, matching isDefaultFilter. The confirm branch of
        // onClick writes "" for all.
        this.sexValue = Preferences.getStringPref("select_panel_sex", "");
        if (this.sexValue.equals("2") || this.sexValue.equals("")) {
            this.sexAllOption.setChecked(true);
        } else if (this.sexValue.equals("0")) {
            this.sexFemale.setChecked(true);
        } else if (this.sexValue.equals("1")) {
            this.sexMale.setChecked(true);
        }
        // "0" or an empty value highlights the sort tab with a down arrow, and "1" makes only the
        // fast fav label yellow. Any other value leaves sortTab at its initial 0 and highlights
        // nothing.
        String tabIndex = Preferences.getStringPref("current_sort_tab_index", "");
        if (tabIndex.equals("0")) {
            this.sortTab = 0;
            this.applyArrowState(sortDisp, true, true);
        } else if (tabIndex.equals("1")) {
            this.sortTab = 1;
            fastFavDisp.setTextColor(getResources().getColor(R.color.text_font_yellow));
        } else if (tabIndex.equals("")) {
            this.sortTab = 0;
            this.applyArrowState(sortDisp, true, true);
        }
        // The filter label is yellow when any saved filter differs from its default, and black
        // otherwise, with a down arrow in both cases.
        if (!isDefaultFilter()) {
            this.applyArrowState(selectDisp, true, true);
        } else {
            this.applyArrowState(selectDisp, false, true);
        }
    }

    /**
     * Works as a toggle. Modes 0 and 2 open their panel when it is hidden, set panelOpen to true
     * and return. When the panel is shown they close it and fall through to set panelOpen to
     * false. Mode 1 hides everything and returns without touching panelOpen. Any other mode
     * returns with no change.
     */
    private void switchPanel(int mode) {
        if (mode == 0) { // 综合排序
            currentMode = 0;
            selectPanel.setVisibility(View.INVISIBLE);
            if (sortPanel.getVisibility() == INVISIBLE) {
                // The mask is shown only while the sort panel is open, so a tap on it in onClick
                // always closes the sort panel.
                maskLayout.setVisibility(View.VISIBLE);
                sortPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter_anim));
                sortPanel.setVisibility(View.VISIBLE);
                panelOpen = true ;
                // The five options are separate CheckBoxes, not a group, so all are cleared before
                // the saved one is checked.
                sortCheck0.setChecked(false);
                sortCheck1.setChecked(false);
                sortCheck2.setChecked(false);
                sortCheck3.setChecked(false);
                sortCheck4.setChecked(false);
                interSortValue = Preferences.getStringPref("select_inter_sort", "0") ;
                // Integer.valueOf throws on a non-numeric stored value. The values written here
                // are "0" to "4" and "6", and "6" highlights no label and checks no box.
                updateSortTabColors(Integer.valueOf(interSortValue));
                if (interSortValue.equals("0")) {
                    sortCheck0.setChecked(true);
                } else if (interSortValue.equals("1")) {
                    sortCheck1.setChecked(true);
                } else if (interSortValue.equals("2")) {
                    sortCheck2.setChecked(true);
                } else if (interSortValue.equals("3")) {
                    sortCheck3.setChecked(true);
                } else if (interSortValue.equals("4")) {
                    sortCheck4.setChecked(true);
                }
                return;
            } else {
                sortPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim));
                maskLayout.setVisibility(View.INVISIBLE);
                sortPanel.setVisibility(View.INVISIBLE);
            }
        } else if (mode == 1) { // 快速关注
            currentMode = 1;
            sortPanel.setVisibility(View.INVISIBLE);
            selectPanel.setVisibility(View.INVISIBLE);
            maskLayout.setVisibility(View.INVISIBLE);
            if (callback != null) {
                loadFilterSnapshot();
            }
            // Redraws the sort tab as closed and black and the fast fav tab as yellow, since fast
            // fav is now the active ordering.
            updateTabArrows(0, false, false);
            updateTabArrows(1, true, false);
            return;
        } else if (mode == 2) { // 筛选
            currentMode = 2;
            sortPanel.setVisibility(View.INVISIBLE);
            maskLayout.setVisibility(View.INVISIBLE);
            if (selectPanel.getVisibility() == INVISIBLE) {
                selectPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter_anim));
                selectPanel.setVisibility(VISIBLE);
                // The filter label stays yellow while it is open only if a filter other than the
                // default is saved.
                if (isDefaultFilter()) {
                    this.updateTabArrows(2, false, true);
                } else {
                    this.updateTabArrows(2, true, true);
                }
                panelOpen = true ;
                return;
            } else {
                selectPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim));
                selectPanel.setVisibility(View.INVISIBLE);
                if (isDefaultFilter()) {
                    this.updateTabArrows(2, false, false);
                } else {
                    this.updateTabArrows(2, true, false);
                }
            }
        } else {
            return;
        }
        // Reached only from the close branches of modes 0 and 2.
        panelOpen = false ;
    }

    /**
     * A close-only version of switchPanel: it never opens a panel and does nothing if the target
     * panel is already hidden. panelOpen is set to false first, so the checks of panelOpen below
     * take their false branch. The sort arrow is then drawn pointing down, yellow when sortTab is
     * 0 and black when it is 1.
     */
    private void restoreState(int mode) {
        panelOpen = false ;
        if (mode == 0) {
            currentMode = 0;
            selectPanel.setVisibility(View.INVISIBLE);
            if (sortPanel.getVisibility() != INVISIBLE) {
                sortPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim));
                maskLayout.setVisibility(View.INVISIBLE);
                sortPanel.setVisibility(View.INVISIBLE);
                panelOpen = false;
                if (this.sortTab == 1) {
                    if (panelOpen) {
                        this.updateTabArrows(0, false, true);
                    } else {
                        this.updateTabArrows(0, false, false);
                    }
                } else {
                    if (panelOpen) {
                        this.updateTabArrows(0, true, true);
                    } else {
                        this.updateTabArrows(0, true, false);
                    }
                }
            }
        } else if (mode == 1) {
            // Mode 1 makes fast fav the only yellow label and gives both other tabs the black down
            // arrow. A single drawable instance is shared by the two labels.
            currentMode = 1;
            sortPanel.setVisibility(View.INVISIBLE);
            selectPanel.setVisibility(View.INVISIBLE);
            maskLayout.setVisibility(View.INVISIBLE);
            if (callback != null) {
                loadFilterSnapshot();
            }
            fastFavDisp.setTextColor(getResources().getColor(R.color.text_font_yellow));
            sortDisp.setTextColor(getResources().getColor(R.color.primary_black_text_color));
            selectDisp.setTextColor(getResources().getColor(R.color.primary_black_text_color));
            Drawable img = getResources().getDrawable(R.drawable.img_black_arrow_down);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            selectDisp.setCompoundDrawables(null, null, img, null);
            sortDisp.setCompoundDrawables(null, null, img, null);
        } else if (mode == 2) {
            currentMode = 2;
            sortPanel.setVisibility(View.INVISIBLE);
            maskLayout.setVisibility(View.INVISIBLE);
            if (selectPanel.getVisibility() != INVISIBLE) {
                selectPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim));
                selectPanel.setVisibility(View.INVISIBLE);
                if (isDefaultFilter()) {
                    this.updateTabArrows(2, false, false);
                } else {
                    this.updateTabArrows(2, true, false);
                }
                panelOpen = false ;
            }
        }
    }

    /**
     * Reads the saved filters rather than the widgets, so unconfirmed radio changes do not count.
     * Default means the city starts with the all-cities literal, live state is "", and sex is "2"
     * or "". An empty saved city is not default, because "" does not start with the literal.
     */
    private static boolean isDefaultFilter() {
        String citySelect = Preferences.getStringPref("select_panel_city", "");
        String liveStateSelect = Preferences.getStringPref("select_panel_live_state", "");
        String sexSelect = Preferences.getStringPref("select_panel_sex", "");
        return citySelect.startsWith("所有城市") && liveStateSelect.equals("")
                && (sexSelect.equals("2") || sexSelect.equals(""));
    }

    /**
     * Returns the saved sort order, live state, sex and city in that order. The city has its count
     * suffix and the all-cities literal removed.
     */
    private static String[] loadFilterSnapshot() {
        // 0 综合排序, 1 是直播, 2 性别（男、女），3 城市
        String[] results = new String[] {
                Preferences.getStringPref("select_inter_sort", "0"),
                Preferences.getStringPref("select_panel_live_state", ""),
                Preferences.getStringPref("select_panel_sex", ""),
                Preferences.getStringPref("select_panel_city", "")
        };

        // The count suffix begins at the first two-space gap. With no gap the whole string is
        // kept. For example, "X  3/10" becomes "X", and the stored all-cities value with two
        // trailing spaces becomes "".
        int start = results[3].indexOf("  ");
        if (start < 0) {
            start = results[3].length();
        }
        results[3] = results[3].substring(0, start).replaceAll("所有城市", "");

        return results ;
    }

    @Override
    public void onClick(View v) {
        // The mask is visible only with the sort panel open, so switchPanel(0) closes it here.
        // panelOpen is then false and the sort arrow is drawn pointing down.
        if (v.getId() == R.id.id_mask) {
            this.switchPanel(0);
            if (this.sortTab == 1) {
                if (panelOpen) {
                    this.updateTabArrows(0, false, true);
                } else {
                    this.updateTabArrows(0, false, false);
                }
            } else {
                if (panelOpen) {
                    this.updateTabArrows(0, true, true);
                } else {
                    this.updateTabArrows(0, true, false);
                }
            }
        } else if (v.getId() == R.id.id_click_sort0) {
            // 设置综合排序，全部
            this.sortTab = 0;
            // Each sort option writes both the tab index and the order value, checks its box and
            // renames the sort label. It then closes the still-visible panel through
            // switchPanel(0) and redraws the sort tab as yellow and closed, with fast fav in
            // black.
            Preferences.edit().putString("select_inter_sort", "0").apply();
            Preferences.edit().putString("current_sort_tab_index", "0").apply();
            if (this.callback != null) {
                loadFilterSnapshot();
            }
            sortCheck0.setChecked(true);
            this.updateSortTabColors(0);
            sortDisp.setText("综合排序");
            this.switchPanel(0);
            this.updateTabArrows(0, true, false);
            this.updateTabArrows(1, false, false);
        } else if (v.getId() == R.id.id_click_sort_1) {
            // 星级排序从小到大
            this.sortTab = 0;
            Preferences.edit().putString("current_sort_tab_index", "0").apply();
            Preferences.edit().putString("select_inter_sort", "1").apply();
            if (this.callback != null) {
                loadFilterSnapshot();
            }
            sortCheck1.setChecked(true);
            this.updateSortTabColors(1);
            sortDisp.setText("星级从低到高");
            this.switchPanel(0);
            this.updateTabArrows(0, true, false);
            this.updateTabArrows(1, false, false);
        } else if (v.getId() == R.id.id_click_sort_2) {
            // 星级排序从大到小
            this.sortTab = 0;
            Preferences.edit().putString("current_sort_tab_index", "0").apply();
            Preferences.edit().putString("select_inter_sort", "2").apply();
            if (this.callback != null) {
                loadFilterSnapshot();
            }
            this.updateSortTabColors(2);
            sortCheck2.setChecked(true);
            sortDisp.setText("星级从高到低");
            this.switchPanel(0);
            this.updateTabArrows(0, true, false);
            this.updateTabArrows(1, false, false);
        } else if (v.getId() == R.id.id_click_sort_3) {
            this.sortTab = 0;
            Preferences.edit().putString("current_sort_tab_index", "0").apply();
            Preferences.edit().putString("select_inter_sort", "3").apply();
            if (this.callback != null) {
                loadFilterSnapshot();
            }
            Preferences.edit().putString("select_inter_sort", "3").apply();
            this.updateSortTabColors(3);
            sortCheck3.setChecked(true);
            sortDisp.setText("被关注的排序");
            this.switchPanel(0);
            this.updateTabArrows(0, true, false);
            this.updateTabArrows(1, false, false);
        } else if (v.getId() == R.id.id_click_sort_4) {
            this.sortTab = 0;
            Preferences.edit().putString("current_sort_tab_index", "0").apply();
            Preferences.edit().putString("select_inter_sort", "4").apply();
            if (this.callback != null) {
                loadFilterSnapshot();
            }
            this.updateSortTabColors(4);
            sortCheck4.setChecked(true);
            sortDisp.setText("最新入驻排序");
            this.switchPanel(0);
            this.updateTabArrows(0, true, false);
            this.updateTabArrows(1, false, false);
        } else if (v.getId() == R.id.id_inter_layout) {
            // Toggles the sort panel. panelOpen, just updated by switchPanel, picks an up arrow
            // when the panel opened and a down arrow when it closed.
            this.switchPanel(0);
            if (this.sortTab == 1) {
                if (panelOpen) {
                    this.updateTabArrows(0, false, true);
                } else {
                    this.updateTabArrows(0, false, false);
                }
            } else {
                if (panelOpen) {
                    this.updateTabArrows(0, true, true);
                } else {
                    this.updateTabArrows(0, true, false);
                }
            }
        } else if (v.getId() == R.id.id_fast_fav_layout) {
            // Fast fav stores "6" as the sort order and "1" as the tab index. On the next load,
            // initViews uses the index to highlight only the fast fav label.
            this.sortTab = 1;
            this.switchPanel(1);
            Preferences.edit().putString("current_sort_tab_index", "1").apply();
            Preferences.edit().putString("select_inter_sort", "6").apply();
        } else if (v.getId() == R.id.id_select_layout) {
            this.switchPanel(2);
        } else if (v.getId() == R.id.id_disp_all_city_up_down) {
            // Expanding the city list sends a new city request on each expansion. The arrow icon
            // flips at once, before the response arrives. On failure the grid keeps whatever data
            // it already had.
            if (this.rootView.findViewById(R.id.id_select_city_bottom_layout).getVisibility() == View.GONE) {
                this.rootView.findViewById(R.id.id_select_city_bottom_layout).setVisibility(View.VISIBLE);
                {
                    PublicAPI.getCitys().enqueue(new RequestCallback() {

                        @Override
                        public void onRequestFailure(BaseResult baseResult) {

                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            // cityMap is built with Address.groupCitiesByInitial from the keys of
                            // the all-cities count map. cityNames is flattened from it and is the
                            // list the grid shows, while the result object supplies the counts.
                            citysResult = (CitysResult) result;
                            cityMap = Address.groupCitiesByInitial(citysResult.getData().getAllCitys().keySet());
                            cityNames = Address.flattenCities(cityMap);
                            cityAdapter.setData(citysResult, cityNames);
                            cityAdapter.notifyDataSetChanged();
                        }

                    });
                }
                ((ImageView)v).setImageResource(R.drawable.icon_arrow_up_city);
            } else {
                this.rootView.findViewById(R.id.id_select_city_bottom_layout).setVisibility(View.GONE);
                ((ImageView)v).setImageResource(R.drawable.icon_arrow_down_city);
            }
        } else if (v.getId() == R.id.id_location) {
            // With a saved province, selects it directly; checking selectCityRadio also swaps its
            // icon through onCheckedChanged. Without one, opens the location settings screen.
            String province = Preferences.getStringPref("last_province", "");
            if (!StringUtils.isEmpty(province)) {
                selectCityRadio.setText(province);
                selectCityDisp.setText(province);
                selectCityRadio.setChecked(true);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity throws ActivityNotFoundException when no app handles the location
                // settings action. The fallback retries with general settings and logs any further
                // failure.
                try{
                    ((Activity) getContext()).startActivity(intent);
                }catch(ActivityNotFoundException ex){
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        ((Activity) getContext()).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (v.getId() == R.id.id_reset) {
            // 重置
            this.allStar.setChecked(true);
            this.sexAllOption.setChecked(true);
            this.allCityRadio.setChecked(true);
        } else if (v.getId() == R.id.id_configure) {
            // 确定
            String selectCityDispStr = selectCityDisp.getText().toString();
            // If no sex radio is checked, sexValue keeps its previous value. The same applies to
            // liveStateValue below.
            if (this.sexAllOption.isChecked()) {
                this.sexValue = "";
            } else if (this.sexFemale.isChecked()) {
                this.sexValue = "0";
            } else if (this.sexMale.isChecked()) {
                this.sexValue = "1";
            }
            if (this.allStar.isChecked()) {
                this.liveStateValue = "";
            } else if (this.liveing.isChecked()) {
                this.liveStateValue = "true";
            }
            Preferences.edit().putString("select_panel_live_state", liveStateValue).apply();
            Preferences.edit().putString("select_panel_sex", sexValue).apply();
            // The stored city is the display text, so it can carry a "  live/all" suffix.
            // loadFilterSnapshot and the startsWith checks are written to cope with that.
            Preferences.edit().putString("select_panel_city", selectCityDispStr).apply();
            if (this.callback != null) {
                loadFilterSnapshot();
            }
            this.switchPanel(2);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.id_all_city:
                if (isChecked) {
                    // The two trailing spaces give loadFilterSnapshot a gap to cut at. The value
                    // also still starts with the literal that isDefaultFilter and initViews check.
                    Preferences.edit().putString("select_panel_city", "所有城市  ").apply();
                    this.selectCityDisp.setText("所有城市");
                    // Resets the visible grid rows to the unselected look, because the all-cities
                    // choice replaces any grid pick.
                    for (int i = 0; i < cityGrid.getChildCount(); ++i) {
                        View view = cityGrid.getChildAt(i);
                        ((TextView) (view.findViewById(R.id.id_city_name))).setTextColor(getResources().getColor(R.color.secondary_black_text_color));
                        ((TextView) (view.findViewById(R.id.id_city_user_count))).setTextColor(getResources().getColor(R.color.secondary_black_text_color));
                        view.setBackgroundResource(R.drawable.selector_yellow_radio_btn);
                    }
                }

                break;
            case R.id.id_select_city:
                // The display takes the province text from the radio. The grid rows are reset just
                // as they are for the all-cities choice.
                if (isChecked) {
                    this.selectCityDisp.setText(this.selectCityRadio.getText().toString());
                    Drawable img = getResources().getDrawable(R.drawable.img_location_city_disable);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    buttonView.setCompoundDrawables(img, null, null, null);
                    for (int i = 0; i < cityGrid.getChildCount(); ++i) {
                        View view = cityGrid.getChildAt(i);
                        ((TextView) (view.findViewById(R.id.id_city_name))).setTextColor(getResources().getColor(R.color.secondary_black_text_color));
                        ((TextView) (view.findViewById(R.id.id_city_user_count))).setTextColor(getResources().getColor(R.color.secondary_black_text_color));
                        view.setBackgroundResource(R.drawable.selector_yellow_radio_btn);
                    }
                } else {
                    // The icon shows as enabled when the location radio is unchecked and disabled
                    // when it is checked.
                    Drawable img = getResources().getDrawable(R.drawable.img_location_city_enable);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    buttonView.setCompoundDrawables(img, null, null, null);
                }
                break;
        }
    }

    @Override
    public void onDataChanged(IssueKey eventType, Object data) {
        if (!IssueKey.ISSUE_TONGLE_INTER_SORT_PANEL_NOTIFY.equals(eventType)
                && IssueKey.ISSUE_TONGLE_SELECT_PANEL_NOTIFY.equals(eventType)
                && ((String) data).equals("0")) {
            // 隐藏面板
            if (currentMode == 2) {
                restoreState(2);
            } else if (currentMode == 0) {
                restoreState(0);
            }
        }
    }

    /**
     * Caches the two row TextViews in the row's tag, so getView can skip the lookups when a row is
     * reused.
     */
    public static final class CityViewHolder {
        private TextView nameView;
        private TextView countView;

    }

    /**
     * Shows cityNames in order with the counts from citysData. setData must be called before any
     * row is drawn, because the count lookups read citysData.
     */
    public static final class CityAdapter extends BaseAdapter {

        private Activity activity;

        public CityAdapter(Activity activity) {
            super();
            this.activity = activity;
        }

        private CitysResult citysData;
        private List<String> cityNames;

        /**
         * Returns "live/all" for the city at the position, counting a missing entry as 0. For
         * example, all=10 with no live entry gives "0/10", and a name missing from the all-cities
         * map gives "0/0".
         */
        public final String formatCityCount(int position) {
            int allCount = 0;
            int liveCount = 0;
            if (citysData.getData().getAllCitys().containsKey(cityNames.get(position))) {
                Integer allValue = citysData.getData().getAllCitys().get(cityNames.get(position));
                Integer liveValue = citysData.getData().getLiveCitys().get(cityNames.get(position));
                allCount = (allValue != null ? allValue.intValue() : 0);
                liveCount = (liveValue != null ? liveValue.intValue() : 0);
            }
            return liveCount + "/" + allCount;
        }

        /**
         * Replaces both sources together. The caller then calls notifyDataSetChanged so the grid
         * redraws.
         */
        public final void setData(CitysResult data, List<String> cityNams) {
            this.citysData = data;
            this.cityNames = cityNams;
        }

        @Override
        public final int getCount() {
            // Stays 0 until setData provides a list, so the grid shows no rows and getView is not
            // called before data exists.
            return (cityNames == null ? 0 : cityNames.size());
        }

        @Override
        public final long getItemId(int i) {
            // Every row reports id 0. The click handler identifies the chosen city by position and
            // getItem instead.
            return 0;
        }

        @Override
        public final Object getItem(int i) {
            return cityNames.get(i);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder = null;
            View view  = null;
            if (convertView == null) {
                view = LayoutInflater.from(this.activity).inflate(R.layout.province_select_city_item, null);
                holder = new CityViewHolder();
                holder.nameView = ((TextView)(view.findViewById(R.id.id_city_name)));
                holder.countView = ((TextView)(view.findViewById(R.id.id_city_user_count)));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CityViewHolder)(view.getTag());
            }

            holder.nameView.setText(cityNames.get(position));

            int allCount = 0;
            int liveCount = 0;
            // The same lookup as formatCityCount, writing the "live/all" text straight into the
            // recycled row.
            if (citysData.getData().getAllCitys().containsKey(cityNames.get(position))) {
                Integer allValue = citysData.getData().getAllCitys().get(cityNames.get(position));
                Integer liveValue = citysData.getData().getLiveCitys().get(cityNames.get(position));
                allCount = (allValue != null ? allValue.intValue() : 0);
                liveCount = (liveValue != null ? liveValue.intValue() : 0);
                holder.countView.setText(liveCount + "/" + allCount);
            }

            return view;
        }

    }

}
