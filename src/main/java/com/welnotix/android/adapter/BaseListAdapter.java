package com.welnotix.android.adapter;

import android.widget.BaseAdapter;

import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 列表适配器基类：保存一次请求的结果；结果是 {@link DataListResult} 时，项目就是它的数据列表。
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected BaseResult result;

    /** 不通知刷新，由调用者刷新列表。 */
    public void setResult(BaseResult result) {
        this.result = result;
    }

    public BaseResult getResult() {
        return result;
    }

    public void setListResult(DataListResult listResult) {
        this.result = listResult;
    }

    public DataListResult getListResult() {
        return result instanceof DataListResult ? (DataListResult) result : null;
    }

    @Override
    public int getCount() {
        DataListResult listResult = getListResult();
        return listResult == null || listResult.getDataList() == null ? 0 : listResult.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        DataListResult listResult = getListResult();
        return listResult == null || listResult.getDataList() == null ? null : listResult.getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
