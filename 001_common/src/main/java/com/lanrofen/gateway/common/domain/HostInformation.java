/*
 * Captures an address, a short host name and an optional port. A blank address or name is filled
 * from a local host lookup, and a failed lookup yields UNKNOWN-HOST instead of an exception.
 */
package com.lanrofen.gateway.common.domain;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

public class HostInformation {

    private static final String HOST_UNKNOWN = "UNKNOWN-HOST";

    private String address;
    private String name;
    private Integer port;

    /**
     * The local host's address and name, with no port.
     */
    public HostInformation() {
        this(null, null, null);
    }

    public HostInformation(String address, String name, Integer port) {

        this.address = StringUtils.isNotBlank(address) ? address : lookupHostAddress();
        // Only the part before the first dot is kept, so a supplied "alpha.beta" becomes "alpha".
        // A name without a dot, including UNKNOWN-HOST, stays whole.
        this.name = StringUtils.substringBefore(StringUtils.isNotBlank(name) ? name : lookupHostName(), ".");
        this.port = port;
    }

    private String lookupHostAddress() {

        try {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException ignore) {
            return HOST_UNKNOWN;
        }

    }

    private String lookupHostName() {

        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ignore) {
            return HOST_UNKNOWN;
        }

    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public Integer getPort() {
        return port;
    }

}
