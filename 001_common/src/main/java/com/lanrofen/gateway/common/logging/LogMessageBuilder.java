/*
 * Builds one comma-separated log line of Key=value pairs. A constructor seeds the line with either
 * a fixed placeholder, the application and requestor IDs, or the full transaction context. Each
 * chainable method then appends ", Key=value" to the same StringBuilder. build() returns the text
 * so far and can be called again after more appends. Null values and null dates appear as the text
 * "null", because StringBuilder writes null that way.
 */
package com.lanrofen.gateway.common.logging;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.fasterxml.jackson.databind.util.ISO8601Utils;
import com.netflix.hystrix.HystrixCommandMetrics;

import java.util.Date;
import java.util.Map;

public class LogMessageBuilder {

	/**
	 * Public so callers can pass the same key names to datum() or match them when reading log
	 * lines.
	 */
	public final static String APPLICATION_ID_KEY = "ApplicationID";
	public final static String CONFIG_DOMAIN_KEY = "ConfigDomain";
	public final static String CONFIG_NAME_KEY = "ConfigName";
	public final static String CONFIG_VALUE_KEY = "ConfigValue";
	public final static String COUNT_KEY = "Count";
	public final static String HOST_NAME_KEY = "HostName";
	public final static String REQUESTOR_USER_ID_KEY = "RequestorUserID";
	public final static String TEXT_KEY = "Text";
	public final static String TX_ROOT_KEY = "TxRoot";
	public final static String TX_SELF_KEY = "TxSelf";
	public final static String TX_PARENT_KEY = "TxParent";
	public final static String TX_CATEGORY_KEY = "TxCategory";
	public final static String TX_CATEGORY_FINGERPRINT_KEY = "TxCategoryFingerprint";
	public final static String TX_START_KEY = "TxStart";
	public final static String TX_END_KEY = "TxEnd";
	public final static String TX_DURATION_IN_MILLIS_KEY = "TxDurationInMillis";
	public final static String TX_RESULT_KEY = "TxResult";
	public final static String STUB_RESPONSE_TIME_KEY = "StubResponseTime";

	private final static String EQUALS = "=";
	private final static String DELIMITER = ", ";

	private final StringBuilder builder;

	/**
	 * With no context the line starts with a fixed phrase, so a later datum("ThreadId", 5) gives
	 * "No transaction context, ThreadId=5"; every append begins with the delimiter, so the first
	 * pair still reads correctly.
	 */
	public LogMessageBuilder() {
		builder = new StringBuilder();
		builder.append("No transaction context");
	}


	/**
	 * For ("a", "u") this produces "ApplicationID=a, RequestorUserID=u"; null arguments are
	 * written as "null".
	 */
	public LogMessageBuilder(String applicationId, String requestorUserId) {
		builder = new StringBuilder();
		builder.append(APPLICATION_ID_KEY).append(EQUALS).append(applicationId);
		builder.append(DELIMITER).append(REQUESTOR_USER_ID_KEY).append(EQUALS).append(requestorUserId);
	}

