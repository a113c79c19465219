/*
 * Collects which child categories, with their fingerprints, have been seen below each parent
 * category. Path-tracking transactions feed it one parent/child pair per registerPath call. The
 * map is keyed by parent category, kept in sorted order, and is handed out as-is for reporting.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.common.domain.Transaction;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionPathRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransactionPathRegistry.class);
    /**
     * The synchronized view makes single reads and writes from different threads see one
     * consistent sorted map.
     */
    private Map<String, TransactionPathSet> transactionPathSetsByParent = Collections.synchronizedMap(new TreeMap<>());

    public Map<String, TransactionPathSet> getTransactionPathSetsByParent() {
        return transactionPathSetsByParent;
    }

    public void registerPath(Transaction parent, Transaction child) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Category fingerprint " + child.getCategoryFingerprint() + " matches parent category " + parent.getCategory() + " and child category " + child.getCategory());
        }

        // The lock spans get, update and put, so two threads registering under the same new parent
        // cannot each build a set and overwrite the other's.
        synchronized (transactionPathSetsByParent) {
            TransactionPathSet transactionPathSet = transactionPathSetsByParent.get(parent.getCategory());
            if(transactionPathSet == null) {
                transactionPathSet = new TransactionPathSet(child);
            }
            else {
                transactionPathSet.addChild(child);
            }

            // A new set needs this put; for an existing set it stores the same object again.
            transactionPathSetsByParent.put(parent.getCategory(), transactionPathSet);
        }
    }
}
