package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.function.ResilientFunctionFactory;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import rx.Observable;

/**
 * Provides the infrastructure to establish an association between an executable task and a  resilience strategy
 * in the form of a Hystrix circuit breaker.
 *
 * @param <I> The task target's input type
 * @param <O> The task target's output type
 */
@Deprecated
public class HystrixResiliencyAdapter<I, O> implements ResiliencyAdapter<I, O> {

    private CircuitBreakerProperties properties;
    private ResilientFunctionFactory<I, O> fallbackFactory;

    public HystrixResiliencyAdapter(CircuitBreakerProperties properties) {
        this(properties, null);
    }
    
    public HystrixResiliencyAdapter(CircuitBreakerProperties properties, ResilientFunctionFactory<I, O> fallbackFactory) {
        this.properties = properties;
        this.fallbackFactory = fallbackFactory;
    }

    /**
     * Creates a synchronous resilient function by binding the specified circuit breaker properties to the provided
     * target, and with the transaction and fallback functions for the corresponding Hystrix circuit breaker dynamically
     * configured as well.
     * 
     * @param target   the underlying target which the returned function will encapsulate
     * @param webApiTransaction   the context for Web API transaction
     * 
     * @return a synchronous resilient function by binding properties to the provided target
     */
    @Override
    public Function<I, Result<O>> adapt(Function<I, O> target, WebApiTransaction webApiTransaction) {
        // A new command is built on every call because a HystrixCommand instance can be executed
        // only once. execute() blocks until a result, a fallback result, or an exception.
        return request -> {   
            HystrixCommand<Result<O>> command = createCommand(target, request, webApiTransaction);                
            return command.execute();
        };
    }
    
    /**
     * Creates an asynchronous resilient function by binding the specified circuit breaker properties to the provided
     * target, and with the transaction and fallback functions for the corresponding Hystrix circuit breaker dynamically
     * configured as well.
     * 
     * @param target   the underlying target which the returned function will encapsulate
     * @param webApiTransaction   the context for Web API transaction
     * 
     * @return an asynchronous resilient function by binding properties to the provided target
     */
    @Override
    public Function<I, CompletableFuture<Result<O>>> adaptAsync(Function<I, O> target, WebApiTransaction webApiTransaction) {
        // toObservable() does not start the command until it is subscribed, and fromObservable
        // subscribes immediately.
        return request -> {
            HystrixCommand<Result<O>> command = createCommand(target, request, webApiTransaction);
            return fromObservable(command.toObservable());
        };
    }

    /**
     * Creates the Hystrix circuit breaker that will be used by this resilient function adapter.
     * 
     * @param target   the underlying target which the returned function will encapsulate
     * @param request   the target's input
     * @param webApiTransaction   the context for Web API transaction
     * 
     * @return the Hystrix circuit breaker that will be used by this resilient function adapter
     */
    private HystrixCommand<Result<O>> createCommand(Function<I, O> target, I request, WebApiTransaction webApiTransaction) {  
        
        // The command name serves as both group key and command key, so each breaker gets its own
        // thread pool keyed by that name. Hystrix caches properties per key, so these defaults
        // apply only the first time a key is used, until Hystrix is reset.
        HystrixCommand.Setter setter = HystrixCommand.Setter
            .withGroupKey(HystrixCommandGroupKey.Factory.asKey(properties.getCommandName()))
            .andCommandKey(HystrixCommandKey.Factory.asKey(properties.getCommandName()))
            .andCommandPropertiesDefaults(properties.createCommandPropertiesSetter())
            .andThreadPoolPropertiesDefaults(properties.createThreadPoolPropertiesSetter());
        
        // The fallback is created per command so that it is bound to this transaction. It is null
        // when no factory was given.
        Function<I, Result<O>> fallback = createFallbackFunctionIfFactoryProvided(webApiTransaction);
        
        return new GuaranteedResultHystrixCommand<>(setter, target, fallback, request, webApiTransaction);
    }

    private  Function<I, Result<O>> createFallbackFunctionIfFactoryProvided(WebApiTransaction webApiTransaction) {
         return  fallbackFactory == null ? null : fallbackFactory.create(webApiTransaction);
    }
    
    /**
     * Convert RxJava Observable to CompletableFuture.
     * 
     * @param observable the observable to be converted.
     * @return the CompletableFuture.
     */
    private CompletableFuture<Result<O>> fromObservable(Observable<Result<O>> observable) {
        CompletableFuture<Result<O>> future = new CompletableFuture<>();
        // toSingle() fails if zero or more than one item is emitted, and that error completes the
        // future exceptionally. Because run() wraps results, this path is reached mainly when a
        // fallback fails.
        observable.toSingle().doOnError(future::completeExceptionally).subscribe(future::complete);
        return future;
    }
}
