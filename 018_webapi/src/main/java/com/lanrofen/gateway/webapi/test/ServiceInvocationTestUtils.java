/*
 * Builds AnnotatedServiceInvocationContext instances for tests without a real remote client. Both
 * factories create a child transaction for the category and wire in a ServiceInvocationClient
 * whose target is MockClient.invokeService, plus a SimpleServiceInvoker and a payload logger.
 * createMockContext also installs the caller's Supplier and a Hystrix command. createRealContext
 * leaves out both, and execute adds the command just before reading the result, unwrapping
 * HystrixBadRequestException so that tests see the wrapped error.
 */
package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.AnnotatedServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.AnnotatedServiceInvocationContext;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.ServiceInvocationContext;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLogger;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.exception.HystrixBadRequestException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceInvocationTestUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceInvocationTestUtils.class);
    
    private ServiceInvocationTestUtils() {}
    
    /**
     * The collaborators and the supplier are set before createHystrixCommand, and the same
     * category names both the child transaction and the command's keys.
     */
    public static <T extends Serializable> ServiceInvocationContext<T> createMockContext(WebApiTransaction webApiTransaction, String category, Supplier<T> serviceInvocation) {
        TestServiceInvocationContext<T> serviceInvocationContext = new TestServiceInvocationContext<T>(webApiTransaction);
        serviceInvocationContext.createChildWebApiTransaction(category);
        serviceInvocationContext.setInvocationClientAndCollaborators(createMockServiceInvocationClient(category), 
                                                                     new SimpleServiceInvoker(), 
                                                                     new AnnotatedServiceInvocationLogger(new CimLoggerFactory()));
        serviceInvocationContext.setServiceInvocation(serviceInvocation);
        serviceInvocationContext.createHystrixCommand(category);
        return serviceInvocationContext;
    }

    /**
     * Returns a context with no Hystrix command; pass it to execute, which builds one from the
     * transaction's category before fetching the result.
     */
    public static <R extends Serializable> ServiceInvocationContext<R> createRealContext(WebApiTransaction webApiTransaction, String category) {
        TestServiceInvocationContext<R> serviceContext = new TestServiceInvocationContext<R>(webApiTransaction);

        serviceContext.createChildWebApiTransaction(category);
        serviceContext.setInvocationClientAndCollaborators(
            createMockServiceInvocationClient(category), new SimpleServiceInvoker(),
            new AnnotatedServiceInvocationLogger(new CimLoggerFactory()));
        
        // setServiceInvocation is not called here
        
        return serviceContext;
    }
    

    public static <R extends Serializable> ServiceInvocationResult<R> execute(ServiceInvocationContext<R> serviceInvocationContext) throws Throwable {
        // The category is read from the context's transaction, and the cast on the next line
        // accepts only contexts from this class's factories, so any other implementation fails
        // with ClassCastException. A new Hystrix command is built on every call, replacing one
        // made by createMockContext.
        String category = serviceInvocationContext.getWebApiTransaction().getTransaction().getCategory();
        ((TestServiceInvocationContext) serviceInvocationContext).createHystrixCommand(category);
        try {
            return serviceInvocationContext.getResult();
        } catch (HystrixBadRequestException e) {
            LOGGER.warn("Service invocation fallout: {}", e.getMessage());
            // Rethrows the cause Hystrix wrapped, so a test can assert on that exception rather
            // than on the HystrixBadRequestException.
            throw e.getCause();
        }
    }
    
    private static <T extends Serializable> ServiceInvocationClient createMockServiceInvocationClient(String category) {
        try {
            // Looks up invokeService by its exact parameter types; changing MockClient's signature
            // makes the lookup throw NoSuchMethodException, which is rethrown unchecked.
            Method method = MockClient.class.getDeclaredMethod("invokeService", MockServiceInvocationRequest.class, ServiceInvocationContext.class);
            // The client pairs the MockClient target and method with a mock request, the mock's
            // logger and the category; the remaining flag and number arguments are the same for
            // every context these helpers build.
            return new ServiceInvocationClient(new MockClient(), 
                                               method, 
                                               new MockServiceInvocationRequest(), 
                                               MockClient.LOGGER, 
                                               category, 
                                               false, 
                                               true, 
                                               10L, 
                                               10L);            
          } catch (NoSuchMethodException | SecurityException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Re-declares the parent's setup steps as public so the static helpers above can call them,
     * and adds a createHystrixCommand overload that takes only a category.
     */
    private static class TestServiceInvocationContext<R extends Serializable> extends AnnotatedServiceInvocationContext<R> {
        public TestServiceInvocationContext(WebApiTransaction webApiTransaction) {
            super(webApiTransaction);
        }
        
        @Override
        public void createChildWebApiTransaction(String category) {
            super.createChildWebApiTransaction(category);
        }
        
        @Override
        public void setInvocationClientAndCollaborators(ServiceInvocationClient serviceInvocationClient, 
                                                        AnnotatedServiceInvoker serviceInvoker, 
                                                        AnnotatedServiceInvocationLogger payloadLoggingServiceInvocationLogger) {
            super.setInvocationClientAndCollaborators(serviceInvocationClient, serviceInvoker, payloadLoggingServiceInvocationLogger);
        }
        
        public void createHystrixCommand(String category) {
            // Both the group key and the command key are set to the category string.
            HystrixCommand.Setter hystrixCommandSetter = HystrixCommand.Setter
                    .withGroupKey(HystrixCommandGroupKey.Factory.asKey(category))
                    .andCommandKey(HystrixCommandKey.Factory.asKey(category));
            super.createHystrixCommand(hystrixCommandSetter);
        }
    }
    
    private static class MockClient<T extends Serializable> {
        static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MockClient.class);
        
        /**
         * Returns the context it was given unchanged, so calls routed here do no remote work.
         */
        public ServiceInvocationContext<T> invokeService(MockServiceInvocationRequest serviceInvocationRequest,
                                                         ServiceInvocationContext<T> serviceInvocationContext) {
            return serviceInvocationContext;
        }
    }

    private static class MockServiceInvocationRequest extends AbstractServiceInvocationRequest {
        
        @Override
        protected String librarySignature() {
            // Fixed signature reported for the mock request.
            return "gateway-webapi-serviceclient";
        }
    }    
}
