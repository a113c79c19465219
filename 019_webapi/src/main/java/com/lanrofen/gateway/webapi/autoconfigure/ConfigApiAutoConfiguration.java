/*
 * Sets up the remote configuration API client and the decryption of configuration values, using
 * the shared RestTemplateFactory and EncryptUtils.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.webapi.config.ConfigApiClient;
import com.lanrofen.gateway.webapi.config.ConfigValueDecryptor;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.RestTemplateFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnWebApplication
public class ConfigApiAutoConfiguration {
    /**
     * The empty default keeps injection from failing when the property is absent; in that case the
     * client bean below is not created at all.
     */
    @Value("${api.url.config.v2:}")
    private String configResourceUrl;

    /**
     * ConditionalOnProperty without havingValue matches when api.url.config.v2 is present and not
     * set to false.
     */
    @Bean
    @ConditionalOnProperty(value = "api.url.config.v2")
    public ConfigApiClient configApiClient(RestTemplateFactory infrastructureRestTemplateFactory, WebApiHeaderFactory webApiHeaderFactory) {
        return new ConfigApiClient(configResourceUrl, infrastructureRestTemplateFactory.createTemplate(), webApiHeaderFactory);
    }

    /**
     * Created unconditionally, unlike the client above.
     */
    @Bean
    public ConfigValueDecryptor configValueDecryptor(EncryptUtils encryptUtils) {
        return new ConfigValueDecryptor(encryptUtils);
    }
}
