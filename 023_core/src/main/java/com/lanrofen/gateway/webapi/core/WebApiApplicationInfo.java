package com.lanrofen.gateway.webapi.core;

/**
 * The application's implementation name and version and the API it serves, bound from the
 * {@code info.*} properties.
 */
public class WebApiApplicationInfo {

    private String implementation;
    private String version;
    private final Api api = new Api();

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

    public Api getApi() {
        return api;
    }

    /**
     * The Config API domain of the application's settings: the API version, then its name, most
     * specific first (e.g. {@code v1.accounts}).
     */
    public String baseConfigDomain() {
        return api.getVersion() + "." + api.getName();
    }

    /**
     * The name and version of the API, bound from {@code info.api.*}.
     */
    public static class Api {

        private String name;
        private String version;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
