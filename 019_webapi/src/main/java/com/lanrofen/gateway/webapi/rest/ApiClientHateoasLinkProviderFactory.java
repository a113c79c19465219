/*
 * Creates a link provider for each incoming request, combining the application's API name and
 * version with a resource name taken from Spring MVC's best matching URI pattern. The resource
 * name is the last literal segment of that pattern, found by scanning segments from the end and
 * skipping blank segments and path variables. Every provider gets the same repository, matcher and
 * link factory, so providers differ only in transaction and resource.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerMapping;

public class ApiClientHateoasLinkProviderFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiClientHateoasLinkProviderFactory.class);

    private final ApiClientHateoasLinkRepository apiClientHateoasLinkRepository;
    private final LinkTemplateRequestMatcher requestMatcher;
    private final AtomLinkFactory linkFactory;
    private final WebApiApplicationInfo webApiApplicationInfo;

    public ApiClientHateoasLinkProviderFactory(ApiClientHateoasLinkRepository apiClientHateoasLinkRepository,
                                               LinkTemplateRequestMatcher requestMatcher,
                                               AtomLinkFactory linkFactory,
                                               WebApiApplicationInfo webApiApplicationInfo) {
        this.apiClientHateoasLinkRepository = apiClientHateoasLinkRepository;
        this.requestMatcher = requestMatcher;
        this.linkFactory = linkFactory;
        this.webApiApplicationInfo = webApiApplicationInfo;
    }

    /**
     * Must run after Spring has resolved the handler, because handler mapping is what sets the
     * best matching pattern attribute.
     */
    public HateoasLinkProvider create(WebApiTransaction webApiTransaction, HttpServletRequest request) {
        return new ApiClientHateoasLinkProvider(apiClientHateoasLinkRepository,
                webApiApplicationInfo.getApi().getName(),
                webApiApplicationInfo.getApi().getVersion(),
                extractResourceName(webApiTransaction, request),
                webApiTransaction,
                requestMatcher,
                linkFactory);
    }

    private String extractResourceName(WebApiTransaction webApiTransaction, HttpServletRequest request) {
        String uriPattern = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        // For /accounts/{accountId}/devices/{deviceId}, the split gives an empty first segment,
        // then accounts, {accountId}, devices and {deviceId}; scanning from the end skips
        // {deviceId} and returns devices.
        String[] uriFragments = uriPattern.split("/");

        for (int i = uriFragments.length - 1; i >= 0; i--) {
            String uriFragment = uriFragments[i];
            if (isNotUriVariable(uriFragment)) {

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(new LogMessageBuilder(webApiTransaction).datum("UriPattern", uriPattern)
                                                                         .datum("Resource", uriFragment)
                                                                         .text("Found resource name in URI pattern")
                                                                         .build());
                }

                return uriFragment;
            }
        }

        // Reached when every segment is blank or a variable, as with the pattern /{id}; the
        // provider is then built with a null resource.
        LOGGER.warn(new LogMessageBuilder(webApiTransaction).datum("UriPattern", uriPattern)
                                                            .text("Unable to find resource name in URI pattern")
                                                            .build());
        return null;
    }

    private boolean isNotUriVariable(String uriFragment) {
        // A segment counts as a variable only when the whole segment is braces around at least one
        // character, so {} or a mixed segment such as v{n} is treated as a literal.
        return StringUtils.isNotBlank(uriFragment) && !uriFragment.matches("\\{.+\\}");
    }
}
