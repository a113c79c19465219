/*
 * Builds the security beans the web API relies on. These are settings bound from the security.1
 * prefix, a JWT processor that verifies incoming tokens against a single public key registered
 * under the name Router, and an optional key loaded from a keystore for signing resource-item
 * authorization evidence. It also adds a default empty authorizer registry and the HTTP firewall.
 * Key-loading failures are rethrown as ConfigurationException, so bean creation, and with it
 * startup, fails.
 */
package com.lanrofen.gateway.webapi.webmvc.autoconfigure;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebKeyRegistry;
import com.lanrofen.gateway.security.jwt.JsonWebTokenProcessor;
import com.lanrofen.gateway.security.jwt.KeystorePemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.SigningRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.security.jwt.StaticRouterPemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.VerifyingRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.webmvc.security.ResourceItemAuthorizerRegistry;
import com.lanrofen.gateway.webapi.webmvc.security.WebApiSecurityProperties;

import org.jose4j.jwk.PublicJsonWebKey;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;
import org.springframework.security.web.firewall.DefaultHttpFirewall;
import org.springframework.security.web.firewall.HttpFirewall;

@Configuration(proxyBeanMethods = false)
public class WebApiSecurityAutoConfiguration {

    @ConfigurationProperties("security.1")
    @Bean
    public WebApiSecurityProperties webApiSecurityProperties() {
        return new WebApiSecurityProperties();
    }

    @Bean
    public JsonWebTokenProcessor jsonWebTokenProcessor(WebApiSecurityProperties webApiSecurityProperties) {
        try {
            // The verification key comes from the configured value through a static retriever and
            // is registered under Router; the configured JWT claims are handed to the processor
            // alongside the registry.
            JsonWebKeyRegistry verifyingJsonWebKeyRegistry = VerifyingRsaJsonWebKeyRegistry.builder()
                    .withRsaKeyTool(new RsaKeyTool())
                    .withPublicKeyRetriever(new StaticRouterPemEncodedKeyRetriever(webApiSecurityProperties.getVerificationJsonWebKey()))
                    .register("Router")
                    .build();
            return new JsonWebTokenProcessor(verifyingJsonWebKeyRegistry, webApiSecurityProperties.getJwtClaims());
        } catch (JsonWebKeyException e) {
            throw new ConfigurationException("Unable to load JWK for verifying HTTP requests signed by Router", e);
        }
    }

    /**
     * Created only when both keystore location and password are set; otherwise no bean exists and
     * the security configuration's optional injection stays null.
     */
    @Bean
    @ConditionalOnProperty({"security.1.ria-evidence-keystore.location", "security.1.ria-evidence-keystore.password"})
    public PublicJsonWebKey riaEvidenceSigningKey(WebApiSecurityProperties webApiSecurityProperties, ResourceLoader resourceLoader) {
        RsaKeyTool rsaKeyTool = new RsaKeyTool();
        KeystoreLoader keystoreLoader = new KeystoreLoader(webApiSecurityProperties.getRiaEvidenceKeystore(), resourceLoader);
        try {
            // The key pair is read from the keystore through the resource loader, registered as
            // ria-evidence and then fetched back by the same name, so both strings must match.
            JsonWebKeyRegistry signingRsaJsonWebKeyRegistry = SigningRsaJsonWebKeyRegistry.builder()
                    .withRsaKeyTool(rsaKeyTool)
                    .withKeyPairRetriever(new KeystorePemEncodedKeyRetriever(rsaKeyTool, keystoreLoader))
                    .register("ria-evidence").build();
            return signingRsaJsonWebKeyRegistry.getKeyFor("ria-evidence");
        } catch (JsonWebKeyException e) {
            throw new ConfigurationException("Unable to load JWK for signing Resource Item Authorization Evidence", e);
        }
    }

    /**
     * Backs off when the application defines its own registry; the default one is built with
     * nothing registered.
     */
    @Bean
    @ConditionalOnMissingBean
    public ResourceItemAuthorizerRegistry resourceItemAuthorizerRegistry() {
        return ResourceItemAuthorizerRegistry.builder().build();
    }

    /**
     * Registering an HttpFirewall bean makes Spring Security use it in place of its default
     * StrictHttpFirewall.
     */
    @Bean
    public HttpFirewall defaultHttpFirewall() {
        return new DefaultHttpFirewall();
    }
}
