/*
 * Mutable Map.Entry whose key and value start null; setValue replaces the value and returns the
 * previous one.
 */
package com.welnotix.android.sdk.lib.storage;

import java.util.Map;

class Pair<K, V> implements Map.Entry<K, V> {

	private K key;
	private V value;

	public Pair() {
	}

	@Override
	public K getKey() {
		return key;
	}
	@Override
	public V getValue() {
		return value;
	}
	@Override
	public V setValue(V object) {
		V result = value;
		value = object;
		return result;		
	}

}
