/*
 * Static helpers that adjust a CXF client before a call. One attaches a single JAXB-bound SOAP
 * header, and the other rewrites namespaces in incoming response elements.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.transform.TransformInInterceptor;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IrisServiceUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(IrisServiceUtils.class);

    private IrisServiceUtils() {

    }

    public static void addSoapHeaders(final Client proxy, final JAXBElement<?> jaxbHeaderWrapper) {
        List<Header> headers = new ArrayList<>();

        try {
            headers.add(new Header(jaxbHeaderWrapper.getName(), jaxbHeaderWrapper.getValue(),
                    new JAXBDataBinding(jaxbHeaderWrapper.getDeclaredType())));
        } catch (JAXBException e) {
            // The failure is only logged. The empty list is still stored below, replacing any
            // header list already on the request context.
            LOGGER.warn("Unable to add SOAP header " + jaxbHeaderWrapper.getName() + " to IRIS request", e);
        }

        proxy.getRequestContext().put(Header.HEADER_LIST, headers);
    }

    public static void correctResponseNamespace(final Client proxy, String receivedNamespace, final String wsdlNamespace) {
        // Rewrite response elements from the received namespace to the namespace declared in the WSDL.
        TransformInInterceptor transformInInterceptor = new TransformInInterceptor();
        // For example, received urn:a and WSDL urn:b give the key {urn:a}* and the value {urn:b}*,
        // so an element {urn:a}Foo is read as {urn:b}Foo.
        Map<String, String> inTransformMap = Collections.singletonMap("{" + receivedNamespace + "}*", "{" + wsdlNamespace + "}*");
        transformInInterceptor.setInTransformElements(inTransformMap);
        // The interceptor goes on the client's own in-interceptor list, so each call to this
        // method adds another one.
        proxy.getInInterceptors().add(transformInInterceptor);
    }
}
