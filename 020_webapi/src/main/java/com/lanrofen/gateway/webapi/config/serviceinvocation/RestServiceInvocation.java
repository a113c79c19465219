/*
 * Adds REST-only choices to the shared invocation settings: optional mutual and OAuth2
 * authentication blocks, a user authentication strategy, and the ResponseErrorHandler class for
 * error responses. Only the handler class is required.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.client.ResponseErrorHandler;

@Validated
@SuppressWarnings({"rawtypes", "WeakerAccess"})
public class RestServiceInvocation extends BaseServiceInvocation {

    // No @NotNull and no default, so it stays null unless configured; @Valid checks its fields
    // only when it is present.
    @Valid
    @NestedConfigurationProperty
    private MutualAuthentication mutualAuthentication;

    // Optional in the same way: null unless configured, validated only when present.
    @Valid
    @NestedConfigurationProperty
    private Oauth2Authentication oauth2Authentication;

    // Optional here, unlike in SoapServiceInvocation, where it is required.
    @Valid
    @NestedConfigurationProperty
    private UserAuthenticationStrategy userAuthenticationStrategy;

    // Bound from a class name in configuration, and it must name a ResponseErrorHandler
    // implementation; it is required, with no default.
    @NotNull
    private Class<? extends ResponseErrorHandler> responseErrorHandlerClass;

    public MutualAuthentication getMutualAuthentication() {
        return mutualAuthentication;
    }

    public void setMutualAuthentication(MutualAuthentication mutualAuthentication) {
        this.mutualAuthentication = mutualAuthentication;
    }

    public Oauth2Authentication getOauth2Authentication() {
        return oauth2Authentication;
    }

    public void setOauth2Authentication(Oauth2Authentication oauth2Authentication) {
        this.oauth2Authentication = oauth2Authentication;
    }

    public Class<? extends ResponseErrorHandler> getResponseErrorHandlerClass() {
        return responseErrorHandlerClass;
    }

    public void setResponseErrorHandlerClass(Class<? extends ResponseErrorHandler> responseErrorHandlerClass) {
        this.responseErrorHandlerClass = responseErrorHandlerClass;
    }

    public UserAuthenticationStrategy getUserAuthenticationStrategy() {
        return userAuthenticationStrategy;
    }

    public void setUserAuthenticationStrategy(UserAuthenticationStrategy userAuthenticationStrategy) {
        this.userAuthenticationStrategy = userAuthenticationStrategy;
    }
}
