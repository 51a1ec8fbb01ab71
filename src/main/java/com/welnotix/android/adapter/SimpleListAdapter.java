/*
 * Empty abstract base; subclasses supply all of BaseAdapter's abstract methods.
 */
package com.welnotix.android.adapter;

import android.widget.BaseAdapter;

public abstract class SimpleListAdapter extends BaseAdapter
{
}
