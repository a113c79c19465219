/*
 * Stubs a Mockito mock HttpServletRequest so code under test reads a given request URI and
 * WebApiTransaction attribute; stubHttpServletRequest applies both stubs, and each helper may also
 * be called alone.
 */
package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import javax.servlet.http.HttpServletRequest;

import org.mockito.Mockito;

public class WebMvcTestUtils {
	
	private WebMvcTestUtils() {
		// Utility classes should have a private constructor
	}

	public static void stubHttpServletRequest(HttpServletRequest request, String requestUri, WebApiTransaction webApiTransaction) {
		stubHttpServletRequestWithRequestUri(request, requestUri);
		stubHttpServletRequestWithWebApiTransaction(request, webApiTransaction);
	}

	public static void stubHttpServletRequestWithRequestUri(HttpServletRequest request, String requestUri) {
		Mockito.when(request.getRequestURI()).thenReturn(requestUri);
	}
	public static void stubHttpServletRequestWithWebApiTransaction(HttpServletRequest request, WebApiTransaction webApiTransaction) {
		// The key is WebApiTransaction's fully qualified class name, so lookups under any other
		// attribute name get no stubbed value.
		Mockito.when(request.getAttribute(WebApiTransaction.class.getName())).thenReturn(webApiTransaction);
	}
}
