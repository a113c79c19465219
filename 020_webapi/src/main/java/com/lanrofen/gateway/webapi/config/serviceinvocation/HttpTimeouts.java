/*
 * Connection and socket timeouts in milliseconds for HTTP calls. Both fields start null and are
 * @NotNull, so validation fails when either is unset.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import javax.validation.constraints.NotNull;

public class HttpTimeouts {

    @NotNull
    private Long connectionMillis;

    @NotNull
    private Long socketMillis;

    public Long getConnectionMillis() {
        return connectionMillis;
    }

    public void setConnectionMillis(Long connectionMillis) {
        this.connectionMillis = connectionMillis;
    }

    public Long getSocketMillis() {
        return socketMillis;
    }

    public void setSocketMillis(Long socketMillis) {
        this.socketMillis = socketMillis;
    }
}
