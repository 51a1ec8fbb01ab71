/*
 * Shows a list of countries with their telephone prefix and number length, and returns the chosen
 * entry to the caller. Each onResume first fills the adapter from a string-array resource. It then
 * replaces that list with the cached "telephone_prefix_code" JSON, but only when that property
 * exists and parses into a list. Rows from either source are maps keyed by country, prefixcode and
 * length. A tap puts the row's three values as strings into an Intent under the KEY_ constants,
 * sets it as the result and finishes.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.TelephonePrefixCodeListAdapter;
import com.welnotix.android.framework.storage.cache.Cache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TelephonePrefixCodeActivity extends BaseSlideClosableActivity implements AdapterView.OnItemClickListener
{
    /**
     * Callers pass this as the request code to startActivityForResult, and onItemClick also passes
     * it as the result code.
     */
    public static final int REQUEST_CODE = 1000;
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CODE = "prefixcode";
    public static final String KEY_LENGHT = "length";

    private TelephonePrefixCodeListAdapter adapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_telephone_prefix_code);

        adapter = new TelephonePrefixCodeListAdapter(getApplicationContext());
        listView = (ListView) findViewById(R.id.list_view_country_prefix_code);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 加载默认数据
        setdefaultdata();

        // 尝试加载缓存
        getPrefixCodeItemList();
    }


    /**
     * 获取电话前缀
     */
    @SuppressWarnings("unchecked")
    private void getPrefixCodeItemList()
    {
        Map<String, String> data = Cache.getPropertiesList();
        if (data == null)
        {
            return;
        }

        // Any missing step in the chain returns early, so the resource list loaded just before
        // stays on screen.
        String diaCodeJson = (String) data.get("telephone_prefix_code");
        if (diaCodeJson == null)
        {
            return;
        }

        // json转对象
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        Map<String, Object> result = new Gson().fromJson(diaCodeJson, type);
        if (result == null)
        {
            return;
        }

        ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) result.get("list");
        if (items == null)
        {
            return;
        }

        adapter.setItems(items);
    }

    private void setdefaultdata()
    {
        String arrayCode[] = getResources().getStringArray(R.array.country_telephone_prefix_code_array);
        ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < arrayCode.length; i++)
        {
            // Each resource entry is "country,prefix,length". For example, "X,86,11" gives country
            // X, prefixcode 86 and length 11. Entries that do not split into exactly three parts
            // are skipped.
            String element[] = arrayCode[i].split(",");
            if (element.length != 3)
            {
                continue;
            }
            Map<String, Object> item = new HashMap<>();
            item.put("country", element[0]);
            item.put("prefixcode", element[1]);
            item.put("length", element[2]);
            dataList.add(item);
        }
        // This runs on every onResume, so the list is rebuilt from the resource each time before
        // the cache is tried.
        adapter.setItems(dataList);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        @SuppressWarnings("unchecked")
        Map<String,Object> item = (Map<String,Object>)adapter.getItem(position);
        String country = "";
        String code = "";
        String lenght = "";
        // If a key is missing, toString throws and the values not yet read stay empty strings.
        // VerifyMobileActivity ignores an empty length.
        try{
            country  = item.get("country").toString();
            code  = item.get("prefixcode").toString();
            lenght  = item.get("length").toString();
        }catch(Exception ex){
        }
     
        Intent intent = new Intent();
        intent.putExtra(KEY_COUNTRY,country);
        intent.putExtra(KEY_CODE, code);
        intent.putExtra(KEY_LENGHT,lenght );
        this.setResult(REQUEST_CODE,intent);

        this.finish();

    }
}
