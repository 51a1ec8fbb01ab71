/*
 * Turns Chinese province names into grouped, ordered lists. getShortProvinceNames gives a fresh
 * map from full official names to short names. groupCitiesByInitial buckets short names under an
 * initial letter in a TreeMap, so the letters come out in alphabetical order. flattenCities joins
 * such buckets back into one list in key order, so the three methods can be chained: shorten,
 * group, flatten.
 */
package com.welnotix.android.framework.support.lbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Address {

	/**
	 * A new map is built on each call, so callers may change it freely. Keys are full names such
	 * as 广东省 and values are short names such as 广东.
	 */
	public static Map<String, String> getShortProvinceNames() {
		Map<String, String> shortProvinceMap = new HashMap<String, String>();
		shortProvinceMap.put("北京市", "北京");
		shortProvinceMap.put("天津市", "天津");
		shortProvinceMap.put("河北省", "河北");
		shortProvinceMap.put("山西省", "山西");
		shortProvinceMap.put("内蒙古自治区", "内蒙古");
		shortProvinceMap.put("辽宁省", "辽宁");
		shortProvinceMap.put("吉林省", "吉林");
		shortProvinceMap.put("黑龙江省", "黑龙江");
		shortProvinceMap.put("上海市", "上海");
		shortProvinceMap.put("江苏省", "江苏");
		shortProvinceMap.put("浙江省", "浙江");
		shortProvinceMap.put("安徽省", "安徽");
		shortProvinceMap.put("福建省", "福建");
		shortProvinceMap.put("江西省", "江西");
		shortProvinceMap.put("山东省", "山东");
		shortProvinceMap.put("河南省", "河南");
		shortProvinceMap.put("湖北省", "湖北");
		shortProvinceMap.put("湖南省", "湖南");
		shortProvinceMap.put("广东省", "广东");
		shortProvinceMap.put("广西壮族自治区", "广西");
		shortProvinceMap.put("海南省", "海南");
		shortProvinceMap.put("重庆市", "重庆");
		shortProvinceMap.put("四川省", "四川");
		shortProvinceMap.put("贵州省", "贵州");
		shortProvinceMap.put("云南省", "云南");
		shortProvinceMap.put("西藏自治区", "西藏");
		shortProvinceMap.put("陕西省", "陕西");
		shortProvinceMap.put("甘肃省", "甘肃");
		shortProvinceMap.put("青海省", "青海");
		shortProvinceMap.put("宁夏回族自治区", "宁夏");
		shortProvinceMap.put("新疆维吾尔自治区", "新疆");

		return shortProvinceMap;
	}

	/**
	 * Example: {广东, 北京, 甘肃} gives {B=[北京], G=[广东, 甘肃]}, with the G list in the Set's iteration
	 * order. Names not found in the table, including full names such as 北京市, are dropped silently.
	 */
	public static Map<String, List<String>> groupCitiesByInitial(Set<String> data) {
		Map<String, List<String>> mMap = new TreeMap<String, List<String>>();

		// A null set yields an empty map instead of an exception.
		if (null != data) {
			// Keyed by short name, so input must already be shortened, for example through
			// getShortProvinceNames.
			Map<String, String> provinceCashMap = new TreeMap<String, String>();
			provinceCashMap.put("安徽", "A");
			provinceCashMap.put("北京", "B");
			provinceCashMap.put("重庆", "C");
			provinceCashMap.put("福建", "F");
			provinceCashMap.put("广东", "G");
			provinceCashMap.put("广西", "G");
			provinceCashMap.put("贵州", "G");
			provinceCashMap.put("甘肃", "G");
			provinceCashMap.put("河北", "H");
			provinceCashMap.put("黑龙江", "H");
			provinceCashMap.put("河南", "H");
			provinceCashMap.put("湖北", "H");
			provinceCashMap.put("湖南", "H");
			provinceCashMap.put("海南", "H");
			provinceCashMap.put("吉林", "J");
			provinceCashMap.put("江苏", "J");
			provinceCashMap.put("江西", "J");
			provinceCashMap.put("辽宁", "L");
			provinceCashMap.put("内蒙古", "N");
			provinceCashMap.put("宁夏", "N");
			provinceCashMap.put("青海", "Q");
			provinceCashMap.put("上海", "S");
			provinceCashMap.put("山西", "S");
			provinceCashMap.put("山东", "S");
			provinceCashMap.put("陕西", "S");
			provinceCashMap.put("四川", "S");
			provinceCashMap.put("西藏", "X");
			provinceCashMap.put("新疆", "X");
			provinceCashMap.put("云南", "Y");
			provinceCashMap.put("浙江", "Z");

			for (String city : data) {
				String initialChar = provinceCashMap.get(city);
				if (null != initialChar) {
					List<String> initialData = mMap.get(initialChar);
					if (null == initialData) {
						initialData = new ArrayList<String>();
					}

					// Guards against repeats within one letter's list.
					if (!initialData.contains(city)) {
						initialData.add(city);
					}

					// This put is needed only for a newly created list. For an existing list it
					// stores the same object again.
					mMap.put(initialChar, initialData);
				}

			}
		}
		return mMap;
	}

	/**
	 * Output order is the map's iteration order, which is alphabetical by letter for the TreeMap
	 * from groupCitiesByInitial. A null map throws NullPointerException at entrySet.
	 */
	public static List<String> flattenCities(Map<String, List<String>> data) {
		List<String> cities = new ArrayList<String>();
		Set<Map.Entry<String, List<String>>> set = data.entrySet();
		if (null != set) {
			for (Map.Entry<String, List<String>> entry : set) {
				List<String> cityList = entry.getValue();
				// Null lists are skipped, so they add nothing to the result.
				if (null != cityList) {
					for (String cityName : cityList) {
						cities.add(cityName);
					}
				}
			}
		}
		return cities;
	}
}
