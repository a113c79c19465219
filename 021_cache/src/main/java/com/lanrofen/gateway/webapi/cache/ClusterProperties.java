/*
 * Holds the name and password of the Hazelcast cluster a client joins, as plain bindable
 * properties that stay null until set.
 */
package com.lanrofen.gateway.webapi.cache;

/**
 * The Hazelcast cluster to connect to.
 */
public class ClusterProperties {

    private String name;

    private String password;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

}
