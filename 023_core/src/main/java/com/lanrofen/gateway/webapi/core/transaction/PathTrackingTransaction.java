/*
 * Wraps a Transaction so that each child created from it, and from its children in turn, is
 * recorded in one shared TransactionPathRegistry under the parent's category.
 */
package com.lanrofen.gateway.webapi.core.transaction;

public class PathTrackingTransaction extends Transaction {

	private TransactionPathRegistry transactionPathRegistry;

	public PathTrackingTransaction(Transaction transaction, TransactionPathRegistry transactionPathRegistry) {
		// Copies only identifiers, category, fingerprint and start, so end and result begin as
		// null.
		super(transaction.getRoot(), transaction.getSelf(), transaction.getParent(), transaction.getCategory(),
				transaction.getCategoryFingerprint(), transaction.getStart());
		this.transactionPathRegistry = transactionPathRegistry;
	}
	
	@Override
	public Transaction createChild(String childCategory) {
		Transaction child = super.createChild(childCategory);
		PathTrackingTransaction trackingChild = new PathTrackingTransaction(child, transactionPathRegistry);
		// Registering happens before the child is returned.
		transactionPathRegistry.registerPath(this, trackingChild);
		return trackingChild;
	}
	
}
