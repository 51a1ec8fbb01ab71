/*
 * Loads the icon font from font/iconfont.ttf in the assets into a static Typeface, and keeps an
 * application context for string lookups. init stores the context and triggers the first load.
 * getTypeface reloads the font through the application instance if it is still null, and returns
 * null when that load throws. getNumberText needs init to have run first.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.lib.util.LogUtils;

public class TypefaceUtils
{
    private static TypefaceUtils instance;

    protected static Typeface iconTypeface;

    private static String TAG = "TypefaceUtils";

    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context;
        getInstance(context);
    }

    private static synchronized TypefaceUtils getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new TypefaceUtils(context);
        }
        return instance;
    }

    private TypefaceUtils(Context context)
    {
        loadTypeface(context);
    }

    private static void loadTypeface(Context context)
    {
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/iconfont.ttf");
    }

    public static Typeface getTypeface()
    {
        if(iconTypeface == null)
        {
            try
            {
                loadTypeface(BaseApplication.getInstance().getApplicationContext());
            }
            catch(Exception e)
            {
                LogUtils.error(TAG, "reCreat iconfont error!!!");
                System.gc();
                return null;
            }
        }
        return iconTypeface;
    }

    public static String getNumberText(int id)
    {
        StringBuffer sb = new StringBuffer();
        String text = String.valueOf(id);
        if(text.length() <= 1)
        {
            // Only one-character texts, which are ids 0 to 9, are replaced: id 3 reads the string
            // at R.string.number_00 + 3, while ids such as 12 or -1 come back as their plain
            // decimal text.
            int i = Integer.parseInt(String.valueOf(text.charAt(0)));
            sb.append(appContext.getResources().getString(R.string.number_00 + i));
            text = sb.toString();
        }
        return text;
    }
}
