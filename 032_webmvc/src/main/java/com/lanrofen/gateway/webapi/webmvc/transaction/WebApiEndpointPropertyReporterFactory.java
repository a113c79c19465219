package com.lanrofen.gateway.webapi.webmvc.transaction;

import com.lanrofen.gateway.webapi.core.representation.AbstractCollection;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.MatrixVariable;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Creator of {@link BiConsumer} functions that accept a {@link WebApiTransaction} and
 * either request method arguments or the method response. Function implementations may extract,
 * format, and log information from the transaction.
 *
 */
public class WebApiEndpointPropertyReporterFactory {

   static final String WEBAPI_URL_KEY = "WebApiUrl";

   private PayloadValueExtractorFactory payloadValueExtractorFactory;

   /**
    * Creates a factory capable of producing {@code BiConsumer} functions that
    * extract {@code Annotation} values and return values from REST functions.
    *
    * @param payloadValueExtractorFactory the factory used to create implementations
    *        of {@link PayloadValueExtractor}
    */
   public WebApiEndpointPropertyReporterFactory(PayloadValueExtractorFactory payloadValueExtractorFactory) {
      this.payloadValueExtractorFactory = payloadValueExtractorFactory;
   }

   /**
    * Creates a {@code Function} capable of transposing annotated arguments of any REST request that's being handled.
    * The function expects a webApiTransaction and arguments, where the arguments criteria is critical in this case.
    * The argument list here must match exactly the list obtained from the REST request; otherwise unexpected
    * results (likely exception related) will arise.
    *
    * @param annotatedMethod the method that will be monitored for annotated arguments
    * @return a new BiConsumer object used for extracting annotation data
    */
   public BiConsumer<WebApiTransaction, Object[]> createRequestPropertyReporter(Method annotatedMethod) {
      // The args array must line up index for index with the method's declared parameters.
      return (webApiTransaction, args) -> appendAnnotatedArgumentValues(webApiTransaction, args, annotatedMethod);
   }

   private void appendAnnotatedArgumentValues(WebApiTransaction webApiTransaction, Object[] args, Method annotatedMethod) {
      // There is one entry per declared parameter, so an args array longer than the parameter list
      // throws ArrayIndexOutOfBoundsException.
      final Annotation[][] parameterAnnotations = annotatedMethod.getParameterAnnotations();
      // loop through the annotations of each argument
      for (int argIndex = 0; argIndex < args.length; argIndex++) {
         // loop through each of the annotations that could be on the argument
         for (Annotation annotation : parameterAnnotations[ argIndex ]) {
            // An argument carrying several of these annotations is reported once for each one.
            if (annotation instanceof PathVariable) {
               final PathVariable pathVariable = (PathVariable) annotation;
               webApiTransaction.addDatum(pathVariable.value(), args[ argIndex ]);
            } else if (annotation instanceof MatrixVariable) {
               final MatrixVariable matrixVariable = (MatrixVariable) annotation;
               // The key joins the path variable and matrix variable names. For example, pathVar
               // "id" and value "color" give "id-color".
               final String matrixVariableKey = matrixVariable.pathVar() + "-" + matrixVariable.value();
               webApiTransaction.addDatum(matrixVariableKey, args[ argIndex ]);
            } else if (annotation instanceof RequestParam) {
               final RequestParam requestParam = (RequestParam) annotation;
               // RequestParam can be a MultiValueMap - listing each pair instead
               if (args[ argIndex ] instanceof MultiValueMap) {
                  @SuppressWarnings("unchecked")
                  MultiValueMap<String, String> parameters = (MultiValueMap<String, String>) args[ argIndex ];
                  for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
                     webApiTransaction.addDatum(parameter.getKey(), parameter.getValue());
                  }
               } else {
                  webApiTransaction.addDatum(requestParam.value(), args[ argIndex ]);
               }
            } else if (annotation instanceof ReportPayloadValues) {
               final ReportPayloadValues reportPayloadValues = (ReportPayloadValues) annotation;
               // The cast is unchecked. If the extractor cannot accept the argument's runtime
               // type, a ClassCastException appears only when extract runs.
               @SuppressWarnings("unchecked")
               final PayloadValueExtractor<Object> extractor = (PayloadValueExtractor<Object>) payloadValueExtractorFactory.create(reportPayloadValues);
               // The argument's static type is Object, so this always calls the single-payload
               // overload, even when the argument is a collection.
               extractor.extract(args[ argIndex ], webApiTransaction);
            }
         }
      }
   }

   /**
    * Creates a {@code BiConsumer} capable of transposing annotated values of any REST response that's being handled.
    * The response is expected to be a REST envelope so this function avoids copying the contents within the envelope.
    * The request method must be provided as that defines the content type of the response; otherwise unexpected
    * results (likely exception related) will arise.
    *
    * @param annotatedMethod the method that provides the direction for extracting data from the response
    * @return a new BiConsumer object used for extracting annotation data
    */
   public BiConsumer<WebApiTransaction, Object> createResponsePropertyReporter(Method annotatedMethod) {
      return (webApiTransaction, returnValue) -> logReturnValue(webApiTransaction, returnValue, annotatedMethod);
   }

   private void logReturnValue(WebApiTransaction webApiTransaction, Object returnValue, Method annotatedMethod) {
      // Only an annotation declared on this method itself is seen, not one on an overridden
      // method. A null result means the return value is not extracted.
      final ReportPayloadValues reportPayloadValues = annotatedMethod.getDeclaredAnnotation(ReportPayloadValues.class);
      @SuppressWarnings("unchecked")
      final PayloadValueExtractor<Object> extractor = (PayloadValueExtractor<Object>) payloadValueExtractorFactory.create(reportPayloadValues);

      // Collection envelopes always get a "Count" datum, even without the annotation. The
      // extractor then receives the envelope's content, not the envelope.
      if (returnValue instanceof AbstractCollection) {
         @SuppressWarnings("rawtypes")
         final AbstractCollection collection = (AbstractCollection) returnValue;
         webApiTransaction.addDatum("Count", collection.getContent().size());

         if (reportPayloadValues != null) {
            extractor.extract(collection.getContent(), webApiTransaction);
         }
      } else if (reportPayloadValues != null) {
         // A null return value also reaches here and is passed to the extractor as null.
         extractor.extract(returnValue, webApiTransaction);
      }
   }
}
