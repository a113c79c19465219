/*
 * Holds the child categories seen under one parent category, each with the fingerprints recorded
 * for it. A set starts with its first child and grows through addChild. A repeated category adds
 * its fingerprint to the existing entry instead of adding a second entry.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.common.domain.Transaction;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class TransactionPathSet {
    /**
     * Sorted by child category and not synchronized itself; the registry calls addChild only while
     * holding its own lock.
     */
    private Map<String, Child> childrenByCategory = new TreeMap<>();

    public TransactionPathSet(Transaction childTransaction) {
        childrenByCategory.put(childTransaction.getCategory(), new Child(childTransaction));
    }

    public Map<String, Child> getCalls() {
        return childrenByCategory;
    }

    public void addChild(Transaction childTransaction) {
        // For example, two children with the same category but different fingerprints leave one
        // entry holding two fingerprints.
        Child child = childrenByCategory.get(childTransaction.getCategory());
        if (child == null) {
            child = new Child(childTransaction);
        }
        else {
            child.addFingerprint(childTransaction.getCategoryFingerprint());
        }

        childrenByCategory.put(childTransaction.getCategory(), child);

    }

    static class Child {
        /**
         * The TreeSet keeps fingerprints ordered and drops duplicates, so a fingerprint seen twice
         * is stored once.
         */
        private Set<UUID> fingerprints = new TreeSet<>();

        public Child(Transaction childTransaction) {
            addFingerprint(childTransaction.getCategoryFingerprint());
        }

        public Collection<UUID> getWithFingerprints() {
            return fingerprints;
        }

        public void addFingerprint(UUID categoryFingerprint) {
            fingerprints.add(categoryFingerprint);
        }
    }
}
