/*
 * Checks two steps: LinkTemplateRequestMatcher deciding whether a link template fits a request by
 * collection kind, path variables and qualifiers, and AtomLinkFactory turning a template into a
 * link. The link's href takes the request's path variables and gets qualifiers added as matrix
 * variables of the version segment, prefixed with the transaction's base URL.
 */
package com.lanrofen.gateway.webapi.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.data.linktemplate.v1.Link;
import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;
import com.lanrofen.gateway.data.linktemplate.v1.Qualifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Link templates chosen for a request by kind, path variables and qualifiers, then resolved into
 * links carrying the request's qualifiers as matrix variables of the version.
 */
class LinkTemplateRequestMatcherTest {

    /**
     * Reads the arguments as name and value pairs, so an odd count would fail on the last name.
     */
    private static WebApiRequestMetadataProvider request(Map<String, String> pathVariables, String... qualifierNamesAndValues) {
        Qualifiers qualifiers = Qualifiers.none();
        for (int i = 0; i < qualifierNamesAndValues.length; i += 2) {
            qualifiers.addQualifier(new com.lanrofen.gateway.webapi.qualifier.Qualifier(qualifierNamesAndValues[i], qualifierNamesAndValues[i + 1], false));
        }
        // Supplies only the path variables and qualifiers these checks read.
        return new WebApiRequestMetadataProvider() {
            @Override
            public Map<String, String> getPathVariables() {
                return pathVariables;
            }

            @Override
            public Qualifiers getQualifiers() {
                return qualifiers;
            }
        };
    }

    /**
     * The third argument says whether the template is a collection, and the fourth is the
     * excludeQualifiers flag, where null leaves it unset.
     */
    private static LinkTemplate template(String href, boolean collection, Boolean excludeQualifiers, Qualifier... qualifiers) {
        return new LinkTemplate(new Link("self", href, "application/json", "Self"), collection, excludeQualifiers, List.of(qualifiers));
    }

    @Test
    void templateMatchesKindPathVariablesAndQualifiers() {
        LinkTemplateRequestMatcher matcher = new LinkTemplateRequestMatcher();
        WebApiRequestMetadataProvider request = request(Map.of("accountId", "7"), "lobQualifier", "video", "hostQualifier", "h1");
        // Accepts a request whose lob is phone or video.
        Qualifier lob = new Qualifier("lobQualifier", List.of("phone", "video"));

        // Item template, item request, accountId present and video allowed, so it matches.
        assertThat(matcher.templateMatchesRequestMetadata(template("/v1/accounts/{accountId}", false, null, lob), request, false)).isTrue();
        // Same template, but the request asks for a collection, so the kinds differ.
        assertThat(matcher.templateMatchesRequestMetadata(template("/v1/accounts/{accountId}", false, null, lob), request, true)).isFalse();
        // deviceId has no value among the request's path variables, so the template cannot apply.
        assertThat(matcher.templateMatchesRequestMetadata(template("/v1/accounts/{accountId}/devices/{deviceId}", false, null), request, false)).isFalse();
        // The request's video is not among the allowed values, phone.
        assertThat(matcher.templateMatchesRequestMetadata(template("/v1/accounts", true, null,
                new Qualifier("lobQualifier", List.of("phone"))), request, true)).isFalse();
        // The wildcard accepts any value of a qualifier the request has, here hostQualifier=h1.
        assertThat(matcher.templateMatchesRequestMetadata(template("/v1/accounts", true, null,
                new Qualifier("hostQualifier", List.of(LinkTemplateRequestMatcher.WILDCARD))), request, true)).isTrue();
        // The wildcard still needs the qualifier to be present, and the request has no
        // regionQualifier.
        assertThat(matcher.templateMatchesRequestMetadata(template("/v1/accounts", true, null,
                new Qualifier("regionQualifier", Arrays.asList(LinkTemplateRequestMatcher.WILDCARD))), request, true)).isFalse();
    }

    @Test
    void linkIsResolvedWithQualifiersAsMatrixVariablesOfTheVersion() {
        // The base URL is prepended to every href, and the Transaction is left null.
        WebApiTransactionContext transaction = new WebApiTransactionContext("app", "user", "host", "http://127.0.0.1:8080", null, Map.of());
        WebApiRequestMetadataProvider request = request(Map.of("accountId", "7"), "lobQualifier", "video", "region", "east");
        LinkTemplate item = template("/api/v1/accounts/{accountId}/{deviceId}", false, null);

        // accountId is filled in while {deviceId}, which has no value, stays a template. Only
        // lobQualifier=video is appended after v1; region=east is not.
        assertThat(new AtomLinkFactory().create(item, request, transaction))
                .extracting(AtomLink::getRel, AtomLink::getHref, AtomLink::getType, AtomLink::getTitle)
                .containsExactly("self", "http://127.0.0.1:8080/api/v1;lobQualifier=video/accounts/7/{deviceId}", "application/json", "Self");
        // excludeQualifiers true leaves the version bare.
        assertThat(new AtomLinkFactory().create(template("/api/v1/accounts", true, true), request, transaction).getHref())
                .isEqualTo("http://127.0.0.1:8080/api/v1/accounts");
        // A factory built with true appends stubServiceInvocationQualifier=true even when
        // qualifiers are excluded and there are none.
        assertThat(new AtomLinkFactory(true).create(template("/api/v1/accounts", true, true), request(Map.of()), transaction).getHref())
                .isEqualTo("http://127.0.0.1:8080/api/v1;stubServiceInvocationQualifier=true/accounts");
        // Without a version segment no matrix variables are added, but accountId is still filled
        // in.
        assertThat(new AtomLinkFactory().create(template("/accounts/{accountId}", false, null), request, transaction).getHref())
                .isEqualTo("http://127.0.0.1:8080/accounts/7");
    }
}
