package com.lanrofen.gateway.example.webapi;

import com.lanrofen.gateway.spectrumcore.account.invocation.GetAccountInvocation;
import com.lanrofen.gateway.webapi.config.AbstractConfigApiEnvironmentPostProcessor;
import com.lanrofen.gateway.webapi.config.ConfigApiNamespaceResolver;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * Names the Config API documents this application reads into its environment: the get-account
 * endpoint, invocation settings and stub response time, the account number's rules and the
 * partner key, decrypted. Registered in META-INF/spring.factories; also a component, so that the
 * start-up log it buffers is replayed once logging is set up.
 */
@Component
public class ExampleConfigApiEnvironmentPostProcessor extends AbstractConfigApiEnvironmentPostProcessor {

    static final String ACCOUNT_NUMBER = "example.account-number";
    static final String PARTNER_KEY = "example.partner-key";

    @Override
    protected Collection<String> getServiceEndpointConfigNames() {
        return List.of(GetAccountInvocation.CATEGORY + ".endpoint");
    }

    @Override
    protected Collection<String> getStubbedServiceInvocationCategories() {
        return List.of(GetAccountInvocation.CATEGORY);
    }

    @Override
    protected Collection<String> getServiceInvocationCategories() {
        return List.of(GetAccountInvocation.CATEGORY);
    }

    @Override
    protected void convertOtherConfigDocumentsToProperties(Properties properties, ConfigApiNamespaceResolver configValueRetriever) {
        addPropertiesIfJsonConfigExists(ACCOUNT_NUMBER, "", properties, configValueRetriever);
        String partnerKey = configValueRetriever.getEncryptedConfigValue(PARTNER_KEY);
        if (partnerKey != null) {
            properties.put(PARTNER_KEY, partnerKey);
        }
    }
}