	public LogMessageBuilder(WebApiTransaction webApiTransaction) {
		// Checked before the builder exists, so a null argument fails at once with this message
		// rather than later on a getter.
		if (webApiTransaction == null) {
		    throw new IllegalArgumentException("Cannot write transactional log messages without a WebApiTransaction");
		}
		builder = new StringBuilder();
		builder.append(APPLICATION_ID_KEY).append(EQUALS).append(webApiTransaction.getApplicationId());
		builder.append(DELIMITER).append(REQUESTOR_USER_ID_KEY).append(EQUALS).append(webApiTransaction.getRequestorUserId());
		builder.append(DELIMITER).append(HOST_NAME_KEY).append(EQUALS).append(webApiTransaction.getHostName());
		// The transaction is read without a null check, so a WebApiTransaction passed here must
		// carry one.
		Transaction transaction = webApiTransaction.getTransaction();
        builder.append(DELIMITER).append(TX_ROOT_KEY).append(EQUALS).append(transaction.getRoot());
        builder.append(DELIMITER).append(TX_SELF_KEY).append(EQUALS).append(transaction.getSelf());
        builder.append(DELIMITER).append(TX_PARENT_KEY).append(EQUALS).append(transaction.getParent());
        builder.append(DELIMITER).append(TX_CATEGORY_KEY).append(EQUALS).append(transaction.getCategory());
		builder.append(DELIMITER).append(TX_CATEGORY_FINGERPRINT_KEY).append(EQUALS).append(transaction.getCategoryFingerprint());
		// Start and end both go through formatDateAsISO8601, so a null end date logs TxEnd=null.
		builder.append(DELIMITER).append(TX_START_KEY).append(EQUALS).append(formatDateAsISO8601(transaction.getStart()));
		builder.append(DELIMITER).append(TX_END_KEY).append(EQUALS).append(formatDateAsISO8601(transaction.getEnd()));
		builder.append(DELIMITER).append(TX_DURATION_IN_MILLIS_KEY).append(EQUALS).append(transaction.getDurationInMillis());
		builder.append(DELIMITER).append(TX_RESULT_KEY).append(EQUALS).append(transaction.getResult());
		// The stub time is looked up by the transaction's category, and the pair is appended only
		// when a value exists, so lines without one omit the key entirely.
		Long stubResponseTimeInMillis = webApiTransaction.getStubResponseTimeInMillis(transaction.getCategory());
		if (stubResponseTimeInMillis != null) {
		    builder.append(DELIMITER).append("StubResponseTime").append(EQUALS).append(stubResponseTimeInMillis);
		}
	}

	private String formatDateAsISO8601(Date date) {
		// The true flag makes ISO8601Utils include milliseconds; a null date passes through, so
		// the caller appends "null".
		return (date == null) ? null : ISO8601Utils.format(date, true);
	}

	public LogMessageBuilder text(String text) {
		builder.append(DELIMITER).append(TEXT_KEY).append(EQUALS).append(text);
		return this;
	}

	public LogMessageBuilder count(Integer size) {
		builder.append(DELIMITER).append(COUNT_KEY).append(EQUALS).append(size);
		return this;
	}

	public LogMessageBuilder count(Long size) {
		builder.append(DELIMITER).append(COUNT_KEY).append(EQUALS).append(size);
		return this;
	}
	
	/**
	 * Keys and values are written verbatim, with no escaping or duplicate check; a repeated key
	 * simply appears twice in the line.
	 */
	public LogMessageBuilder datum(String key, Object value) {
		builder.append(DELIMITER).append(key).append(EQUALS).append(value);
		return this;
	}
	
	/**
	 * Appends one pair per entry, in the map's own iteration order; an empty map adds nothing.
	 */
	public LogMessageBuilder data(Map<String, ? extends Object> data) {
		for (Map.Entry<String, ? extends Object> entry : data.entrySet()) {
			datum(entry.getKey(), entry.getValue());
		}
		return this;
	}
	
	/**
	 * Takes one health-count snapshot for the three counts and reads the time and concurrency
	 * figures straight from metrics, appending six Hx-prefixed pairs.
	 */
	public LogMessageBuilder hystrixMetrics(HystrixCommandMetrics metrics) {
		HystrixCommandMetrics.HealthCounts healthCounts = metrics.getHealthCounts();
		builder.append(DELIMITER).append("HxTotalRequests").append(EQUALS).append(healthCounts.getTotalRequests());
		builder.append(DELIMITER).append("HxErrorCount").append(EQUALS).append(healthCounts.getErrorCount());
		builder.append(DELIMITER).append("HxErrorPercentage").append(EQUALS).append(healthCounts.getErrorPercentage());
		builder.append(DELIMITER).append("HxTotalTimeMean").append(EQUALS).append(metrics.getTotalTimeMean());
		builder.append(DELIMITER).append("HxExecutionTimeMean").append(EQUALS).append(metrics.getExecutionTimeMean());
		builder.append(DELIMITER).append("HxRollingMaxConcurrentExecutions").append(EQUALS).append(metrics.getRollingMaxConcurrentExecutions());
		return this;
	}
	
	/**
	 * Does not reset the builder, so later appends extend the same text.
	 */
	public String build() {
		return builder.toString();
	}

}
