/*
 * Checks that TransactionPathRegistry, fed by PathTrackingTransaction.createChild, groups calls by
 * parent category, then by child category, and under each child keeps one entry per distinct path
 * fingerprint.
 */
package com.lanrofen.gateway.webapi.logging;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.common.domain.Transaction;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Transaction paths recorded by parent category, child category and distinct category fingerprint.
 */
class TransactionPathRegistryTest {

    @Test
    void recordsEachChildUnderItsParentWithTheDistinctPathsLeadingToIt() {
        TransactionPathRegistry registry = new TransactionPathRegistry();
        UUID id = UUID.randomUUID();
        // Both transactions end in category api, but otherApi reaches it through gateway, so the
        // two paths differ.
        PathTrackingTransaction api = new PathTrackingTransaction(new Transaction(id, id, null, "api", null, new Date()), registry);
        // the same category reached by another path has another fingerprint
        PathTrackingTransaction otherApi = new PathTrackingTransaction(
                new Transaction(id, id, null, "gateway", null, new Date()).createChild("api"), registry);

        api.createChild("billing");
        // Repeating the same call adds no new fingerprint.
        api.createChild("billing");
        otherApi.createChild("billing");
        api.createChild("account").createChild("billing");

        Map<String, TransactionPathSet> byParent = registry.getTransactionPathSetsByParent();
        // otherApi's calls merge under the same api key, since keys are categories, not paths.
        assertThat(byParent).containsOnlyKeys("account", "api");
        assertThat(byParent.get("api").getCalls()).containsOnlyKeys("account", "billing");
        // Two fingerprints: the call from the top-level api and the call from gateway then api.
        assertThat(byParent.get("api").getCalls().get("billing").getWithFingerprints()).hasSize(2);
        assertThat(byParent.get("account").getCalls().get("billing").getWithFingerprints()).hasSize(1);
    }
}
