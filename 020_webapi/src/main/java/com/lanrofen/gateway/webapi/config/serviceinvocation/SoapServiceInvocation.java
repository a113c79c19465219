/*
 * Adds a required user authentication strategy to the shared invocation settings for SOAP calls;
 * @Validated lets Spring reject binding when it is missing.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@SuppressWarnings("WeakerAccess")
public class SoapServiceInvocation extends BaseServiceInvocation {

    @NotNull
    private UserAuthenticationStrategy userAuthenticationStrategy;

    public UserAuthenticationStrategy getUserAuthenticationStrategy() {
        return userAuthenticationStrategy;
    }

    public void setUserAuthenticationStrategy(UserAuthenticationStrategy userAuthenticationStrategy) {
        this.userAuthenticationStrategy = userAuthenticationStrategy;
    }
}
