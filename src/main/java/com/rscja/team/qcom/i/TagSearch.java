/*
 * Binary search over a list assumed sorted by EPC bytes, returning the index of a matching tag or
 * the index where it would be inserted, with flagFind[0] telling which. Only compareMode 1,
 * comparing EPC bytes unsigned, is handled. Any other mode reports not found at index 0. An empty
 * list also gives index 0, not found.
 */
package com.rscja.team.qcom.i;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

public class TagSearch {

	// 二分法
	public static int binarySearch(List<UHFTAGInfo> srcArray, UHFTAGInfo targetObj, boolean[] flagFind, int compareMode) {

		if (srcArray.size() == 0) {
			flagFind[0] = false;
			return 0;
		}
		int left = 0;
		int right = srcArray.size() - 1;
		int mid = 0;// 待查值位置
		int com = -1; // 关键词与正在比较的值的比较结果
		// 不能写成left<right
		while (true) {
			mid = (left + right) / 2;
			if (compareMode == 1) {
				com = compareEpc(targetObj.getEpcBytes(), srcArray.get(mid).getEpcBytes());
			}

			// 不支持的比较方式
			if (compareMode != 1) {
				flagFind[0] = false;
				return 0;
			}

			// A result of 2 or -2 means one EPC is a prefix of the other and counts as greater or
			// less by its sign. Example: list [A, C], target B: mid 0 is greater so left becomes
			// 1, then mid 1 is less and equals left, so it returns 1, not found.
			if (com > 0) {
				if (mid == right) {
					flagFind[0] = false;
					return mid + 1;
				}
				left = mid + 1;

			} else if (com < 0) {
				/*
				 * Test: 0 1 2 3 4 5 left = 0 right = 1 mid = 0 0 1 left = 1 right =
				 * 1 mid = 1 1 1 => mid = left = right
				 */
				if (mid == left) {
					flagFind[0] = false;
					return mid;
				}
				right = mid - 1;
			} else {
				flagFind[0] = true;
				return mid;
			}
		}
	}

	/*
	 * 0:epc1和epc2相等 1:epc1大于epc2 -1:epc1小于epc2 2:epc1较长,且epc2是epc1的前缀 -2:epc2较长,且epc1是epc2的前缀
	 */
	private static int compareEpc(byte[] epc1, byte[] epc2) {
		int len = epc1.length < epc2.length ? epc1.length : epc2.length;
		int i1, i2;

		for (int i = 0; i < len; i++) {
			// Masking with 0xFF reads bytes as unsigned, so 0x80 (128) sorts above 0x7F (127).
			i1 = epc1[i] & 0xFF;
			i2 = epc2[i] & 0xFF;

			if (i1 > i2) {
				return 1;
			} else if (i1 < i2) {
				return -1;
			}
		}
		if (epc1.length > epc2.length) {
			return 2;
		} else if (epc1.length < epc2.length) {
			return -2;
		} else {
			return 0;
		}
	}

}
