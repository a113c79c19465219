/*
 * Unchecked base exception that pairs a message for the user with a separate devops message, a
 * numeric status code and the WebApiTransaction in effect. The devops text is stored as the
 * Throwable message. Equality, hashing and toString are built by reflection over this class's own
 * fields, and equals and hashCode also take in that message.
 */
package com.lanrofen.gateway.webapi.core.exception;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

import java.util.Objects;

public abstract class AbstractTransactionAwareException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String userMessage;
    private final int statusCode;

    /**
     * Protected, unlike the other fields, so subclasses can read the transaction directly.
     */
    protected final WebApiTransaction webApiTransaction;

    public AbstractTransactionAwareException(
            String userMessage,
            String devopsMessage,
            int statusCode,
            WebApiTransaction webApiTransaction) {
        // The devops message becomes the Throwable message, which getDevopsMessage reads back.
        super(devopsMessage);
        this.userMessage = userMessage;
        this.statusCode = statusCode;
        this.webApiTransaction = webApiTransaction;
    }

    public AbstractTransactionAwareException(
            String userMessage,
            Throwable cause,
            int statusCode,
            WebApiTransaction webApiTransaction) {
        // Given only a cause, Throwable derives its message from cause.toString(), or null for a
        // null cause, so that string is what getDevopsMessage returns.
        super(cause);
        this.userMessage = userMessage;
        this.statusCode = statusCode;
        this.webApiTransaction = webApiTransaction;
    }

    public abstract boolean isFallout();

    public String getUserMessage() {
        return userMessage;
    }

    public String getDevopsMessage() {
        return getMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public WebApiTransaction getWebApiTransaction() {
        return webApiTransaction;
    }

    /**
     * Equals and hashCode are both reflection-based over the fields, so they stay consistent as
     * fields are added. Reflection stops at this class (Throwable's fields are closed to it on
     * JDK 17), and the message is compared on its own.
     */
    @Override
    public boolean equals(Object obj) {
        // Two instances of the same subclass with equal user message, status code and transaction
        // but different devops messages are therefore unequal.
        return EqualsBuilder.reflectionEquals(this, obj, false, AbstractTransactionAwareException.class)
                && Objects.equals(getMessage(), ((Throwable) obj).getMessage());
    }

    @Override
    public int hashCode() {
        // XOR with the message hash keeps hashCode in step with equals, which also compares the
        // message. HashCodeBuilder requires 17 and 37 to be odd, non-zero numbers.
        return HashCodeBuilder.reflectionHashCode(17, 37, this, false, AbstractTransactionAwareException.class)
                ^ Objects.hashCode(getMessage());
    }

    @Override
    public String toString() {
        // A null style selects the builder's default style, and transients and statics are left
        // out. Fields are gathered only up to this class, so Throwable's message and cause do not
        // appear in the output.
        return ReflectionToStringBuilder.toString(this, null, false, false, AbstractTransactionAwareException.class);
    }

}
