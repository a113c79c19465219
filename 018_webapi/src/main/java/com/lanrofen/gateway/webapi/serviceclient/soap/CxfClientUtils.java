/*
 * Returns the request context of the CXF client behind a JAX-WS proxy, where callers put
 * per-request properties such as interceptor lists.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import java.util.Map;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;

public class CxfClientUtils {

    public Map<String, Object> getRequestContextFor(final Object soapClientProxy) {
        Client cxfClient = ClientProxy.getClient(soapClientProxy);
        return cxfClient.getRequestContext();
    }
}
