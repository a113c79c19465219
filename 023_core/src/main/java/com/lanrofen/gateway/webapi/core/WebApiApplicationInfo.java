package com.lanrofen.gateway.webapi.core;

/**
 * The application's implementation name and version, bound from the {@code info.*} properties.
 */
public class WebApiApplicationInfo {

    private String implementation;
    private String version;

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
