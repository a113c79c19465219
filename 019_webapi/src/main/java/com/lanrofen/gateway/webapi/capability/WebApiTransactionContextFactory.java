package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.common.XHeadersEnum;
import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiBaseUrlExtractor;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.logging.PathTrackingTransaction;
import com.lanrofen.gateway.webapi.logging.TransactionPathRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Creates the Web API-layer (TomcatLayer) portion (Web API request) of the transaction Context from the HTTP
 * request headers and existing context.
 */
public class WebApiTransactionContextFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebApiTransactionContextFactory.class);

    private ObjectMapper objectMapper;
    private WebApiBaseUrlExtractor webApiBaseUrlExtractor;
    private TransactionPathRegistry transactionPathRegistry;
    private String springApplicationName;     // e.g. capability-api-account
    private String hostName;

    public WebApiTransactionContextFactory(ObjectMapper objectMapper,
                                           WebApiBaseUrlExtractor webApiBaseUrlExtractor,
                                           TransactionPathRegistry transactionPathRegistry,
                                           String springApplicationName,
                                           String hostName) {
        this.objectMapper = objectMapper;
        this.webApiBaseUrlExtractor = webApiBaseUrlExtractor;
        this.transactionPathRegistry = transactionPathRegistry;
        this.springApplicationName = springApplicationName;
        this.hostName = hostName;
    }

    /**
     * This factory creates the Web API-layer portion of the {@link WebApiTransactionContext} Context from the HTTP
     * request headers, and existing context via the provided Parameters.
     * The transaction of the context is a child of the transaction passed in the headers, created with the capability
     * api category of the current request.
     *
     * @param allHttpHeaders the HTTP request headers from the client
     * @param httpMethod     the HTTP method from the client
     * @param request        the HttpServletRequest representing the current client request
     * @return a fully built {@link WebApiTransactionContext} representing the Web API-layer portion of the Context
     */
    public WebApiTransactionContext create(HttpHeaders allHttpHeaders,
                                           HttpMethod httpMethod, HttpServletRequest request) {
        String applicationId = allHttpHeaders.getFirst(XHeadersEnum.X_CHARTER_APPLICATION_ID.getName());
        String requestorUserId = allHttpHeaders.getFirst(XHeadersEnum.X_CHARTER_USER_ID.getName());
        if (StringUtils.isBlank(requestorUserId)) {
            requestorUserId = "ANONYMOUS";
        }

        String webApiBaseUrl = webApiBaseUrlExtractor.from(allHttpHeaders);

        String transactionId = allHttpHeaders.getFirst(XHeadersEnum.X_CHARTER_TRANSACTION_ID.getName());
        Transaction transaction = createTransaction(transactionId, httpMethod, request);

        List<String> serviceStubs = allHttpHeaders.getValuesAsList(XHeadersEnum.X_CHARTER_SERVICE_STUBS.getName());
        Map<String, Long> stubResponseTimesByCategory = createStubResponseTimesMap(serviceStubs);

        WebApiTransactionContext webApiTransactionContext = new WebApiTransactionContext(applicationId,
                requestorUserId,
                hostName,
                webApiBaseUrl,
                transaction,
                stubResponseTimesByCategory);
        logAllHeaders(allHttpHeaders, webApiTransactionContext);
        return webApiTransactionContext;
    }

    /**
     * Creates a Web API-layer (TomcatLayer) instance of {@link Transaction} from the Transaction stored in the headers.
     * If no/invalid Transaction in headers, a new Transaction with a type 1 UUID is created.
     *
     * @param transactionId the Transaction Id
     * @param httpMethod the HTTP method from the client
     * @param request the HttpServletRequest representing the current client request
     * @return the {@link Transaction}
     */
    private Transaction createTransaction(String transactionId, HttpMethod httpMethod, HttpServletRequest request) {
        String endpointCategory = getApiCategory(httpMethod, request);

        try {
            Transaction parentTransaction = objectMapper.readValue(transactionId, Transaction.class);
            PathTrackingTransaction transaction = new PathTrackingTransaction(parentTransaction, transactionPathRegistry);
            return transaction.createChild(endpointCategory);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Unable to parse contents of X-Charter-Transaction-ID header as JSON Transaction object: "
                        + e.getMessage());
            }

            UUID self = UUIDGenerator.bytesToUUID(UUIDGenerator.createType1());
            Transaction transaction = new Transaction(self, self, null, endpointCategory, null, new Date());

            return new PathTrackingTransaction(transaction, transactionPathRegistry);
        }
    }

    /**
     * Create Capability Api category based on http url and method, e.g. CapabilityApi.&lt;application name&gt;.Accounts.id.GET
     *
     * @param httpMethod the HTTP method from the client
     * @param request    the HttpServletRequest representing the current client request
     * @return the CapabilityApiCategory
     */
    private String getApiCategory(HttpMethod httpMethod, HttpServletRequest request) {
        StringBuilder builder = new StringBuilder("CapabilityApi");
        builder.append(".").append(WordUtils.capitalize(springApplicationName).replace("-", "."));
        String uriPattern = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        // example: /accounts/{id}/users/{id}/...
        String[] uriFragments = uriPattern.split("/");
        for (String uriFragment : uriFragments) {
            if (StringUtils.isNotBlank(uriFragment)) {
                builder.append(".");
                if (uriFragment.matches("\\{.+\\}")) {
                    builder.append("id");
                } else {
                    builder.append(WordUtils.capitalize(uriFragment));
                }
            }
        }
        builder.append(".").append(httpMethod);
        return builder.toString();
    }

    private Map<String, Long> createStubResponseTimesMap(List<String> serviceStubs) {
        Map<String, Long> stubResponseTimesByCategory = new LinkedHashMap<>();
        if (serviceStubs != null) {
            for (String serviceStub : serviceStubs) {
                String[] categoryTimePair = StringUtils.split(serviceStub, "=");
                if (categoryTimePair.length == 2) {
                    // Ensure a valid BigDecimal representing a response time in milliseconds
                    try {
                        BigDecimal responseTime = new BigDecimal(categoryTimePair[1].trim());
                        if (responseTime.longValue() > 0) {
                            stubResponseTimesByCategory.put(categoryTimePair[0].trim(), responseTime.longValue());
                        } else {
                            LOGGER.warn("Invalid Service Stub element '{}': response time must be greater than 0",
                                    serviceStub);
                        }
                    } catch (NumberFormatException e) {
                        LOGGER.warn("Invalid Service Stub element '{}': response time not numeric", serviceStub);
                    }
                } else {
                    LOGGER.warn("Invalid Service Stub element '{}': not in 'category=responseTime' format", serviceStub);
                }
            }
        }

        return stubResponseTimesByCategory;
    }

    private void logAllHeaders(HttpHeaders allHttpHeaders, WebApiTransactionContext webApiTransactionContext) {
        if (allHttpHeaders != null && LOGGER.isDebugEnabled()) {
            LogMessageBuilder builder = new LogMessageBuilder(webApiTransactionContext)
                    .text("All HTTP request headers");
            builder.data(allHttpHeaders);
            LOGGER.debug(builder.build());
        }
    }
}
