/*
 * Publishes a JAX-WS greeter with CXF on a free loopback port, then calls it through a proxy from
 * InvocationCxfClientProxyFactory wrapped in an AbstractSoapInvocation subclass. The service
 * answers with the Basic credentials it received, which shows the encrypted configured password
 * was decrypted before sending. A logback ListAppender on the invocation's logger records the
 * trace output during the call. The test then checks that the request and response were logged
 * with the Authorization header masked.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.webapi.config.ConfigValueDecryptor;
import com.lanrofen.gateway.webapi.config.serviceinvocation.CertificateAuthenticationStrategy;
import com.lanrofen.gateway.webapi.config.serviceinvocation.ConcurrentRequestStrategy;
import com.lanrofen.gateway.webapi.config.serviceinvocation.SoapServiceInvocation;
import com.lanrofen.gateway.webapi.config.serviceinvocation.UserAuthenticationStrategy;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * A SOAP invocation through InvocationCxfClientProxyFactory and its Hystrix command, against a
 * service the test publishes with CXF on loopback.
 */
class SoapInvocationTest {

    /** The service interface, which is the library caller's. */
    @WebService(targetNamespace = "urn:test:greeter")
    public interface Greeter {
        String greet(String name);
    }

    /** Greets in the name of the Basic credentials the call came with. */
    @WebService(endpointInterface = "com.lanrofen.gateway.webapi.serviceclient.soap.SoapInvocationTest$Greeter",
            targetNamespace = "urn:test:greeter", serviceName = "Greeter")
    public static class GreeterService implements Greeter {
        /**
         * Injected by CXF, it gives each call access to the incoming HTTP request headers.
         */
        @Resource
        private WebServiceContext context;

