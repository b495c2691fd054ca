/*
 * Sorts a list of string maps in place by the numeric value under one key, using bubble sort that
 * stops early once a pass makes no swap.
 */
package com.mitatro.soudian.util;

import java.util.HashMap;
import java.util.List;

/**
 * 列表排序
 */
public class SortUtil {
	/**
	 * 按 key 的数值冒泡排序（原地，稳定）；不能解析的值按 0 算
	 * @param ascending true 从小到大，false 从大到小
	 */
	public static void bubbleSort(List<HashMap<String, String>> list, String key, boolean ascending) {
		if (list == null) {
			return;
		}
		// After each pass the largest value (smallest when descending) has reached index i, so the
		// inner range shrinks by one.
		for (int i = list.size() - 1; i > 0; i--) {
			boolean swapped = false;
			for (int j = 0; j < i; j++) {
				double a = CommonUtil.getDoubleString(list.get(j).get(key));
				double b = CommonUtil.getDoubleString(list.get(j + 1).get(key));
				// The strict comparison leaves equal values in their order. Ascending [3,1,2]
				// becomes [1,2,3] in the first pass, and the next pass makes no swap and ends the
				// loop.
				if (ascending ? a > b : a < b) {
					HashMap<String, String> tmp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tmp);
					swapped = true;
				}
			}
			if (!swapped) {
				break;
			}
		}
	}
}
