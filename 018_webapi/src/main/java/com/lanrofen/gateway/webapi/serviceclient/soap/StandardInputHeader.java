/*
 * Holds the caller details sent with a SOAP request: client address and host name, calling
 * service, audit user, transaction id and a cache-override flag. It is a plain mutable bean with
 * no validation, and every field starts null.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

public class StandardInputHeader {
    private String clientIp;
    private String clientHostName;
    private String clientCallingService;
    private String auditUser;
    private String transactionId;
    /**
     * Boxed Boolean, so it can be null as well as true or false; StandardInputHeaderFactory never
     * sets it, so it stays null unless a caller sets it.
     */
    private Boolean isOverrideCache;

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getClientHostName() {
        return clientHostName;
    }

    public void setClientHostName(String clientHostName) {
        this.clientHostName = clientHostName;
    }

    public String getClientCallingService() {
        return clientCallingService;
    }

    public void setClientCallingService(String clientCallingService) {
        this.clientCallingService = clientCallingService;
    }

    public String getAuditUser() {
        return auditUser;
    }

    public void setAuditUser(String auditUser) {
        this.auditUser = auditUser;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Boolean getIsOverrideCache() {
        return isOverrideCache;
    }

    public void setIsOverrideCache(Boolean isOverrideCache) {
        this.isOverrideCache = isOverrideCache;
    }
}
