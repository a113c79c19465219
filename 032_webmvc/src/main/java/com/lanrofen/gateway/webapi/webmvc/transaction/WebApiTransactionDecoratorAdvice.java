package com.lanrofen.gateway.webapi.webmvc.transaction;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.transaction.LogMessageBuilder;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.decorator.ErrorPropagatingTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.reporter.CompositeTransactionReporter;
import com.lanrofen.gateway.webapi.core.transaction.reporter.LoggingTransactionReporter;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.webmvc.exception.WebApiException;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Wraps each advised RestController handler call in its own child transaction. The transaction is
 * stored on the request before the handler runs.
 */
@Aspect
public class WebApiTransactionDecoratorAdvice {

   static final String CATEGORY_PREFIX = "api";
   /**
    * Readers of the request attribute must use this same key, the fully qualified
    * WebApiTransaction class name.
    */
   static final String TRANSACTION_REQUEST_ATTRIBUTE_KEY = WebApiTransaction.class.getName();
   /**
    * Same value as WebApiEndpointPropertyReporterFactory.WEBAPI_URL_KEY.
    */
   static final String WEBAPI_URL_DATA_KEY = "WebApiUrl";

   private final String springApplicationName;
   private final WebApiTransactionParser transactionParser;
   private final WebApiEndpointPropertyReporterFactory propertyReporterFactory;
   private final Optional<TransactionReporter> controllerIndependentReporter;

   /**
    * Constructs an AOP Advice that decorates
    * {@link org.springframework.web.bind.annotation.RestController RestController}
    * handler methods (i.e. methods annotated using one of the Spring RequestMapping variants) with a transaction
    * for the sake of reporting (a.k.a. logging) response time and monitoring for failures.
    * <p>
    * For each request handler method being decorated, an
    * {@link ErrorPropagatingTransactionDecorator} is created. That decorator leverages
    * {@link WebApiEndpointPropertyReporterFactory} to report the {@link RequestMapping} handler
    * method arguments and the returned value. In some cases, the
    * {@link WebApiEndpointPropertyReporterFactory} provides reporters that handle lists or entity
    * response types more efficiently. In all cases, the reporters implement reasonable default logic
    * to accommodate the range of handler method signatures.
    * <p>
    * For each request handler method being decorated, the transaction created for the handler method receives
    * unique timing statistics as a child/sub-transaction of the HTTP request handler transaction. This makes it
    * easy to see the contributions that each handler method makes toward the total response time when
    * multiple handler methods participate in responding to the the HTTP request.
    * <p>
    * The {@link WebApiTransaction} for each request handler method is stored in a request attribute (see
    * {@link HttpServletRequest#getAttribute(String)}, {@link HttpServletRequest#setAttribute(String, Object)}.)
    * This allows the transaction to be retrieved by interested parties, such as {@link RequestMapping} handler
    * methods that may need to produce HATEOAS links that adhere to the API URL schema, or the
    * {@link Transaction} header if indeed that is what the caller expects to receive.
    * <p>
    * In some instances, there may be a an interested party that wants to register a {@link TransactionReporter}
    * for the sake of reporting the {@link RequestMapping} handler execution metrics to the monitoring
    * service. Whenever a {@link TransactionReporter} is provided via the {@code controllerIndependentReporter}
    * constructor parameter, it is invoked together with the default {@link LoggingTransactionReporter} that logs
    * the {@link RequestMapping} handler execution metrics.
    *
    * @param springApplicationName Used for the reporting category name for the handler method transaction.
    * @param transactionParser The contents of the request's {@code X-Charter-Transaction-ID} header is used to
    *        establish the parent transaction for the handler method transaction.
    * @param propertyReporterFactory {@link WebApiEndpointPropertyReporterFactory} used to report {@link RequestMapping}
    *        handler method arguments and the method's return value.
    * @param controllerIndependentReporter An optional {@link TransactionReporter} to be invoked upon
    *        completion of the {@link RequestMapping} handler method's execution.
    */
   public WebApiTransactionDecoratorAdvice(String springApplicationName,
            WebApiTransactionParser transactionParser,
            WebApiEndpointPropertyReporterFactory propertyReporterFactory,
            Optional<TransactionReporter> controllerIndependentReporter) {
      this.springApplicationName = springApplicationName;
      this.transactionParser = transactionParser;
      this.propertyReporterFactory = propertyReporterFactory;
      this.controllerIndependentReporter = controllerIndependentReporter;
   }

   /**
    * Matches every method of a RestController class. The args binding on the advice then narrows
    * this further.
    */
   @Pointcut("within(@org.springframework.web.bind.annotation.RestController *)")
   public void webApiController() {
      // Pointcut definition for any RestController request handler method.
   }

