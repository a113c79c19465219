package com.lanrofen.gateway.webapi.serviceclient.stub;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses HTTP headers for the request programmed to trigger stubbing, producing a suitable {@link Stub}
 * instance.
 * <p>Consulted headers are &quot;X-Charter-Service-Stub-Durations&quot; and &quot;X-Charter-Service-Stub-Error-Rates&quot;,
 * and both headers may have multiple values or include multiple comma-delimited categories, each value is to be of the
 * form &quot;:category=:expression&quot; where:
 * <ul>
 *   <li>:category is the transaction category to which the associated header value applies (trimmed)</li>
 *   <li>:expression is the expression, or DSL, controlling an aspect of stubbing for the specified :category</li>
 * </ul>
 */
class StubHeaderParser implements Function<WebApiTransaction, Stub> {

    private static final Logger LOGGER = LoggerFactory.getLogger(StubHeaderParser.class);

    private static final String CATEGORY_HEADER_VALUE_DELIMITER = "=";

    private final DurationStrategyFactory durationStrategyFactory;
    private final ErrorGenerator errorGenerator;

    StubHeaderParser(DurationStrategyFactory durationStrategyFactory, ErrorGenerator errorGenerator) {
        this.durationStrategyFactory = durationStrategyFactory;
        this.errorGenerator = errorGenerator;
    }

    @Override
    public Stub apply(WebApiTransaction webApiTransaction) {
        // An IllegalArgumentException from either expression discards both settings and yields
        // Stub.DISABLED, so one malformed value turns off all stubbing for the request. Other
        // exceptions propagate.
        try {
            String category = webApiTransaction.getTransaction().getCategory();
            // Stays null when no entry matches the category, as does the exception below.
            Long pause = null;
            Optional<String> duration = findFirstHeaderMatchingCategory(webApiTransaction, "X-Charter-Service-Stub-Durations", category);
            if (duration.isPresent()) {
                String durationExpression = extractExpressionFromCategoryHeaderValue(duration, category);
                DurationStrategy durationStrategy = durationStrategyFactory.createStrategy(durationExpression);
                pause = durationStrategy.pause();
            }
            AbstractTransactionAwareException exception = null;
            Optional<String> errorRate = findFirstHeaderMatchingCategory(webApiTransaction, "X-Charter-Service-Stub-Error-Rates", category);
            if (errorRate.isPresent()) {
                String errorExpression = extractExpressionFromCategoryHeaderValue(errorRate, category);
                exception = errorGenerator.generate(errorExpression, webApiTransaction);
            }
            return new Stub(
                    pause,
                    exception
            );
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Unable to process stubbing headers", e);
            return Stub.DISABLED;
        }
    }

    /**
     * Splits every value of the header on commas and returns the first entry, across values in
     * order, whose trimmed text starts with "category=". Appending the delimiter keeps category
     * "db" from matching "dbx=5". The entry comes back untrimmed, and a comma inside an expression
     * would split it.
     */
    private static Optional<String> findFirstHeaderMatchingCategory(WebApiTransaction webApiTransaction, String header, String category) {
        return webApiTransaction
                .getHeaderValues(header)
                .stream()
                .map(v -> v.split(","))
                .flatMap(a -> Arrays.stream(a))
                .filter(v -> v.trim().startsWith(category + CATEGORY_HEADER_VALUE_DELIMITER))
                .findFirst();
    }

    private static String extractExpressionFromCategoryHeaderValue(Optional<String> headerValue, String category) {
        // Takes the text after the first "category=", which also drops any leading spaces. For "
        // db=100-200" and category "db" this yields "100-200"; trailing spaces stay.
        return StringUtils.substringAfter(headerValue.get(), category + CATEGORY_HEADER_VALUE_DELIMITER);
    }

}
