package com.lanrofen.gateway.webapi.core.transaction;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * <p>
 * Encapsulates machine-readable WebAPI Transaction logging in key value
 * pairs delimited by commas, optionally including text for humans who might
 * read the log output. The general pattern is:
 * 
 * <pre>
 * key1=value1, key2=value2,[...], keyn=valuen, Text=text message
 * </pre>
 * </p>
 * 
 */
public class LogMessageBuilder {

	public static final String APPLICATION_ID_KEY = "ApplicationID";
	public static final String COUNT_KEY = "Count";
	public static final String HOST_NAME_KEY = "HostName";
	public static final String REQUESTOR_USER_ID_KEY = "RequestorUserID";
	public static final String TEXT_KEY = "Text";
	public static final String TX_ROOT_KEY = "TxRoot";
	public static final String TX_SELF_KEY = "TxSelf";
	public static final String TX_PARENT_KEY = "TxParent";
	public static final String TX_CATEGORY_KEY = "TxCategory";
	public static final String TX_CATEGORY_FINGERPRINT_KEY = "TxCategoryFingerprint";
	public static final String TX_START_KEY = "TxStart";
	public static final String TX_END_KEY = "TxEnd";
	public static final String TX_DURATION_IN_MILLIS_KEY = "TxDurationInMillis";
	public static final String TX_RESULT_KEY = "TxResult";

	private static final String EQUALS = "=";
	private static final String DELIMITER = ", ";

	private final StringBuilder builder;

	public LogMessageBuilder(WebApiTransaction webApiTransaction) {
		this.builder = new StringBuilder();
		// Every field below is read from the transaction, so a null transaction is rejected before
		// anything is appended.
		if (webApiTransaction == null) {
			throw new IllegalArgumentException("Cannot write transactional log messages without a WebApiTransaction");
		}
		// The fixed keys always come first and in this order, starting with ApplicationID,
		// RequestorUserID and HostName and ending with TxResult. This keeps the columns aligned
		// across log lines. Transaction data and any caller-added pairs follow after them.
		builder
				.append(APPLICATION_ID_KEY).append(EQUALS).append(webApiTransaction.getApplicationId());
		builder.append(DELIMITER)
				.append(REQUESTOR_USER_ID_KEY).append(EQUALS).append(webApiTransaction.getRequestorUserId());
		builder.append(DELIMITER)
				.append(HOST_NAME_KEY).append(EQUALS).append(webApiTransaction.getHostName());
		// A null value from any getter is appended as the text "null".
		Transaction transaction = webApiTransaction.getTransaction();
		builder.append(DELIMITER)
				.append(TX_ROOT_KEY).append(EQUALS).append(transaction.getRoot());
		builder.append(DELIMITER)
				.append(TX_SELF_KEY).append(EQUALS).append(transaction.getSelf());
		builder.append(DELIMITER)
				.append(TX_PARENT_KEY).append(EQUALS).append(transaction.getParent());
		builder.append(DELIMITER)
				.append(TX_CATEGORY_KEY).append(EQUALS).append(transaction.getCategory());
		builder.append(DELIMITER)
				.append(TX_CATEGORY_FINGERPRINT_KEY).append(EQUALS).append(transaction.getCategoryFingerprint());
		// Start and end use ISO_INSTANT, which is UTC with a trailing "Z". Before markComplete,
		// TxEnd, TxDurationInMillis and TxResult all print "null".
		builder.append(DELIMITER)
				.append(TX_START_KEY).append(EQUALS).append(formatDateAsISO8601(transaction.getStart()));
		builder.append(DELIMITER)
				.append(TX_END_KEY).append(EQUALS).append(formatDateAsISO8601(transaction.getEnd()));
		builder.append(DELIMITER)
				.append(TX_DURATION_IN_MILLIS_KEY).append(EQUALS).append(transaction.getDurationInMillis());
		builder.append(DELIMITER)
				.append(TX_RESULT_KEY).append(EQUALS).append(transaction.getResult());
		for (Map.Entry<String, Object> datum : webApiTransaction.getData().entrySet()) {
			datum(datum.getKey(), datum.getValue());
		}
	}
	
	/**
	 * Returns null for a null instant, and the builder then prints "null".
	 */
	private String formatDateAsISO8601(Instant date) {
		return date == null ? null : DateTimeFormatter.ISO_INSTANT.format(date);
	}

	/**
	 * Adds {@link #TEXT_KEY} to the log message.
	 * 
	 * @param text
	 *            the value of the text
	 * @return this builder
	 */
	public LogMessageBuilder text(String text) {
		// Each call appends another pair. Calling twice repeats the key instead of replacing the
		// earlier value.
		builder.append(DELIMITER).append(TEXT_KEY).append(EQUALS).append(text);
		return this;
	}

	/**
	 * Adds {@link #COUNT_KEY} to the log message.
	 * 
	 * @param size
	 *            the value of the size
	 * @return this builder
	 */
	public LogMessageBuilder count(Integer size) {
		// A null size prints as "Count=null".
		builder.append(DELIMITER).append(COUNT_KEY).append(EQUALS).append(size);
		return this;
	}

	/**
	 * Adds {@link #COUNT_KEY} to the log message.
	 * 
	 * @param size
	 *            the value of the size
	 * @return this builder
	 */
	public LogMessageBuilder count(Long size) {
		builder.append(DELIMITER).append(COUNT_KEY).append(EQUALS).append(size);
		return this;
	}

	/**
	 * Adds a key-value pair to the log message.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @return this builder
	 */
	public LogMessageBuilder datum(String key, Object value) {
		// Keys and values are appended as given. Any ", " or "=" inside them is written out
		// unchanged.
		builder.append(DELIMITER).append(key).append(EQUALS).append(value);
		return this;
	}

	/**
	 * Adds all the specified values to the log message using
	 * {@link #datum(String, Object)}.
	 * 
	 * @param data
	 *            the data to add to the log message
	 * @return this builder
	 */
	public LogMessageBuilder data(Map<String, ? extends Object> data) {
		for (Map.Entry<String, ? extends Object> entry : data.entrySet()) {
			datum(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Builds the log message as a string.
	 * 
	 * @return the {@link String} representing the entire log message
	 */
	public String build() {
		return builder.toString();
	}

}
