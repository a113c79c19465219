/*
 * Wraps an existing transaction so that each child it creates is also wrapped and recorded in a
 * shared registry as a parent-to-child path. Because children share the same registry, tracking
 * carries down through grandchildren and beyond.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.common.domain.Transaction;

public class PathTrackingTransaction extends Transaction {

    private TransactionPathRegistry transactionPathRegistry;

    public PathTrackingTransaction(Transaction transaction, TransactionPathRegistry transactionPathRegistry) {
        // The wrapper takes over the given transaction's root, self, parent, category, fingerprint
        // and start, so it stands for that same transaction.
        super(transaction.getRoot(), transaction.getSelf(), transaction.getParent(), transaction.getCategory(), transaction.getCategoryFingerprint(), transaction.getStart());
        this.transactionPathRegistry = transactionPathRegistry;
    }

    @Override
    public Transaction createChild(String childCategory) {
        Transaction child = super.createChild(childCategory);
        // Wrapping the child with the same registry is what lets the child's own children be
        // recorded as well.
        PathTrackingTransaction trackingChild = new PathTrackingTransaction(child, transactionPathRegistry);
        transactionPathRegistry.registerPath(this, trackingChild);
        return trackingChild;
    }
}
