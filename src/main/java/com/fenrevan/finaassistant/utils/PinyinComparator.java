/*
 * Orders SearchBack items by sortLetters in string order, placing "#" after every other value.
 * o1.sortLetters must not be null.
 */
package com.fenrevan.finaassistant.utils;

import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;

import java.util.Comparator;

/**
 * 按首字母排序银行，"#"（非字母开头）排在最后
 */
public class PinyinComparator implements Comparator<SearchBack> {

	@Override
	public int compare(SearchBack o1, SearchBack o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if ("#".equals(o1.sortLetters)) {
			return 1;
		} else if ("#".equals(o2.sortLetters)) {
			return -1;
		}
		// For example, "A" sorts before "B". "#" against "A" already returned 1 above, so "#"
		// sorts last.
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
