/*
 * Adds the registry's parent-to-child transaction paths to the Spring Boot actuator info output
 * under the key transactionPaths, but only when enabled.
 */
package com.lanrofen.gateway.webapi.logging;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

public class TransactionPathsInfoContributor implements InfoContributor {

    private TransactionPathRegistry transactionPathRegistry;

    /**
     * Defaults to false, so nothing is contributed until setEnabled(true) is called.
     */
    private boolean enabled;

    public TransactionPathsInfoContributor(TransactionPathRegistry transactionPathRegistry) {
        this.transactionPathRegistry = transactionPathRegistry;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void contribute(Info.Builder builder) {
        if(enabled) {
            builder.withDetail("transactionPaths", transactionPathRegistry.getTransactionPathSetsByParent());
        }
    }
}
