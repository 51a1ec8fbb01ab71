/*
 * Supplies the cells of one page of an emoticon grid. The first emoticonCount cells show images
 * whose resource ids EmoticonUtils resolves from the set picked by the mode flags and the index
 * position + startIndex. The last of the totalCount cells shows the delete key, and any cells
 * between them stay empty. For a 21-cell page with 16 emoticons, cells 0-15 are emoticons, 16-19
 * are blank and 20 is the delete key.
 */
package com.welnotix.android.widget.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.EmoticonUtils;

import pl.droidsonroids.gif.GifImageView;

/**
 * <p/>
 * 表情适配器
 */
public class ExpressionGridAdapter extends SimpleBaseAdapter {
    private Context context;
    private int startIndex;
    private int emoticonCount;   // 表情个数
    private int totalCount;     // 总个数(含删除key)
    private boolean memeMode;
    private boolean vipMode;
    private boolean priMode;
    private boolean mPriMode;

    public ExpressionGridAdapter(Context context, boolean memeMode,
            boolean vipMode,boolean priMode, boolean mPriMode, int startIndex, int emoticonCount,
            int totalCount) {
        this.context = context;
        this.memeMode = memeMode;
        this.vipMode = vipMode;
        this.priMode = priMode;
        this.mPriMode = mPriMode;
        this.startIndex = startIndex;
        this.emoticonCount = emoticonCount;
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_live_item_face, null);
        }
        final GifImageView iv = (GifImageView) convertView.findViewById(R.id.item_face);
        // This branch is tested first, so if emoticonCount reaches totalCount the delete key is
        // never drawn.
        if (position < emoticonCount) {
            // The flags are checked in the order meme, pri, vip, mPri, and the first true one
            // wins. When none is set, the common set is used.
            if (memeMode) {
                iv.setImageResource(EmoticonUtils.getExpressionResId(context, EmoticonUtils.Type.EXPRESSION_MEME, position + startIndex));
            } else if (priMode) {
                iv.setImageResource(EmoticonUtils.getExpressionResId(context, EmoticonUtils.Type.EXPRESSION_PRI, position + startIndex));
            } else if (vipMode) {
                iv.setImageResource(EmoticonUtils.getExpressionResId(context, EmoticonUtils.Type.EXPRESSION_VIP, position + startIndex));
            } else if (mPriMode) {
                iv.setImageResource(EmoticonUtils.getExpressionResId(context, EmoticonUtils.Type.EXPRESSION_M_PRI, position + startIndex));
            } else {
                iv.setImageResource(EmoticonUtils.getExpressionResId(context, EmoticonUtils.Type.EXPRESSION, position + startIndex));
            }
        } else if (position == totalCount - 1) {
            ImageUtils.showResourceSafely(iv, R.drawable.xml_del_key);
        } else {
            // Clears the image so that a recycled convertView does not keep an earlier emoticon in
            // a blank cell.
            iv.setImageDrawable(null);
        }
        return convertView;
    }
}
