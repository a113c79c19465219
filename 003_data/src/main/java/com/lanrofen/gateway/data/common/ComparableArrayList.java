/*
 * Gives a list a natural ordering: a null argument sorts before this list, shorter lists sort
 * first, and equal-size lists compare element by element.
 */
package com.lanrofen.gateway.data.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class ComparableArrayList<T> extends ArrayList<T> implements Comparable<ArrayList<T>> {

	private static final long serialVersionUID = 1L;

	public ComparableArrayList() {
		super();
	}

	public ComparableArrayList(List<T> items) {
		super(items);
	}

	@Override
	public int compareTo(ArrayList<T> o) {
		// Check null
		if (o == null)
			return 1;

		// Compare by size
		if (this.size() > o.size())
			return 1;
		if (this.size() < o.size())
			return -1;

		// The first differing pair of elements, compared field by field through reflection,
		// decides the result; if every pair is equal, 0 is returned.
		for (int i = 0; i < this.size(); i++) {
			int comparison = CompareToBuilder.reflectionCompare(this.get(i), o.get(i));
			if (comparison != 0)
				return comparison;
		}

		return 0;
	}

}
