/*
 * Checks how CapabilityContextFactory builds a request's capability context, using the real
 * qualifier and identifier loaders and mocking only the HATEOAS link provider factory. Every case
 * goes through create, which reads the identifier path variable names from the annotations on
 * mapping and hands them to the factory along with the request, path variables and matrix
 * variables. The cases cover which qualifier source wins, the expanded path variables, and the two
 * refusals.
 */
package com.lanrofen.gateway.webapi.capability;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.common.qualifier.ServiceRegistryQuery;
import com.lanrofen.gateway.common.qualifier.VersionFragmentMatrixVariablesExtractor;
import com.lanrofen.gateway.webapi.identifier.IdentifierPathVariableNames;
import com.lanrofen.gateway.webapi.identifier.SourceSystemIdPathVariable;
import com.lanrofen.gateway.webapi.identifier.UniqueIdPathVariable;
import com.lanrofen.gateway.webapi.rest.ApiClientHateoasLinkProviderFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The capability context of a request: qualifiers from the version's matrix variables or else the
 * registry query header, identifiers from the path and matrix variables.
 */
class CapabilityContextFactoryTest {

    /**
     * Shared by every case. Its Transaction gets fresh random ids, which no assertion reads.
     */
    private final WebApiTransactionContext transaction = new WebApiTransactionContext("app", "user", "host", "http://127.0.0.1:8080",
            new Transaction(UUID.randomUUID(), UUID.randomUUID(), null, "Test", null, new Date()), Map.of());
    private final CapabilityContextFactory factory = new CapabilityContextFactory(
            new QualifiersLoader(new ServiceRegistryQuery(new VersionFragmentMatrixVariablesExtractor()), List.of("solo")),
            new QualifiedResourceIdentifiersLoader(Optional.empty(), List.of("solo")),
            mock(ApiClientHateoasLinkProviderFactory.class));

    /**
     * Never called. Its annotations declare accountId as a source system id and deviceId as a
     * unique id, and create reads them by reflection.
     */
    @SourceSystemIdPathVariable("accountId")
    @UniqueIdPathVariable("deviceId")
    void mapping() {
    }

    /**
     * Builds new IdentifierPathVariableNames on each call, so names added for one case never carry
     * into the next.
     */
    private CapabilityContext create(MockHttpServletRequest request, Map<String, String> pathVariables, Map<String, String> matrixVariables) throws Exception {
        IdentifierPathVariableNames names = new IdentifierPathVariableNames();
        names.addSourceSystemIdPathVariable(getClass().getDeclaredMethod("mapping").getAnnotation(SourceSystemIdPathVariable.class));
        names.addUniqueIdPathVariable(getClass().getDeclaredMethod("mapping").getAnnotation(UniqueIdPathVariable.class));
        return factory.create(transaction, request, pathVariables, matrixVariables, names, Map.of());
    }

    @Test
    void qualifiersAndIdentifiersComeFromMatrixVariablesOrHeaders() throws Exception {
        // Matrix variables sit both on the version segment (qualifiers) and on the account segment
        // (system, instance), and the header below names another lob, so this request tests
        // precedence.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/v1;lobQualifier=video;billerQualifier=solo/accounts/42;system=solo;instance=2/devices/d1");
        request.addHeader("X-Charter-Service-Registry-Query", "lobQualifier=phone");
        CapabilityContext context = create(request, Map.of("accountId", "42", "deviceId", "d1"), Map.of("system", "solo", "instance", "2"));

        // The version's matrix variables win outright: lob is video, not the header's phone, and
        // billerQualifier=solo is what getBiller returns.
        assertThat(context.getQualifiers().toMap()).isEqualTo(Map.of("lobQualifier", "video", "billerQualifier", "solo"));
        assertThat(context.getQualifiers().getBiller()).isEqualTo("solo");
        assertThat(context.getIdentifiers("account").getBillerEntityId()).isEqualTo("42");
        // Each declared variable gains a derived name, sourceSystemAccountId and uniqueDeviceId.
        // The account value comes back with its matrix variables as 42;system=solo;instance=2,
        // while d1 stays as it is.
        assertThat(context.getPathVariables()).isEqualTo(Map.of(
                "accountId", "42;system=solo;instance=2", "sourceSystemAccountId", "42;system=solo;instance=2",
                "deviceId", "d1", "uniqueDeviceId", "d1"));

        request = new MockHttpServletRequest("GET", "/api/v1/accounts/42;system=solo/devices/d1");
        request.addHeader("X-Charter-Service-Registry-Query", "lobQualifier=phone, hostQualifier=h1,regionQualifier");
        context = create(request, Map.of("accountId", "42", "deviceId", "d1"), Map.of("system", "solo"));
        // With no qualifiers on the version, the header is used, but only lobQualifier=phone
        // survives: hostQualifier and the valueless regionQualifier are absent, and getBiller is
        // null.
        assertThat(context.getQualifiers().toMap()).isEqualTo(Map.of("lobQualifier", "phone"));
        assertThat(context.getQualifiers().getBiller()).isNull();

        MockHttpServletRequest withoutSystem = new MockHttpServletRequest("GET", "/api/v1/accounts/42");
        // A source system id without a system matrix variable is refused, naming the variable in
        // quotes.
        assertThatThrownBy(() -> create(withoutSystem, Map.of("accountId", "42"), Map.of()))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("'accountId'");
        // A path variable that no annotation declares is refused with its name listed in brackets.
        assertThatThrownBy(() -> create(withoutSystem, Map.of("customerId", "42"), Map.of("system", "solo")))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("[customerId]");
    }
}
