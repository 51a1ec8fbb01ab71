package com.welnotix.android.widget.expression;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

/**
 * 表情面板的一页：点击表情把它插到绑定的输入框光标处，最后一格是删除键。会员表情和特权表情在没有
 * 使用资格（{@link #setGridValue(int)} 为 0）时，点击打开会员中心或特权页。
 */
public class ExpressionGridView extends GridView implements AdapterView.OnItemClickListener {

    private final int totalCount;
    private List<String> pageExpressions;
    private boolean vipMode;
    private boolean priMode;
    private EditText editText;
    private int gridValue;

    public ExpressionGridView(Context context, int totalCount, int numColumns) {
        super(context);
        this.totalCount = totalCount;
        setNumColumns(numColumns);
        setOnItemClickListener(this);
    }

    public final void setExpressions(List<String> allExpressions, List<String> pageExpressions, boolean memeMode,
            boolean vipMode, boolean priMode, boolean mPriMode, int startIndex) {
        this.pageExpressions = pageExpressions;
        this.vipMode = vipMode;
        this.priMode = priMode || mPriMode;
        setAdapter(new ExpressionGridAdapter(getContext(), memeMode, vipMode, priMode, mPriMode, startIndex,
                pageExpressions.size(), totalCount));
    }

    public final void bindEditText(EditText editText) {
        this.editText = editText;
    }

    /** 是否有使用会员/特权表情的资格：大于 0 时有。 */
    public final void setGridValue(int value) {
        this.gridValue = value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ((vipMode || priMode) && gridValue <= 0) {
            (vipMode ? new MemberCenterClickListener(this) : new PrivilegeClickListener(this)).onClick(view);
            return;
        }
        if (editText == null) {
            return;
        }
        if (position == totalCount - 1) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else if (pageExpressions != null && position < pageExpressions.size()) {
            int start = Math.max(editText.getSelectionStart(), 0);
            editText.getText().insert(start, pageExpressions.get(position));
        }
    }
}
