package com.lanrofen.gateway.webapi.core.transaction;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records transaction paths as {@link TransactionPathSet}s keyed by the
 * category of the parent transaction, giving an abstracted view of the
 * child categories and category fingerprints seen below each parent.
 */
public class TransactionPathRegistry {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransactionPathRegistry.class);

	private Map<String, TransactionPathSet> transactionPathSetsByParent;

	public TransactionPathRegistry() {
		// TreeMap keeps parent categories sorted. The synchronized wrapper guards single calls
		// only.
		this.transactionPathSetsByParent = Collections.synchronizedMap(new TreeMap<String, TransactionPathSet>());
	}
	
	/**
	 * Returns the live map, not a copy. Anyone iterating it must synchronize on the map, as
	 * Collections.synchronizedMap requires.
	 */
	public Map<String, TransactionPathSet> getTransactionPathSetsByParent() {
		return transactionPathSetsByParent;
	}

	public void registerPath(Transaction parent, Transaction child) {
		// The guard skips building the concatenated message when debug logging is off.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Category fingerprint " + child.getCategoryFingerprint() + " matches parent category " + parent.getCategory()
					+ " and child category " + child.getCategory());
		}
		// The explicit lock makes get-then-put atomic. It also serialises addChild on the
		// TransactionPathSet, which has no locking of its own.
		synchronized (transactionPathSetsByParent) {
			TransactionPathSet transactionPathSet = transactionPathSetsByParent.get(parent.getCategory());
			if (transactionPathSet == null) {
				transactionPathSet = new TransactionPathSet(child);
			} else {
				transactionPathSet.addChild(child);
			}
			// The put matters only for a new set; putting back an existing one changes nothing.
			transactionPathSetsByParent.put(parent.getCategory(), transactionPathSet);
		}
	}
	
}