        @Override
        @SuppressWarnings("unchecked")
        public String greet(String name) {
            // Takes the first Authorization value from the header map; the Basic auth strategy
            // configured below is what puts it there.
            String authorization = ((Map<String, List<String>>) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS))
                    .get("Authorization").get(0);
            // Strips the "Basic " prefix and Base64-decodes the rest into the "user:password"
            // pair, so the reply ends with "from gateway:" followed by the decrypted password.
            return "Hello " + name + " from "
                    + new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8);
        }
    }

    static class GreetRequest extends AbstractServiceInvocationRequest {
        private final String name;

        GreetRequest(String name) {
            this.name = name;
        }

        @Override
        protected String librarySignature() {
            return "greeter";
        }
    }

    /**
     * Runs greet through the SOAP invocation base class, with contexts built by
     * SubclassServiceInvocationContextFactory over a SimpleServiceInvoker.
     */
    static class GreetInvocation extends AbstractSoapInvocation<Greeter, GreetRequest, String> {
        GreetInvocation(SoapServiceInvocation configuration, Greeter proxy) {
            super(configuration, proxy, new CxfClientUtils(), new SubclassServiceInvocationContextFactory(new SimpleServiceInvoker()));
        }

        @Override
        protected String getCategory() {
            // Names the Hystrix command this invocation runs as.
            return "Test.Greeter.v1.greet";
        }

        @Override
        public String internalInvoke(GreetRequest request, WebApiTransaction webApiTransaction) {
            // The proxy is prepared for this transaction before each call.
            return configureSoapClientProxyFor(webApiTransaction).greet(request.name);
        }

        @Override
        protected String createStubResponse(GreetRequest request, WebApiTransaction webApiTransaction) {
            // The assertion below expects the real greeting, not this value.
            return "Hello stub";
        }
    }

    @Test
    void aSoapInvocationCallsTheServiceWithDecryptedCredentialsAndTracesMaskedPayloads() throws Exception {
        int port;
        // Binding port 0 asks the OS for a free port; the socket is closed at once so CXF can bind
        // the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JaxWsServerFactoryBean publisher = new JaxWsServerFactoryBean();
        publisher.setServiceClass(Greeter.class);
        publisher.setServiceBean(new GreeterService());
        publisher.setAddress("http://127.0.0.1:" + port + "/greeter");
        Server server = publisher.create();
        ListAppender<ILoggingEvent> trace = new ListAppender<>();
        trace.start();
        // Trace output is captured from the logger named after GreetInvocation, raised to TRACE so
        // those events are emitted.
        Logger logger = (Logger) LoggerFactory.getLogger(GreetInvocation.class);
        logger.setLevel(Level.TRACE);
        logger.addAppender(trace);
        try {
            EncryptUtils encryptUtils = new EncryptUtils("0123456789abcdef");
            SoapServiceInvocation configuration = new SoapServiceInvocation();
            configuration.getEndpoint().setUrl("http://127.0.0.1:" + port + "/greeter");
            configuration.getEndpoint().setUsername("gateway");
            // The password is given in the prefixed, encrypted form that ConfigValueDecryptor
            // handles; the service's reply shows it received the plain value.
            configuration.getEndpoint().setPassword("{AES:'greeter'} " + encryptUtils.encrypt("s3cret"));
            configuration.setUserAuthenticationStrategy(UserAuthenticationStrategy.BASIC_AUTH);
            configuration.setCertificateAuthenticationStrategy(CertificateAuthenticationStrategy.DEFAULT);
            configuration.setConcurrentRequestStrategy(ConcurrentRequestStrategy.INDEPENDENT);
            // Together with setPayloadLoggingAllowed(true) below, this leaves payloads in the
            // trace, which the assertions rely on when they look for "Ada" and "Hello Ada".
            configuration.setPayloadSensitive(false);
            configuration.getHttpTimeouts().setConnectionMillis(2000L);
            configuration.getHttpTimeouts().setSocketMillis(10000L);
            configuration.getCircuitBreaker().setThreadPoolSize(2);
            configuration.getCircuitBreaker().setThreadPoolQueueSize(2);
            configuration.getCircuitBreaker().setThreadTimeoutMillis(10000);
            configuration.getCircuitBreaker().setRequestVolumeThreshold(20);
            configuration.getCircuitBreaker().setErrorThresholdPercentage(50);
            configuration.getCircuitBreaker().setSleepWindowMillis(5000);
            // The proxy is created from the same configuration the invocation gets, so the URL,
            // credentials and timeouts set above apply to the call.
            GreetInvocation invocation = new GreetInvocation(configuration, new InvocationCxfClientProxyFactory<>(Greeter.class,
                    new ConfigValueDecryptor(encryptUtils), new SslContextFactory(encryptUtils)).createProxy(configuration));
            invocation.setPayloadLoggingAllowed(true);
            UUID id = UUID.randomUUID();

            // invoke rather than internalInvoke, so the call goes through the Hystrix command and
            // its tracing.
            assertThat(invocation.invoke(new GreetRequest("Ada"), new WebApiTransactionContext("test", "tester", "localhost",
                    "http://127.0.0.1", new Transaction(id, id, null, "Test", null, new Date()), Map.of()))).isEqualTo("Hello Ada from gateway:s3cret");
        } finally {
            // The finally block removes the appender and stops the server even when the call or
            // the assertion fails; the captured events stay in trace.list.
            logger.detachAppender(trace);
            server.destroy();
        }
        // The encoded credentials as they travel on the wire, which must not appear in any logged
        // message.
        String basic = Base64.getEncoder().encodeToString("gateway:s3cret".getBytes(StandardCharsets.UTF_8));
        // One captured message must be the outbound request, with the URL, the masked "Basic ***"
        // header and the name "Ada". Another must be the inbound response, with status 200 and the
        // greeting.
        assertThat(trace.list).extracting(ILoggingEvent::getFormattedMessage)
                .anySatisfy(out -> assertThat(out).contains("Url=http://127.0.0.1:" + port, "Authorization=[Basic ***]", "Ada")
                        .doesNotContain(basic))
                .anySatisfy(in -> assertThat(in).contains("HttpStatus=200", "Hello Ada"));
    }
}
