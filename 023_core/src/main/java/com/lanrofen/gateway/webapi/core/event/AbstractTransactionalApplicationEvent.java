/*
 * Base Spring application event that carries the WebApiTransaction it belongs to alongside its
 * source, so any listener receiving a subclass can reach that transaction through the getter.
 */
package com.lanrofen.gateway.webapi.core.event;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.context.ApplicationEvent;

public abstract class AbstractTransactionalApplicationEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final WebApiTransaction webApiTransaction;

    public AbstractTransactionalApplicationEvent(Object source, WebApiTransaction webApiTransaction) {
        super(source);
        this.webApiTransaction = webApiTransaction;
    }

    public WebApiTransaction getWebApiTransaction() {
        return webApiTransaction;
    }

}
