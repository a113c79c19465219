package com.lanrofen.gateway.webapi.webmvc.transaction;

import com.lanrofen.gateway.security.ResourceItemAuthorization;
import com.lanrofen.gateway.webapi.core.transaction.PathTrackingTransaction;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.TransactionPathRegistry;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.webmvc.WebApiBaseUrlExtractor;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs a {@link WebApiTransaction} object based on content from the HTTP request Headers.
 *
 */
public class WebApiTransactionParser {

   static final String APPLICATION_ID_HEADER = "X-Charter-Application-ID";
   static final String USER_ID_HEADER = "X-Charter-Requestor-UserID";
   static final String TRANSACTION_HEADER = "X-Charter-Transaction-ID";
   static final String RIA_EVIDENCE_HEADER = "X-Charter-RIA-Evidence";

   /**
    * Category used for the new root transaction when the transaction header is missing or cannot
    * be parsed.
    */
   static final String ROOTLESS_TX_CATEGORY = "ROOTLESS";

   private static final Logger LOGGER = LoggerFactory.getLogger(WebApiTransactionParser.class);

   private ObjectMapper objectMapper;
   private WebApiBaseUrlExtractor webApiBaseUrlExtractor;
   private TransactionPathRegistry transactionPathRegistry;
   private String hostName;

   /**
    * Creates a parser that reads the content of the HTTP Request headers and constructs a new
    * {@link WebApiTransaction} object.
    *
    * @param objectMapper used to deserialize the Transaction header
    * @param webApiBaseUrlExtractor provides the base URI of the request
    * @param registry used to track transactions from creation to resolution
    * @param hostName provides the logical name of the host running the microservice
    */
   public WebApiTransactionParser(ObjectMapper objectMapper,
            WebApiBaseUrlExtractor webApiBaseUrlExtractor,
            TransactionPathRegistry registry,
            String hostName) {
      this.objectMapper = objectMapper;
      this.webApiBaseUrlExtractor = webApiBaseUrlExtractor;
      this.transactionPathRegistry = registry;
      this.hostName = hostName;
   }

   /**
    * Constructs the WebApiTransaction based on values extracted from request headers,
    * using the following rules:
    * <ul>
    * <li>{@link WebApiTransactionParser#APPLICATION_ID_HEADER APPLICATION_ID_HEADER} populates
    * the application field of the {@link WebApiTransaction}.
    * <li>{@link WebApiTransactionParser#USER_ID_HEADER USER_ID_HEADER} populates
    * the requestorUserId field of the {@link WebApiTransaction}.
    * <li>{@link WebApiTransactionParser#TRANSACTION_HEADER TRANSACTION_HEADER} populates
    * the transaction field of the {@link WebApiTransaction}. If the header is missing or cannot
    * be deserialized as a {@link Transaction} object then a rootless transaction is constructed.
    * <li>All request headers other than {@link WebApiTransactionParser#APPLICATION_ID_HEADER APPLICATION_ID_HEADER},
    * {@link WebApiTransactionParser#USER_ID_HEADER USER_ID_HEADER},
    * {@link WebApiTransactionParser#TRANSACTION_HEADER TRANSACTION_HEADER} and
    * {@link WebApiTransactionParser#RIA_EVIDENCE_HEADER RIA_EVIDENCE_HEADER} populate
    * a {@link com.lanrofen.gateway.webapi.core.transaction.RequestInformation RequestInformation}
    * object within the transaction.
    * <li>The {@code webApiBaseUrl} field of the {@link WebApiTransaction} is derived from the HTTP
    * request by the {@link WebApiBaseUrlExtractor}.
    * <li>The {@code hostName} field of the {@link WebApiTransaction} is populated from the configured host name.
    * </ul>
    * <p>
    * This does not populate the {@code endpointCategory} field of the
    * {@link com.lanrofen.gateway.webapi.core.transaction.RequestInformation RequestInformation}
    *
    * @param request from which WebApiTransaction will be initialized
    * @return the new WebApiTransaction object
    */
   public WebApiTransaction parseRequestHeaders(HttpServletRequest request) {
      final WebApiTransaction.Builder builder = WebApiTransaction.builder()
               .withTransaction(parseTransaction(request.getHeader(TRANSACTION_HEADER)))
               .withApplicationId(request.getHeader(APPLICATION_ID_HEADER))
               .withRequestorUserId(request.getHeader(USER_ID_HEADER))
               .withResourceItemAuthorizationEvidence(findResourceItemAuthorizationEvidence(request))
               .withHostName(hostName)
               .withWebApiBaseUrl(webApiBaseUrlExtractor.from(request));

      final Enumeration<String> headerNames = request.getHeaderNames();
      while (headerNames.hasMoreElements()) {
         final String headerName = headerNames.nextElement();
         // The comparison is exact and case-sensitive. A well-known header whose name arrives in
         // different case is also copied into the general header values.
         if (!isWellKnownHeader(headerName)) {
            // getHeader returns only the first value of a repeated header, so later occurrences
            // are not recorded.
            builder.withHeaderValues(headerName, listHeaderValues(headerName, request));
         }
      }

      return builder.build();
   }

