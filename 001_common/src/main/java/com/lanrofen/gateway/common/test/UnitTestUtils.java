/*
 * Builds test fixtures. Transactions get random UUIDs, the current time and a given category. Web
 * API transaction contexts wrap those transactions with fixed placeholder strings.
 */
package com.lanrofen.gateway.common.test;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Container for test functions that are used in multiple modules.
 */
public class UnitTestUtils {

    public static Transaction createTransaction(String category) {
        return new Transaction(
            UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), category, UUID.randomUUID(), new Date()
        );
    }

    public static WebApiTransaction createWebApiTransaction(Transaction transaction) {
        // The empty map means no stubbed service response times are attached to the context.
        return new WebApiTransactionContext(
            "applicationId", "requestorUserId", "hostName", "webApiBaseUrl", transaction, new HashMap<>()
        );
    }

    public static WebApiTransaction createWebApiTransaction(String category) {
        // Each call builds a new transaction, so the ids differ between calls.
        return createWebApiTransaction(createTransaction(category));
    }

    public static WebApiTransaction createWebApiTransactionWithServiceStub(
        String webApiCategory, String serviceCategory, Long responseTime
    ) {
        // Holds a single entry mapping the service category to its response time. The given Long
        // is stored as passed, including null.
        Map<String, Long> stubResponseTimesByCategory = new HashMap<>();
        stubResponseTimesByCategory.put(serviceCategory, responseTime);
        return new WebApiTransactionContext(
            "applicationId",
            "requestorUserId",
            "hostName",
            "webApiBaseUrl",
            createTransaction(webApiCategory),
            stubResponseTimesByCategory
        );
    }

}
