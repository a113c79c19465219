package com.lanrofen.gateway.example.webapi;

import com.lanrofen.gateway.spectrumcore.account.invocation.GetAccountInvocationConfiguration;
import com.lanrofen.gateway.webapi.autoconfigure.EnableGatewayApiImplementation;
import com.lanrofen.gateway.webapi.autoconfigure.EnableGatewayCaching;
import com.lanrofen.gateway.webapi.autoconfigure.EnableGatewayCapability;
import com.lanrofen.gateway.webapi.autoconfigure.EnableGatewayIdentifiers;
import com.lanrofen.gateway.webapi.autoconfigure.EnableGatewayMonitoring;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * The old generation's example application: one capability route, {@link AccountController},
 * answering an account from the back end through the library, its settings read from the Config
 * API. Its settings point at the stand-ins.
 * <p>
 * Monitoring comes after the API implementation, whose logging configuration defines the logger
 * factory the monitoring advice needs. The get-account invocation's configuration is imported,
 * not scanned, so it binds its category's settings.
 */
@SpringBootApplication
@EnableGatewayApiImplementation
@EnableGatewayCapability
@EnableGatewayIdentifiers
@EnableGatewayCaching
@EnableGatewayMonitoring
@Import(GetAccountInvocationConfiguration.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