   /**
    * Never returns null. Any parse failure yields a new root transaction instead.
    */
   private Transaction parseTransaction(final String transactionId) {
      try {
         final Transaction parentTransaction = objectMapper.readValue(transactionId, JsonTransaction.class);
         return decorateWithPathTracking(parentTransaction);
      } catch (final Exception e) {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                     "Unable to parse contents of {} header as JSON Transaction object: {}",
                     TRANSACTION_HEADER,
                     e.getMessage());
         }
      }

      // Create a root transaction.
      return decorateWithPathTracking(Transaction.create(ROOTLESS_TX_CATEGORY));
   }

   private Transaction decorateWithPathTracking(Transaction transaction) {
      return new PathTrackingTransaction(transaction, transactionPathRegistry);
   }

   /**
    * Returns the value of the request attribute named by the {@link ResourceItemAuthorization} class name.
    * If the attribute is not set on the request, return the value of {@link #RIA_EVIDENCE_HEADER} header.
    *
    * @param request from which the resource item authorization evidence is obtained.
    * @return RIA evidence value from supported locations.
    */
   private String findResourceItemAuthorizationEvidence(HttpServletRequest request) {
      // A request attribute takes precedence over the header. The attribute must be a String, or
      // this cast throws ClassCastException.
      String riaEvidence = (String) request.getAttribute(ResourceItemAuthorization.class.getName());
      if (riaEvidence == null) {
         riaEvidence = request.getHeader(RIA_EVIDENCE_HEADER);
      }
      return riaEvidence;
   }

   private boolean isWellKnownHeader(String headerName) {
      return APPLICATION_ID_HEADER.equals(headerName) ||
               USER_ID_HEADER.equals(headerName) ||
               TRANSACTION_HEADER.equals(headerName) ||
               RIA_EVIDENCE_HEADER.equals(headerName);
   }

   private List<String> listHeaderValues(String headerName, HttpServletRequest request) {
      final List<String> headerList = new ArrayList<>();
      final String header = request.getHeader(headerName);

      if (StringUtils.isNotEmpty(header)) {
         // Values are split on commas, empty tokens are dropped, and each value is trimmed. For
         // example, "a, ,b" gives ["a", "b"]. An empty header gives an empty list, but its name is
         // still recorded.
         final String[] headerValues = StringUtils.split(header, ",");

         for (String headerValue : headerValues) {
            headerList.add(headerValue.trim());
         }
      }

      return headerList;
   }

   /**
    * Gives Jackson a creator constructor that maps the header's JSON property names onto
    * Transaction. With default mapper settings, absent properties arrive as null.
    */
   private static class JsonTransaction extends Transaction {

      @JsonCreator
      public JsonTransaction(
               final @JsonProperty("root") UUID root,
               final @JsonProperty("self") UUID self,
               final @JsonProperty("parent") UUID parent,
               final @JsonProperty("category") String category,
               final @JsonProperty("categoryFingerprint") UUID categoryFingerprint,
               final @JsonProperty("start") Instant start) {
         super(root, self, parent, category, categoryFingerprint, start);
      }
   }
}
