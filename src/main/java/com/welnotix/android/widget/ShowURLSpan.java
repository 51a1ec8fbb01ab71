package com.welnotix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 链接：记住链接上显示的文字，点击时用浏览器打开地址。
 */
public class ShowURLSpan extends URLSpan {

    private final Context context;
    private final String text;

    public ShowURLSpan(Context context, String url, String text) {
        super(url);
        this.context = context;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
