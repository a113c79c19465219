/*
 * Kept per parent category by TransactionPathRegistry, which makes all changes inside its own
 * lock.
 */
package com.lanrofen.gateway.webapi.core.transaction;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The child categories called below one parent category, each with the
 * category fingerprints seen for it.
 */
public class TransactionPathSet {

	/**
	 * TreeMap keeps child categories sorted by name.
	 */
	private Map<String, Child> childrenByCategory;

	public TransactionPathSet(Transaction childTransaction) {
		this.childrenByCategory = new TreeMap<>();
		childrenByCategory.put(childTransaction.getCategory(), new Child(childTransaction));
	}

	public Map<String, Child> getCalls() {
		return childrenByCategory;
	}

	public void addChild(Transaction childTransaction) {
		Child child = childrenByCategory.get(childTransaction.getCategory());
		// A new category gets its own entry; a repeated one only adds its fingerprint.
		if (child == null) {
			child = new Child(childTransaction);
		} else {
			child.addFingerprint(childTransaction.getCategoryFingerprint());
		}
		// Only needed when the Child is new; for an existing one it replaces the entry with
		// itself.
		childrenByCategory.put(childTransaction.getCategory(), child);
	}

	public static class Child {

		private Set<UUID> fingerprints;

		public Child(Transaction childTransaction) {
			// TreeSet keeps fingerprints in UUID order and drops duplicates.
			this.fingerprints = new TreeSet<>();
			addFingerprint(childTransaction.getCategoryFingerprint());
		}

		/**
		 * Returns the live set, not a copy.
		 */
		public Collection<UUID> getWithFingerprints() {
			return fingerprints;
		}

		public void addFingerprint(UUID categoryFingerprint) {
			this.fingerprints.add(categoryFingerprint);
		}

	}

}
