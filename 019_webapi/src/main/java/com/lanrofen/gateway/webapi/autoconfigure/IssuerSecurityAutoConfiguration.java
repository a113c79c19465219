/*
 * Sets up the signing side of web API security for web applications that have Jackson on the
 * classpath. A keystore loader bound from keystore.* properties feeds a signing key registry
 * scoped to the API name. That registry backs the JSON web token factory. The token factory, the
 * application info and the ObjectMapper then produce the web API header factory.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebKeyRegistry;
import com.lanrofen.gateway.security.jwt.JsonWebTokenFactory;
import com.lanrofen.gateway.security.jwt.KeystoreLoader;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.security.SecurityComponentFactory;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(ObjectMapper.class)
@ConditionalOnWebApplication
public class IssuerSecurityAutoConfiguration
{
    /**
     * A single instance is used to build both the signing registry and the header factory.
     */
    private SecurityComponentFactory securityComponentFactory = new SecurityComponentFactory();

    /**
     * All four keystore properties must be set for the loader to exist. The signing registry below
     * needs a KeystoreLoader bean, so without this one it has nothing to inject.
     */
    @ConfigurationProperties("keystore")
    @RefreshScope
    @Bean
    @ConditionalOnProperty(
            {"keystore.type",
             "keystore.path",
             "keystore.filename",
             "keystore.password"})
    public KeystoreLoader keystoreLoader
      (EncryptUtils encryptUtils)
    {
        return new KeystoreLoader(encryptUtils);
    }

    /**
     * Given an explicit name so the token factory can pick it by qualifier even when other
     * JsonWebKeyRegistry beans exist. The keys are tied to the API name taken from the application
     * info.
     */
    @Bean(name = "signingJsonWebKeyRegistry")
    public JsonWebKeyRegistry signingJsonWebKeyRegistry
      (KeystoreLoader keystoreLoader,
       WebApiApplicationInfo webApiApplicationInfo)
      throws JsonWebKeyException
    {
        return securityComponentFactory
           .createSigningJsonWebKeyRegistry(keystoreLoader, webApiApplicationInfo.getApi().getName());
    }
    
    /**
     * Backs off when the application defines its own token factory; the header factory below then
     * receives that one instead.
     */
    @Bean
    @ConditionalOnMissingBean(JsonWebTokenFactory.class)
    public JsonWebTokenFactory jsonWebTokenFactory
      (@Qualifier("signingJsonWebKeyRegistry") JsonWebKeyRegistry jsonWebKeyRegistry)
    {
        return new JsonWebTokenFactory(jsonWebKeyRegistry);
    }
    
    /**
     * A JsonWebKeyException while creating the header factory propagates and fails context
     * startup.
     */
    @Bean
    @ConditionalOnMissingBean(WebApiHeaderFactory.class)
    public WebApiHeaderFactory webApiHeaderFactory
      (WebApiApplicationInfo webApiApplicationInfo,
       JsonWebTokenFactory jsonWebTokenFactory,
       ObjectMapper objectMapper)
      throws JsonWebKeyException
    {
        return securityComponentFactory
           .createWebApiHeaderFactory(webApiApplicationInfo, jsonWebTokenFactory, objectMapper);
    }
}
