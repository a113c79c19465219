/*
 * Turns a link template into an AtomLink for the current request. Placeholders in the template
 * href are first filled from the request's path variables. When the request has qualifiers, or
 * stub mode is on, matrix variables are then inserted right after the first version segment.
 * Finally the transaction's base URL is put in front. The stub flag is fixed at construction and
 * decides both whether matrix variables are added and whether a stub marker leads them.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.data.linktemplate.v1.Link;
import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AtomLinkFactory {

    private static final String MATRIX_VARIABLE_STRING_FORMAT = ";%s=%s";
    private static final String URI_VARIABLE_PLACEHOLDER_FORMAT = "{%s}";
    /**
     * Group 1 captures "/v" and one to three dot-separated numbers, such as "/v1", "/v2.3" or
     * "/v1.0.4", and a slash must follow; that slash stays outside the group, so
     * "/api/v2.1/orders" yields "/v2.1".
     */
    private static final Pattern VERSION_FRAGMENT_PATTERN = Pattern.compile("(\\/v\\d+(?:\\.\\d+){0,2})\\/");

    private boolean stubServiceInvocationsEnabled;

    public AtomLinkFactory() {
        this(false);
    }

    public AtomLinkFactory(boolean stubServiceInvocationsEnabled) {
        this.stubServiceInvocationsEnabled = stubServiceInvocationsEnabled;
    }

    public AtomLink create(LinkTemplate linkTemplate, WebApiRequestMetadataProvider webApiRequestMetadataProvider,
            WebApiTransaction webApiTransaction) {
        return createResolvedLink(linkTemplate, webApiRequestMetadataProvider.getPathVariables(),
                webApiRequestMetadataProvider.getQualifiers().toMap(), webApiTransaction.getWebApiBaseUrl());
    }

    private AtomLink createResolvedLink(LinkTemplate linkTemplate, Map<String, String> uriVariables,
            Map<String, String> qualifiers, String webApiBaseUrl) {

        Link link = linkTemplate.getLink();
        String href = replaceVariables(link.getHref(), uriVariables);

        if (hasQualifiers(qualifiers)) {
            // Only an explicit TRUE excludes the qualifiers, so null counts as include; even when
            // they are excluded, stub mode still adds its marker.
            boolean includeQualifiersInLink = !Boolean.TRUE.equals(linkTemplate.isExcludeQualifiersFromLink());
            href = addQualifierMatrixVariablesToVersionFragment(qualifiers, href, includeQualifiersInLink);
        }

        // The base URL and href are joined with no separator added, so the template href must
        // supply its own leading slash.
        return new AtomLink(link.getRel(), webApiBaseUrl + href, link.getType(), link.getTitle());
    }

    private boolean hasQualifiers(Map<String, String> qualifiers) {
        // Stub mode forces matrix insertion even when the request carries no qualifiers at all.
        return !qualifiers.isEmpty() || stubServiceInvocationsEnabled;
    }

    private String replaceVariables(String uriString, Map<String, String> uriVariables) {

        String resolvedUriString = uriString;

        // String.replace swaps every occurrence of each placeholder, values are inserted as given,
        // and placeholders with no matching variable stay in the href literally.
        for (Map.Entry<String, String> uriVariable : uriVariables.entrySet()) {
            String placeholder = String.format(URI_VARIABLE_PLACEHOLDER_FORMAT, uriVariable.getKey());
            resolvedUriString = resolvedUriString.replace(placeholder, uriVariable.getValue());
        }

        return resolvedUriString;
    }

    private String addQualifierMatrixVariablesToVersionFragment(Map<String, String> qualifiers, String href,
            boolean includeQualifiersInLink) {

        Matcher matcher = VERSION_FRAGMENT_PATTERN.matcher(href);
        if (matcher.find()) {
            String versionFragment = matcher.group(1);
            String matrixVariables = buildQualifierMatrixVariables(qualifiers, includeQualifiersInLink);
            // String.replace inserts after every occurrence of the fragment text, not only the
            // matched one; for example "/api/v1/items" with {regionQualifier=EU} becomes
            // "/api/v1;regionQualifier=EU/items", and an href with no version segment is returned
            // unchanged.
            href = href.replace(versionFragment, versionFragment + matrixVariables);
        }
        return href;
    }

    private String buildQualifierMatrixVariables(Map<String, String> qualifiers, boolean includeQualifiersInLink) {

        StringBuilder matrixBuilder = new StringBuilder();

        // The stub marker always comes before any request qualifiers in the matrix string.
        if (stubServiceInvocationsEnabled) {
            matrixBuilder.append(createMatrixVariable("stubServiceInvocationQualifier", "true"));
        }

        if (includeQualifiersInLink) {
            for (Map.Entry<String, String> qualifierEntry : qualifiers.entrySet()) {
                // Only keys ending in "Qualifier", in any case, are copied, in the map's iteration
                // order; other entries are dropped from the link.
                if (isRoutingQualifier(qualifierEntry)) {
                    matrixBuilder.append(createMatrixVariable(qualifierEntry.getKey(), qualifierEntry.getValue()));
                }
            }
        }
        return matrixBuilder.toString();
    }

    private boolean isRoutingQualifier(Map.Entry<String, String> qualifierEntry) {
        return StringUtils.endsWithIgnoreCase(qualifierEntry.getKey(), "Qualifier");
    }

    private String createMatrixVariable(String key, String value) {
        return String.format(MATRIX_VARIABLE_STRING_FORMAT, key, value);
    }
}
