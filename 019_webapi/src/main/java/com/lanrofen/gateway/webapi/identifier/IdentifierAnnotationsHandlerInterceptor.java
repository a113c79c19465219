/*
 * Runs before each handler method and records which path variables its identifier annotations mark
 * as gateway, source-system or unique ids. The names go into an IdentifierPathVariableNames object
 * stored as a request attribute under REQUEST_ATTRIBUTE_KEY, where later processing of the same
 * request can read them.
 */
package com.lanrofen.gateway.webapi.identifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Looks for all the Identifier annotations on the Method which it
 * intercepts and adds them to the current HttpRequest. This request
 * will be used in downstream processing to retrieve the previously
 * discovered annotations and use them to process the request.
 */
public class IdentifierAnnotationsHandlerInterceptor extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Precondition: the interceptor must be mapped only to controller methods, since any other
		// handler type fails this cast.
		HandlerMethod handlerMethod = (HandlerMethod) handler;

		IdentifierPathVariableNames identifierPathVariableNames = new IdentifierPathVariableNames();

		IdentifierPathVariables identifierPathVariables = handlerMethod.getMethodAnnotation(IdentifierPathVariables.class);

		// When the grouping IdentifierPathVariables annotation is present, the single annotations
		// on the method are not read at all.
		if(identifierPathVariables == null) {
			GatewayIdPathVariable gatewayIdPathVariable = handlerMethod.getMethodAnnotation(GatewayIdPathVariable.class);
			if(gatewayIdPathVariable != null) {
				identifierPathVariableNames.addGatewayIdPathVariable(gatewayIdPathVariable);
			}
			SourceSystemIdPathVariable sourceSystemIdPathVariable = handlerMethod.getMethodAnnotation(SourceSystemIdPathVariable.class);
			if(sourceSystemIdPathVariable != null) {
				identifierPathVariableNames.addSourceSystemIdPathVariable(sourceSystemIdPathVariable);
			}
			UniqueIdPathVariable uniqueIdPathVariable = handlerMethod.getMethodAnnotation(UniqueIdPathVariable.class);
			if(uniqueIdPathVariable != null) {
				identifierPathVariableNames.addUniqueIdPathVariable(uniqueIdPathVariable);
			}
		} else {
			identifierPathVariableNames.addGatewayIdPathVariables(identifierPathVariables.gateway());
			identifierPathVariableNames.addSourceSystemIdPathVariables(identifierPathVariables.sourceSystem());
			identifierPathVariableNames.addUniqueIdPathVariables(identifierPathVariables.unique());
		}

		// Stored even when no annotation was found, so readers always find an object, possibly
		// empty.
		request.setAttribute(IdentifierPathVariableNames.REQUEST_ATTRIBUTE_KEY, identifierPathVariableNames);

		// Always true, so request handling always continues.
		return true;
	}
}
