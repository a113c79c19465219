package com.lanrofen.gateway.webapi.cache;

/**
 * Consul settings the Hazelcast client's discovery uses; blank values are left out.
 */
public class ConsulClientProperties {

    private String aclToken;

    private String datacenter;

    public String getAclToken() {
        return aclToken;
    }

    public void setAclToken(final String aclToken) {
        this.aclToken = aclToken;
    }

    public String getDatacenter() {
        return datacenter;
    }

    public void setDatacenter(final String datacenter) {
        this.datacenter = datacenter;
    }

}