   @SuppressWarnings("unchecked")
   @Around("webApiController() && args(..,request)")
   public Object decorateWithTransaction(ProceedingJoinPoint joinPoint, HttpServletRequest request) throws Throwable {
      final MethodSignature signature = (MethodSignature) joinPoint.getStaticPart().getSignature();
      final Method method = signature.getMethod();
      // The logger is named for the controller class, so that controller's logger settings control
      // both the INFO reporting and the debug header dump.
      final var logger = LoggerFactory.getLogger(joinPoint.getTarget().getClass());
      // The parent transaction comes from the request headers. Reporters are created fresh for
      // each call from the handler method's annotations.
      final var transactionDecorator = new ErrorPropagatingTransactionDecorator<Object[], Object>(
         transactionParser.parseRequestHeaders(request),
         childCategoryName(method),
         createTransactionReporter(logger),
         propertyReporterFactory.createRequestPropertyReporter(method),
         propertyReporterFactory.createResponsePropertyReporter(method));

      final WebApiTransaction webApiTransaction = transactionDecorator.getWebApiTransaction();
      // Set before the handler is invoked, so the handler can read the transaction and its
      // WebApiUrl from the request.
      addWebApiTransactionToRequestAttribute(request, webApiTransaction);
      logAllHeadersForDebugging(logger, webApiTransaction);

      // The same argument array goes to the request reporter and then to proceed.
      return transactionDecorator
         .decorate(invokeAdvisedMethod(joinPoint, logger, webApiTransaction), webApiTransaction)
         .apply(joinPoint.getArgs());
   }

   private String childCategoryName(Method method) {
      // For example, application "orders" and method "getOrder" give "api.orders.getOrder".
      return CATEGORY_PREFIX + "." + springApplicationName + "." + method.getName();
   }

   private TransactionReporter createTransactionReporter(Logger logger) {
      final var loggingReporter = new LoggingTransactionReporter(logger, Level.INFO);

      if (controllerIndependentReporter.isPresent()) {
         // The optional reporter is added alongside the INFO logging reporter, not in place of it.
         return new CompositeTransactionReporter(controllerIndependentReporter.get(), loggingReporter);
      }

      return loggingReporter;
   }

   /*
    * The request handler method is invoked without declared exceptions handling. APIs that wish to
    * leverage the exception handling capabilities of the transaction should declare directly whether
    * or not they throw the exception.
    */
   private Function<Object[], Object> invokeAdvisedMethod(final ProceedingJoinPoint joinPoint, final Logger logger, final WebApiTransaction webApiTransaction) {
      // Function.apply cannot throw checked exceptions, so every Throwable from proceed, Errors
      // included, is rethrown as an unchecked exception.
      return (unsafeArgs) -> {
         try {
            return joinPoint.proceed(unsafeArgs);
         } catch (AbstractTransactionAwareException e) {
            throw e;
         } catch (final Throwable e) {
            /*
             * Convert the exception into one that can be handled by the Web API exception advice.
             * A wrapped AbstractTransactionAwareException is unwrapped from the cause.
             */
            if ((e.getCause() != null) && (e.getCause() instanceof AbstractTransactionAwareException)) {
               throw (AbstractTransactionAwareException) e.getCause();
            } else {
               // The full stack trace is logged here, because the wrapping exception is what
               // reaches the exception advice.
               logger.error(new LogMessageBuilder(webApiTransaction)
                     .text("Unhandled Exception Stack Trace")
                     .build(), e);
               throw new WebApiException("A problem occurred handling the Web API request", e, webApiTransaction);
            }
         }
      };
   }

   private void addWebApiTransactionToRequestAttribute(HttpServletRequest request, WebApiTransaction webApiTransaction) {
      // The request URI is appended to the base URL as received, still percent-encoded. For example,
      // "/orders/a%20b" stays "/orders/a%20b".
      String webApiUrl = webApiTransaction.getWebApiBaseUrl() + request.getRequestURI();
      webApiTransaction.addDatum(WEBAPI_URL_DATA_KEY, webApiUrl);
      request.setAttribute(TRANSACTION_REQUEST_ATTRIBUTE_KEY, webApiTransaction);
   }

   private void logAllHeadersForDebugging(final Logger logger, final WebApiTransaction webApiTransaction) {
      // The check avoids building the header message when debug logging is off.
      if (logger.isDebugEnabled()) {
         logger.debug(new LogMessageBuilder(webApiTransaction)
               .data(webApiTransaction.getAllHeaders())
               .text("All HTTP request headers")
               .build());
      }
   }
}
