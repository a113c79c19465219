/*
 * Exposes every parent transaction in the registry as a read-only actuator endpoint, with the
 * child calls made under each parent and the fingerprints recorded for each call. Each request
 * walks the registry's parent map and its nested call maps again and builds small response objects
 * from them. The output therefore reflects the registry as it stands at the time of the request.
 */
package com.lanrofen.gateway.webapi.webmvc.actuator;

import com.lanrofen.gateway.webapi.core.transaction.TransactionPathRegistry;
import com.lanrofen.gateway.webapi.core.transaction.TransactionPathSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;

/**
 * Endpoint to provide the registered transaction paths, grouped by parent transaction. Disabled by default.
 */
@Endpoint(id = "transactionpaths", enableByDefault = false)
public class TransactionPathsEndpoint {

    /**
     * Shared registry, read on every request and never changed here.
     */
    private TransactionPathRegistry transactionPathRegistry;

    public TransactionPathsEndpoint(TransactionPathRegistry transactionPathRegistry) {
        this.transactionPathRegistry = transactionPathRegistry;
    }

    @ReadOperation
    public List<ParentTransaction> transactions() {

        // The list follows the iteration order of the registry's parent map.
        List<ParentTransaction> transactions = new ArrayList<>();
        for (Map.Entry<String, TransactionPathSet> parentEntry :
                transactionPathRegistry.getTransactionPathSetsByParent().entrySet()) {
            List<ChildTransaction> children = new ArrayList<>();
            for (Map.Entry<String, TransactionPathSet.Child> childEntry :
                    parentEntry.getValue().getCalls().entrySet()) {
                // The fingerprint collection is passed on as getWithFingerprints returns it.
                children.add(new ChildTransaction(childEntry.getKey(), childEntry.getValue().getWithFingerprints()));
            }
            // A parent with no recorded calls still appears, with an empty children list.
            transactions.add(new ParentTransaction(parentEntry.getKey(), children));
        }

        return transactions;
    }

    /**
     * Response shape for one parent; its getters supply the name and children fields.
     */
    class ParentTransaction {

        private final String name;
        private final List<ChildTransaction> children;

        private ParentTransaction(String name, List<ChildTransaction> children) {
            this.name = name;
            this.children = children;
        }

        public String getName() {
            return name;
        }

        public List<ChildTransaction> getChildren() {
            return children;
        }
    }

    class ChildTransaction {

        private final String name;
        private final Collection<UUID> fingerprints;

        private ChildTransaction(String name, Collection<UUID> fingerprints) {
            this.name = name;
            this.fingerprints = fingerprints;
        }

        public String getName() {
            return name;
        }

        public Collection<UUID> getFingerprints() {
            return fingerprints;
        }
    }
}
