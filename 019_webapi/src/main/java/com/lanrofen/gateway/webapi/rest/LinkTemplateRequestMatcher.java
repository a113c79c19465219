/*
 * Decides whether a link template applies to a request. The template's collection flag must equal
 * the requested kind. Every {name} placeholder in its href must have a request path variable. Each
 * template qualifier must also accept the request's value for that name. The checks run in that
 * order and stop at the first failure.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;
import com.lanrofen.gateway.data.linktemplate.v1.Qualifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LinkTemplateRequestMatcher {

    /**
     * A template qualifier listing this value accepts any request value, as long as the request
     * supplies one.
     */
    static final String WILDCARD = "ALL";

    public boolean templateMatchesRequestMetadata(LinkTemplate linkTemplate,
            WebApiRequestMetadataProvider webApiRequestMetadataProvider, boolean collection) {
        return linkTemplate.isCollection() == collection
                && uriVariablesExistForEachTemplateVariable(linkTemplate, webApiRequestMetadataProvider)
                && allQualifiersMatch(linkTemplate, webApiRequestMetadataProvider);
    }

    private boolean uriVariablesExistForEachTemplateVariable(LinkTemplate linkTemplate,
            WebApiRequestMetadataProvider webApiRequestMetadataProvider) {
        // For "/v1/orders/{orderId}/items" this gives ["orderId"]; substringsBetween returns null
        // when there are no placeholders, which counts as a match.
        String[] templateVariableNames = StringUtils.substringsBetween(linkTemplate.getLink().getHref(), "{", "}");
        Set<String> requestPathVariableNames = webApiRequestMetadataProvider.getPathVariables().keySet();

        return templateVariableNames == null
                || requestPathVariableNames.containsAll(Arrays.asList(templateVariableNames));
    }

    private boolean allQualifiersMatch(LinkTemplate linkTemplate,
            WebApiRequestMetadataProvider webApiRequestMetadataProvider) {
        List<Qualifier> templateQualifiers = linkTemplate.getQualifiers();
        Qualifiers requestQualifiers = webApiRequestMetadataProvider.getQualifiers();

        // A template with an empty qualifier list matches any request qualifiers.
        for (Qualifier templateQualifier : templateQualifiers) {
            if (!requestQualifierMatchesTemplateQualifier(requestQualifiers, templateQualifier)) {
                return false;
            }
        }

        return true;
    }

    private boolean requestQualifierMatchesTemplateQualifier(Qualifiers requestQualifiers, Qualifier templateQualifier) {
        String requestQualifierValue = requestQualifiers.getQualifierValue(templateQualifier.getName());

        // The wildcard applies only when the request has a value; otherwise the request value must
        // be in the template's list, so a missing value (null) matches only if the list holds
        // null.
        return (requestQualifierValue != null && templateQualifier.getValues().contains(WILDCARD))
                || templateQualifier.getValues().contains(requestQualifierValue);
    }

}
