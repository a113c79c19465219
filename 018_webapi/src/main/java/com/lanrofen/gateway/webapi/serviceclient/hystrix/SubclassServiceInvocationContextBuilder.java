/*
 * Collects the settings for one remote service call through chained with-methods, and build()
 * turns them into a SubclassServiceInvocationContext. build() opens a child transaction under the
 * parent for the category and attaches the logger. It then chooses the invoker and
 * concurrent-request handling from the configured strategy, may replace the real call with a stub,
 * and finally creates the Hystrix command from the circuit-breaker settings. The with-methods may
 * be called in any order, but configuration is dereferenced inside build(), so withConfiguration
 * must be called before build().
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.HystrixConfig;
import com.lanrofen.gateway.webapi.config.serviceinvocation.BaseServiceInvocation;
import com.lanrofen.gateway.webapi.config.serviceinvocation.CircuitBreaker;
import com.lanrofen.gateway.webapi.config.serviceinvocation.ConcurrentRequestStrategy;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ConcurrentRequestContext;
import com.lanrofen.gateway.webapi.serviceclient.InvokableService;
import com.lanrofen.gateway.webapi.serviceclient.NullMapLocker;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.logging.SubclassServiceInvocationLogger;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class SubclassServiceInvocationContextBuilder<I extends AbstractServiceInvocationRequest, O extends Serializable> {

    /**
     * The shared invoker is used only for the COLLAPSE and CACHE strategies; every other case gets
     * a new SimpleServiceInvoker.
     */
    private SubclassServiceInvoker invoker;
    private BaseServiceInvocation configuration;
    private String category;
    /**
     * Captured by the invocation lambdas, so the request object given here is the one the service
     * call later receives.
     */
    private I request;
    private WebApiTransaction parentWebApiTransaction;
    /**
     * Remains null unless withLoggers is called, and is passed to the context as it is.
     */
    private SubclassServiceInvocationLogger<I, O> serviceInvocationLogger;
    private InvokableService<I, O> invokableService;

    public SubclassServiceInvocationContextBuilder(SubclassServiceInvoker invoker) {
        this.invoker = invoker;
    }

    public SubclassServiceInvocationContextBuilder<I, O> withConfiguration(BaseServiceInvocation configuration) {
        this.configuration = configuration;
        return this;
    }

    public SubclassServiceInvocationContextBuilder<I, O> withCategory(String category) {
        this.category = category;
        return this;
    }

    public SubclassServiceInvocationContextBuilder<I, O> withRequest(I request) {
        this.request = request;
        return this;
    }

    public SubclassServiceInvocationContextBuilder<I, O> withParentWebApiTransaction(WebApiTransaction webApiTransaction) {
        this.parentWebApiTransaction = webApiTransaction;
        return this;
    }

    /**
     * Either CIM logger may be null; SubclassServiceInvocationLogger then leaves out that side's
     * values and logs only the text.
     */
    public SubclassServiceInvocationContextBuilder<I, O> withLoggers(Logger logger, CimLogger<I> requestCimLogger, CimLogger<O> responseCimLogger) {
        this.serviceInvocationLogger = new SubclassServiceInvocationLogger<I, O>(logger, requestCimLogger, responseCimLogger);
        return this;
    }

    public SubclassServiceInvocationContextBuilder<I, O> withInvokableService(InvokableService<I, O> invokableService) {
        this.invokableService = invokableService;
        return this;
    }

    /**
     * The order matters. The child transaction must exist before selectRealOrStubServiceInvocation
     * reads the context's transaction. The stub choice must come after configureServiceInvoker,
     * because it replaces the invoker chosen there; in the reverse order, the strategy would
     * overwrite the stub's SimpleServiceInvoker.
     */
    public ServiceInvocationContext<O> build() {
        SubclassServiceInvocationContext<I, O> context = new SubclassServiceInvocationContext<>(this.parentWebApiTransaction);
        context.createChildWebApiTransaction(this.category);
        context.setServiceInvocationLogger(serviceInvocationLogger);
        configureServiceInvoker(context);
        selectRealOrStubServiceInvocation(context);
        context.createHystrixCommand(createHystrixCommandSetter(configuration.getCircuitBreaker()));
        return context;
    }

    /**
     * Every branch sets a ConcurrentRequestContext, so the context always has one. Only COLLAPSE
     * and CACHE copy the cache time-to-live values. They differ only in the map locker.
     */
    private void configureServiceInvoker(SubclassServiceInvocationContext<I, O> context) {
        ConcurrentRequestContext<I> concurrentRequestContext = new ConcurrentRequestContext<>(category, request);
        // The constant is on the left side, so a null strategy gives false here and in the CACHE
        // test, and falls through to the plain invoker.
        if (ConcurrentRequestStrategy.COLLAPSE.equals(configuration.getConcurrentRequestStrategy())) {
            context.setServiceInvoker(invoker);
            concurrentRequestContext.setErrorTimeToLive(configuration.getConcurrentRequestErrorCacheTtl());
            concurrentRequestContext.setSuccessTimeToLive(configuration.getConcurrentRequestSuccessCacheTtl());
            // The lock leaser gets the same thread timeout that createHystrixCommandSetter sets as
            // the Hystrix execution timeout.
            Integer hystrixTimeoutMillis = configuration.getCircuitBreaker().getThreadTimeoutMillis();
            concurrentRequestContext.setMapLocker(new HystrixTimeoutBasedLockLeaser(hystrixTimeoutMillis));
            context.setConcurrentRequestContext(concurrentRequestContext);
        }
        else if (ConcurrentRequestStrategy.CACHE.equals(configuration.getConcurrentRequestStrategy())) {
            context.setServiceInvoker(invoker);
            concurrentRequestContext.setErrorTimeToLive(configuration.getConcurrentRequestErrorCacheTtl());
            concurrentRequestContext.setSuccessTimeToLive(configuration.getConcurrentRequestSuccessCacheTtl());
            concurrentRequestContext.setMapLocker(new NullMapLocker());
            context.setConcurrentRequestContext(concurrentRequestContext);
        }
        else {
            // Without a collapse or cache strategy, no time-to-live is set; the context still
            // carries a NullMapLocker.
            context.setServiceInvoker(new SimpleServiceInvoker());
            concurrentRequestContext.setMapLocker(new NullMapLocker());
            context.setConcurrentRequestContext(concurrentRequestContext);
        }
    }

    private void selectRealOrStubServiceInvocation(SubclassServiceInvocationContext<I, O> context) {
        WebApiTransaction webApiTransaction = context.getWebApiTransaction();
        // A non-null stub response time for this category is what selects the stub path.
        if (webApiTransaction.getStubResponseTimeInMillis(category) != null) {
            // A stub answer is neither collapsed with real calls nor kept in their cache.
            context.setServiceInvoker(new SimpleServiceInvoker());
            // The lambdas only capture request and transaction; nothing runs until the context
            // invokes the service invocation.
            context.setServiceInvocation(() -> invokableService.internalStub(request, webApiTransaction));
        }
        else {
            context.setServiceInvocation(() -> invokableService.internalInvoke(request, webApiTransaction));
        }
    }

    private HystrixCommand.Setter createHystrixCommandSetter(CircuitBreaker circuitBreaker) {
        HystrixConfig hystrixConfig = new HystrixConfig(category);
        // A blank or null command name falls back to the category. For example, a name of "  "
        // with category "accounts" gives the key "accounts". The HystrixConfig above is still
        // built from the category, not from this key.
        String commandKey = StringUtils.defaultIfBlank(circuitBreaker.getCommandName(), category);
        HystrixConfig.LocalHystrixCommandProperties commandProperties = hystrixConfig.getHystrixCommandProperties();
        commandProperties.setExecutionTimeoutInMilliseconds(circuitBreaker.getThreadTimeoutMillis());
        commandProperties.setCircuitBreakerRequestVolumeThreshold(circuitBreaker.getRequestVolumeThreshold());
        commandProperties.setCircuitBreakerErrorThresholdPercentage(circuitBreaker.getErrorThresholdPercentage());
        commandProperties.setCircuitBreakerSleepWindowInMilliseconds(circuitBreaker.getSleepWindowMillis());
        // FORCE_OPEN short-circuits every call, and FORCE_CLOSED ignores failures. Any other
        // behavior clears both flags, so the breaker opens only from the volume and
        // error-percentage thresholds set above.
        switch (circuitBreaker.getBehavior()) {
        case FORCE_CLOSED:
            commandProperties.setCircuitBreakerForceClosed(true);
            commandProperties.setCircuitBreakerForceOpen(false);
            break;
        case FORCE_OPEN:
            commandProperties.setCircuitBreakerForceClosed(false);
            commandProperties.setCircuitBreakerForceOpen(true);
            break;
        default:
            commandProperties.setCircuitBreakerForceClosed(false);
            commandProperties.setCircuitBreakerForceOpen(false);
            break;
        }
        HystrixConfig.LocalHystrixThreadPoolProperties threadPoolProperties = hystrixConfig.getHystrixThreadPoolProperties();
        threadPoolProperties.setCoreSize(circuitBreaker.getThreadPoolSize());
        threadPoolProperties.setQueueSizeRejectionThreshold(circuitBreaker.getThreadPoolQueueSize());
        // The same key serves as group and command key. With no thread pool key given, Hystrix
        // uses the group key for the pool, so commands that share a name also share the pool sized
        // below.
        return HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(commandKey))
            .andCommandKey(HystrixCommandKey.Factory.asKey(commandKey))
            .andCommandPropertiesDefaults(commandProperties.setter())
            .andThreadPoolPropertiesDefaults(threadPoolProperties.setter());
    }

}
