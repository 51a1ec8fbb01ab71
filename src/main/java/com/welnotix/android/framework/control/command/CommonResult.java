/*
 * Carries a result code converted from an int by ResultCode.fromCode, plus optional data and an
 * extra. Fields not passed to a constructor stay null, and the getters return them as stored.
 */
package com.welnotix.android.framework.control.command;

import com.welnotix.android.cloudapi.ResultCode;

public class CommonResult<ResultObj, ResultType>
{

    private ResultCode resultCode;

    private ResultType extra;

    private ResultObj data;

    public CommonResult(int code)
    {
        this.resultCode = ResultCode.fromCode(code);
    }

    public CommonResult(int code, ResultObj data)
    {
        this.resultCode = ResultCode.fromCode(code);

        this.data = data;
    }

    public CommonResult(int code, ResultObj data, ResultType extra)
    {
        this.resultCode = ResultCode.fromCode(code);

        this.extra = extra;
        this.data = data;
    }

    public final ResultCode getResultCode()
    {
        return resultCode;
    }

    public final ResultType getExtra()
    {
        return extra == null ? null : extra;
    }

    public final ResultObj getData()
    {
        return data == null ? null : data;
    }

}
