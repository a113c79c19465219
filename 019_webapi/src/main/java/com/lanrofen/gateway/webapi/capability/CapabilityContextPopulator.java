/*
 * Spring controller advice, applied only to controllers annotated with CapabilityApiController,
 * that supplies a CapabilityContext model attribute before each of their handler methods runs. It
 * first builds a WebApiTransactionContext from the headers, HTTP method and servlet request. It
 * then passes that context, with the path, matrix and query-string maps, to
 * CapabilityContextFactory.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.webapi.identifier.IdentifierPathVariableNames;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.MatrixVariable;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice(annotations=CapabilityApiController.class)
public class CapabilityContextPopulator {

    private WebApiTransactionContextFactory webApiTransactionContextFactory;
    private CapabilityContextFactory capabilityContextFactory;

    
    public CapabilityContextPopulator(WebApiTransactionContextFactory webApiTransactionContextFactory, CapabilityContextFactory capabilityContextFactory) {
        this.webApiTransactionContextFactory = webApiTransactionContextFactory;
        this.capabilityContextFactory = capabilityContextFactory;
    }
    
    
    @ModelAttribute
    public CapabilityContext addCapabilityContextToRequestHandlers(
            @RequestHeader HttpHeaders allHttpHeaders,
            HttpMethod httpMethod,
            HttpServletRequest request,
            @PathVariable Map<String, String> pathVariables,
            @MatrixVariable Map<String, String> matrixVariables,
            @RequestParam Map<String, String> queryStringParameters,
            @RequestAttribute("com.lanrofen.gateway.webapi.identifier.Identifiers") IdentifierPathVariableNames identifierPathVariableNames) {
        

        // Built first because the capability context factory takes it as its WebApiTransaction
        // argument.
        WebApiTransactionContext webApiTransactionContext = webApiTransactionContextFactory.create(allHttpHeaders, httpMethod, request);
        return capabilityContextFactory.create(webApiTransactionContext, request, pathVariables, matrixVariables, identifierPathVariableNames, queryStringParameters);
    }

    
}
