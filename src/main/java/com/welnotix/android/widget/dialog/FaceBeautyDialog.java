/*
 * Shows a full-width panel docked to the bottom of the screen that edits the live beauty settings
 * held by the VideoFilterHybridDemo singleton. Two tab headers drive a ViewSwitcher. One side
 * holds a horizontal filter list and the other holds four sliders for whiteness, softness,
 * pinkness and redness. The slider positions are read from the singleton once, at construction,
 * and every later change is written straight back to it, so the singleton owns the values, not the
 * dialog. The filter list reads the current filter name from the same singleton to decide which
 * item gets a highlighted border.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.VideoFilterHybridDemo;

import java.util.ArrayList;

public class FaceBeautyDialog extends BaseDialog implements View.OnClickListener {

    ViewSwitcher switcherView;
    TextView tabATitle;
    View tabAIndicator;
    TextView tabBTitle;
    View tabBIndicator;

    RecyclerView filterList;
    SeekBar whitenessSeekBar;
    SeekBar softnessSeekBar;
    SeekBar pinknessSeekBar;
    SeekBar rednessSeekBar;

    /**
     * 0 means tab A is active and 1 means tab B is active. Starting at 1 means the first click
     * that does anything is on tab A. onClick only switches when the clicked tab is not already
     * active, which keeps the ViewSwitcher child and this flag in step.
     */
    private int selectedTab = 1; //当前选中的标签

    /**
     * FilterAdapter reads each entry as an Object[] of {display name String, filter type String,
     * Integer drawable resource}. The adapter's item count is the size of this list.
     */
    private ArrayList<Object> filterItems = new ArrayList<>();

    private FilterAdapter filterAdapter;

    public FaceBeautyDialog(Context context) {
        super(context, R.layout.dialog_face_beauty);
        // The context is cast to Activity, so callers must pass an Activity; any other Context
        // throws ClassCastException here.
        WindowManager wm = ((Activity) context).getWindowManager();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window takes the full display width, has no dimming behind it and is docked to the
        // bottom, so it overlays the content above it without darkening it.
        lp.width = wm.getDefaultDisplay().getWidth();
        lp.dimAmount = 0f;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);

        switcherView = (ViewSwitcher) findViewById(R.id.id_switcher_view_a);
        tabATitle = (TextView) findViewById(R.id.id_text_view_a);
        tabAIndicator = findViewById(R.id.id_text_view_b);
        tabBTitle = (TextView) findViewById(R.id.id_text_view_c);
        tabBIndicator = findViewById(R.id.id_text_view_d);

        filterList = (RecyclerView) findViewById(R.id.id_recycler_view);
        whitenessSeekBar = (SeekBar) findViewById(R.id.id_seek_bar_a);
        softnessSeekBar = (SeekBar) findViewById(R.id.id_seek_bar_b);
        pinknessSeekBar = (SeekBar) findViewById(R.id.id_seek_bar_c);
        rednessSeekBar = (SeekBar) findViewById(R.id.id_seek_bar_d);

        findViewById(R.id.id_layout_view_a).setOnClickListener(this);
        findViewById(R.id.id_layout_view_b).setOnClickListener(this);

        // Singleton values are scaled by 100 and truncated by the int cast, e.g. a whiteness of
        // 0.456 gives progress 45.
        int white = (int) (VideoFilterHybridDemo.getInstance().getWhiteness() * 100);
        int smooth = (int) (VideoFilterHybridDemo.getInstance().getSoftness() * 100);
        int ruddy = (int) (VideoFilterHybridDemo.getInstance().getPinkness() * 100);
        int red = (int) (VideoFilterHybridDemo.getInstance().getRedness() * 100);
        // Each bar's listener writes the same value its progress was read from.
        whitenessSeekBar.setProgress(white);
        softnessSeekBar.setProgress(smooth);
        pinknessSeekBar.setProgress(ruddy);
        rednessSeekBar.setProgress(red);

        // The listeners are attached only after the initial setProgress calls, so seeding the bars
        // does not fire them and writes nothing back into the singleton.
        whitenessSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps back as progress / 100, e.g. 45 becomes 0.45. The update is
                // applied on every change, including changes not made by the user.
                VideoFilterHybridDemo.getInstance().setWhiteness(progress / 100.0f);
            }
        });
        softnessSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VideoFilterHybridDemo.getInstance().setSoftness(progress / 100.0f);
            }
        });
        pinknessSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VideoFilterHybridDemo.getInstance().setPinkness(progress / 100.0f);
            }
        });
        rednessSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VideoFilterHybridDemo.getInstance().setRedness(progress / 100.0f);
            }
        });

        // The adapter reads filterItems and the singleton's filter name each time a row is bound,
        // so it keeps no data of its own.
        filterAdapter = new FilterAdapter();
        //初始化滤镜列表adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_layout_view_a:
                // Tab A only reacts while tab B is active. It recolours the headers, flips the
                // flag and slides the switcher to its next child.
                if (selectedTab == 1) {
                    tabATitle.setTextColor(getContext().getResources().getColor(R.color.sliding_tab_live));
                    tabAIndicator.setBackgroundColor(getContext().getResources().getColor(R.color.sliding_tab_live));
                    tabBTitle.setTextColor(getContext().getResources().getColor(R.color.white));
                    tabBIndicator.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    selectedTab = 0;
                    switcherView.setInAnimation(getContext(), android.R.anim.slide_in_left);
                    switcherView.setOutAnimation(getContext(), android.R.anim.slide_out_right);
                    switcherView.showNext();
                }
                break;
            case R.id.id_layout_view_b:
                // This mirrors the tab A branch. It only reacts while tab A is active, and it
                // slides the switcher back to its previous child with the opposite animations.
                if (selectedTab == 0) {
                    tabATitle.setTextColor(getContext().getResources().getColor(R.color.white));
                    tabAIndicator.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    tabBTitle.setTextColor(getContext().getResources().getColor(R.color.sliding_tab_live));
                    tabBIndicator.setBackgroundColor(getContext().getResources().getColor(R.color.sliding_tab_live));
                    selectedTab = 1;
                    switcherView.setInAnimation(getContext(), R.anim.slide_in_right);
                    switcherView.setOutAnimation(getContext(), R.anim.slide_out_left);
                    switcherView.showPrevious();
                }
                break;
        }
    }

    /**
     * Leaves only onProgressChanged to implement, giving the four slider listeners above empty
     * touch-tracking callbacks.
     */
    abstract class SeekBarChangeListenerAdapter implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class FilterAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.layout_filter_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The entry must be an Object[] with a String name at index 0, a String type at index
            // 1 and an Integer drawable id at index 2, or the casts throw.
            Object[] filterItem = (Object[]) filterItems.get(position);
            final String name = (String) filterItem[0];
            final String type = (String) filterItem[1];

            viewHolder.clickView.setTag(position);
            viewHolder.clickView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Selecting a filter stores its type in the singleton and rebinds every row,
                    // so the check below clears the old highlight and draws the new one.
                    VideoFilterHybridDemo.getInstance().setFilterName(type);
                    FilterAdapter.this.notifyDataSetChanged();
                }
            });

            viewHolder.nameTextView.setText(name);
            viewHolder.imageView.setImageResource((Integer) filterItem[2]);

            // Only the row whose type equals the singleton's current filter name gets the
            // highlighted border. type must be non-null or equals throws.
            if (type.equals(VideoFilterHybridDemo.getInstance().getFilterName())) {
                viewHolder.borderView.setBackgroundResource(R.color.sliding_tab_live);
            } else {
                viewHolder.borderView.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }

        /**
         * Caches the four child views of one filter row so that binding does not look them up
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;
            public final TextView nameTextView;
            public final View clickView;
            public final View borderView;

            public ViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                clickView = view.findViewById(R.id.clickView);
                borderView = view.findViewById(R.id.imageBorderView);
            }
        }
    }
}
