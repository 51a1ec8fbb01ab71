/*
 * Lays out privileges as a RecyclerView grid in two sections, function privileges (type 0) and
 * decor privileges, each under a title row and drawn three entries per row. updateData must run
 * before binding: it counts and pads the shared data list, computes the row counts and builds both
 * titles. onBindViewHolder then maps each adapter row back to either a title string or a slice of
 * up to three entries. Entry rows go to bindPrerogatives, which fills the three cells of a
 * ViewHolder and opens BannerActivity on a tap, reusing one Intent held by the adapter.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.result.MyPrerogativeResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyPrerogativeAdapter extends BaseRecyclerViewAdapter {

    /**
     * Entries per row; ViewHolder binds exactly three cell views, so this must stay 3.
     */
    private final int columns = 3;
    /**
     * Number of function entries before padding; onBindViewHolder uses it to leave out the blank
     * entries that updateData inserts.
     */
    private int functionCount;   //功能特权总数
    private int functionRows;    //功能特权行数
    private int decorRows;       //装扮特权行数

    private MyPrerogativeResult prerogativeResult;

    private String functionTitle;
    private String decorTitle;

    private Context context;
    /**
     * One Intent is reused for every tap; each click overwrites its target class and both extras
     * before starting the activity.
     */
    private Intent intent;

    public MyPrerogativeAdapter(Context context) {
        super();
        this.context = context;
        this.intent = new Intent();
    }
    /**
     * Changes the passed result's list in place. Blanks go in right after the first functionTotal
     * positions, which lines them up with the function section when function entries come first in
     * the list.
     */
    public final void updateData(MyPrerogativeResult result) {
        prerogativeResult = result;

        int decorActive = 0;    //装扮特权激活数
        int functionActive = 0; //功能特权激活数
        int decorTotal = 0;     //装扮特权总数
        int functionTotal = 0;  //功能特权总数
        //数据前期操作
        for (MyPrerogativeResult.Data data:prerogativeResult.getDataList()) {
            if (data.getType() == 0) { //款型==0,为功能特权。反之是装扮特权
                functionTotal ++;
                if (data.isActive())
                    functionActive ++;
            } else {
                decorTotal ++;
                if (data.isActive())
                    decorActive ++;
            }
        }

        //功能特权数目不是3个整数倍，用空赋补齐3的整数倍；这样更方便计算功能特权行数和装扮特权行数
        int remainder = functionTotal%columns;
        // Example: 4 function and 5 decor entries give remainder 1, so 2 blanks go in at positions
        // 4 and 5 and the list grows to 11, with decor entries starting at position 6.
        if (remainder > 0) {
            int blankCount = columns - remainder;

            for (int index=0 ; index < blankCount ; index++) {
                prerogativeResult.getDataList().add(functionTotal + index, new MyPrerogativeResult.Data());
            }
        }
        functionCount   = functionTotal;
        // Multiplying by 1.0 makes the division floating point so ceil rounds a partial row up; 4
        // entries give ceil(1.33) = 2 rows, the same as the padded count of 6 would.
        functionRows    = (int)Math.ceil(functionTotal/(columns*1.0)); //功能特权行数
        decorRows       = (int)Math.ceil(decorTotal/(columns*1.0)); //装扮特权行数

        functionTitle = "功能特权 ("+functionActive+"/"+functionTotal+")";
        decorTitle = "装扮特权 ("+decorActive+"/"+decorTotal+")";
        notifyDataSetChanged();
    }

    @Override
    public final int getDataCount() {
        // The two extra rows are the section titles; 4 function and 5 decor entries give 2 + 2 + 2
        // = 6 rows. Returns 0 until updateData has supplied a result.
        if (prerogativeResult != null) {
            return functionRows + decorRows + 2;
        } else {
            return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_prerogative_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions that are not data rows, slot 0 when a header is set and anything past the data
        // rows, go straight to the base class without binding.
        if (position >= getItemCount() || ((headerView != null) && position > getDataCount()) || (headerView == null && position >= getDataCount()) || (headerView != null && position == 0)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // index counts data rows: 0 is the function title, 1 to functionRows are function rows,
        // functionRows + 1 is the decor title, and the rest are decor rows.
        int index = (headerView != null) ? position - 1 : position; // 有头部，在给新位置
        Object object; //记录当前位置的数据
        if (index == 0) {
            object = functionTitle; //功能特权
        } else if (index > 0 && index <= functionRows) { //功能特权
            List<MyPrerogativeResult.Data> data;
            data = new ArrayList<>(columns);
            for (int column = 0; column < columns; column++) {
                // Row index covers list positions 3*(index-1) to 3*(index-1)+2; offsets at or past
                // functionCount are padding blanks and are left out, so the last function row may
                // hold fewer than three.
                int offset = (index - 1) * columns + column;
                //补齐的空数据不显示
                if (offset < functionCount)
                    data.add(prerogativeResult.getDataList().get((index - 1) * columns + column));
            }
            object = data;
        } else if (index == functionRows + 1) { //装扮特权标题
            object = decorTitle;
        } else { //装扮特权
            List<MyPrerogativeResult.Data> data;
            data = new ArrayList<>();
            for (int column = 0; column < columns; column++) {
                // Subtracting 2 skips both title rows, so the first decor row starts at
                // 3*functionRows, just past the padded function section. With 4 function and 5
                // decor entries, index 4 reads positions 6 to 8 and index 5 reads 9 and 10,
                // skipping 11 as past the end.
                int offset = (index - 2) * columns + column;
                if (offset >= prerogativeResult.getDataList().size()) {
                    continue;
                }
                data.add(prerogativeResult.getDataList().get(offset));
            }
            object = data;
        }

        // Both entry branches build an ArrayList, so this branch takes every entry row and the
        // next one every title.
        if (object instanceof ArrayList) { //装扮特权、功能特权
            ArrayList array = (ArrayList)object;

            //没有数据时隐藏该行
            if (array.size() == 0) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.listTab.setVisibility(View.GONE);
                viewHolder.titleTab.setVisibility(View.GONE);
            } else {
                bindPrerogatives((ViewHolder) holder, (List<MyPrerogativeResult.Data>)object);
            }
        } else if (object instanceof String) {
            //特权标题栏，“功能特权”和“装扮特权”
            ViewHolder viewHolder = (ViewHolder) holder;
            String sptitle = (String)object;
            Spannable span = new SpannableString(sptitle);
            // The first four characters, the section name, are bold and the rest, the "
            // (active/total)" count, is drawn at 80% size; with 2 of 4 active, characters 0 to 3
            // are bold and " (2/4)" is shrunk.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.8f), 4, sptitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.titleName.setText(span);
            viewHolder.listTab.setVisibility(View.GONE);
            viewHolder.titleTab.setVisibility(View.VISIBLE);
            viewHolder.mainLayer.setVisibility(View.VISIBLE);
        }

        // Data rows are also handed to the base class once this adapter has bound them.
        super.onBindViewHolder(holder, position);
    }

    /**
     * The entry part is shown before the empty check, so an empty list leaves it visible with
     * whatever the cells last held.
     */
    private void bindPrerogatives(ViewHolder viewHolder, List<MyPrerogativeResult.Data> list) {
        viewHolder.listTab.setVisibility(View.VISIBLE);
        viewHolder.titleTab.setVisibility(View.GONE);

        if (list == null || list.size() <= 0)
            return;

        // All three cells start invisible rather than gone, so a short row keeps its entries in
        // their columns and recycled cells hide old entries; the loop reveals only the cells it
        // fills, at most three.
        viewHolder.itemViews[0].setVisibility(View.INVISIBLE);
        viewHolder.itemViews[1].setVisibility(View.INVISIBLE);
        viewHolder.itemViews[2].setVisibility(View.INVISIBLE);
        for (int i = 0; i < list.size(); i++) {
            final MyPrerogativeResult.Data data = list.get(i);
            // Active entries load the active icon URL and others the plain one, both at 40dp
            // square with default_img as the placeholder.
            if (data.isActive()) {
                ImageUtils.loadImage(viewHolder.iconViews[i], data.getActiveIconUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_img);
            } else {
                ImageUtils.loadImage(viewHolder.iconViews[i], data.getIconUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_img);
            }
            viewHolder.titleViews[i].setText(data.getTitle());
            viewHolder.infoViews[i].setText(data.getLable());
            viewHolder.itemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data is captured per cell, so each tap sends that entry's title and link
                    // under the "title" and "click_url" extras.
                    intent.setClass(context, BannerActivity.class);
                    intent.putExtra("title", data.getTitle());
                    intent.putExtra("click_url", data.getLinkUrl());
                    context.startActivity(intent);
                }
            });
            viewHolder.itemViews[i].setVisibility(View.VISIBLE);
        }

    }
    /**
     * One row layout that shows either a title bar or a three-cell entry row; onBindViewHolder
     * toggles titleTab and listTab to pick one.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {

        private View mainLayer;
        private View titleTab;
        private View listTab;
        private View[] itemViews = new View[columns];
        private RoundImageView[] iconViews = new RoundImageView[columns];
        private TextView[] titleViews = new TextView[columns];
        private TextView[] infoViews = new TextView[columns];

        private TextView titleName;

        public ViewHolder(final View itemView) {
            super(itemView);

            titleTab = itemView.findViewById(R.id.title_tab_view);
            mainLayer = itemView.findViewById(R.id.main_layer);
            itemView.findViewById(R.id.up_border).setVisibility(View.GONE);
            listTab = itemView.findViewById(R.id.list_tab_view);

            titleName = (TextView) itemView.findViewById(R.id.txt_plaza_title_name);
            // The cast requires titleName to sit in a LinearLayout; the title gets a 4dp left
            // margin.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleName.getLayoutParams();
            lp.setMargins(DisplayUtils.dpToPx(4), 0, 0, 0);
            titleName.setLayoutParams(lp);

            //隐藏标题按钮
            (itemView.findViewById(R.id.show_tag_title)).setVisibility(View.GONE);


            // The three fixed ids fill slots 0 to 2, so the arrays sized by columns line up only
            // while columns is 3.
            itemViews[0] = itemView.findViewById(R.id.prerogative_left_view);
            itemViews[1] = itemView.findViewById(R.id.prerogative_center_view);
            itemViews[2] = itemView.findViewById(R.id.prerogative_right_view);

            for (int i = 0; i < columns; i++) {
                iconViews[i] = (RoundImageView) itemViews[i].findViewById(R.id.prerogative_image);
                titleViews[i] = (TextView) itemViews[i].findViewById(R.id.prerogative_title);
                infoViews[i] = (TextView) itemViews[i].findViewById(R.id.prerogative_info);
            }
        }

    }

}
