/*
 * Merges a cached page list with a freshly fetched one and works out the next page number to
 * request, both as static helpers over DataListResult.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.result.DataListResult;

import java.util.List;

public class ResultUtils {
	/**
	 * 将本地数据和从服务器取得的新数据拼接起来，组成返回结果</br> size和page将以newResult为准
	 * 
	 * @CacheResult 本地数据
	 * @newResult 从服务器取得的新数据
	 */
	public static DataListResult combineResult(DataListResult cacheResult,
			DataListResult newResult) {
		if (cacheResult == null && newResult == null) {
			throw new IllegalArgumentException("combineResult failed!Both result are null!CacheResult:["
					+ cacheResult + "] newResult:[" + newResult + "]");
		}
		// When both are present, cached entries equal to new ones are dropped before the new ones
		// are appended, so refreshed items end up at the tail; page and size then come from
		// newResult.
		if (newResult != null && cacheResult != null) {
			List cacheList = cacheResult.getDataList();
			List newList = newResult.getDataList();
			cacheList.removeAll(newList); // 去掉重复结果
			cacheList.addAll(newList); // 添加新结果
			cacheResult.setPage(newResult.getPage());
			cacheResult.setSize(newResult.getSize());
			cacheResult.setDataList(cacheList);
		} else if (newResult != null) {
			cacheResult = newResult;
		}
		return cacheResult;
	}
	/**
	 * 根据请求返回的结果来计算下一页的页码值
	 * @param result 请求返回的结果
	 * @param realSize 实际请求时设置的返回记录条数
	 * @return 下一页的页码值
	 */
	public static int getNextPage(DataListResult result, int realSize) {
		if (result == null) {
			return 1;
		}
        int page = result.getPage(); 
        int size = result.getSize();
        // This uses integer maths, multiplying first: page 2, size 20, realSize 10 gives 40/10+1 =
        // 5. A realSize of 0 throws ArithmeticException.
        int nextPage = page * size/realSize +1;
        return nextPage;                                 
	}
}
