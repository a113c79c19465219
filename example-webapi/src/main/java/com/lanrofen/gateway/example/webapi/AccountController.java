/*
 * Serves an account through two GET routes. One starts from a source-system id in the path and
 * builds gateway identifiers for the account; the other starts from identifiers already resolved
 * from a gateway id. Both go through answer, which reads the account from the back end through
 * AccountServiceClient, optionally trims it to the requested fields, and wraps it with the
 * identifiers, their qualifiers and item links. billerIdentifier guards both routes: it rejects
 * identifiers that lack a biller or the biller's division with a BadRequestException.
 */
package com.lanrofen.gateway.example.webapi;

import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.webapi.capability.CapabilityApiController;
import com.lanrofen.gateway.webapi.capability.CapabilityContext;
import com.lanrofen.gateway.webapi.capability.QualifiedResourceIdentifiersFactory;
import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.identifier.GatewayIdPathVariable;
import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.SourceSystemIdPathVariable;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.lanrofen.gateway.webapi.rest.WebApiRequestMetadataProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;

/**
 * The example's capability route: the account a source system identifies, e.g.
 * {@code GET /v1/account/8260100;system=CSG;instance=NTX.001[?fields=name,phone]}, answered with
 * the gateway identifiers made for it, their entity qualifiers, the account from the back end
 * and the links the request's qualifiers select. The same account is read again by its gateway
 * id at {@code GET /v1/gateway/account/{id}}, the request naming its biller qualifier.
 */
@CapabilityApiController
public class AccountController {

    /**
     * The name under which the context holds the path's identifiers and under which gateway
     * identifiers are built.
     */
    static final String RESOURCE = "account";
    static final String FIELDS = "fields";

    private final AccountServiceClient accountServiceClient;
    private final QualifiedResourceIdentifiersFactory qualifiedResourceIdentifiersFactory;
    private final ObjectMapper objectMapper;

    public AccountController(AccountServiceClient accountServiceClient, QualifiedResourceIdentifiersFactory qualifiedResourceIdentifiersFactory,
            ObjectMapper objectMapper) {
        this.accountServiceClient = accountServiceClient;
        this.qualifiedResourceIdentifiersFactory = qualifiedResourceIdentifiersFactory;
        this.objectMapper = objectMapper;
    }

    /**
     * The gateway identifiers of the biller's account, qualified by the entity qualifiers of its
     * biller and division.
     */
    @GetMapping("/v1/account/{accountId}")
    @SourceSystemIdPathVariable("accountId")
    public ObjectNode getAccount(CapabilityContext capabilityContext) {
        // The biller is checked first because its system instance id filters the entity qualifiers
        // of the new identifiers.
        SourceSystemIdentifier biller = billerIdentifier(capabilityContext.getIdentifiers(RESOURCE));
        QualifiedResourceIdentifiers gatewayIdentifiers = qualifiedResourceIdentifiersFactory.newGatewayIdentifiersBuilder(capabilityContext)
                .withBillerSystemIdentifier(biller).withEntityQualifierFilter(biller.getSystemInstanceId()).withResource(RESOURCE).build();
        return answer(gatewayIdentifiers, capabilityContext);
    }

    @GetMapping("/v1/gateway/account/{accountId}")
    @GatewayIdPathVariable("accountId")
    public ObjectNode getAccountByGatewayId(CapabilityContext capabilityContext) {
        return answer(capabilityContext.getIdentifiers(RESOURCE), capabilityContext);
    }

    private ObjectNode answer(QualifiedResourceIdentifiers identifiers, CapabilityContext capabilityContext) {
        SourceSystemIdentifier biller = billerIdentifier(identifiers);
        // The division is the biller's system instance id and the account number is its entity id.
        GetAccountRequestRoot request = GetAccountRequestRoot.builder().withDivisionId(biller.getSystemInstanceId())
                .withAccountNumber(biller.getEntityId()).build();
        // Turned into a tree so that fields can be removed before it is added to the answer.
        ObjectNode account = objectMapper.valueToTree(accountServiceClient.getAccount(request, capabilityContext).getGetAccountResponse().getAccount());
        String fields = capabilityContext.getQueryStringParameters().get(FIELDS);
        if (fields != null) {
            // Keeps only the named properties: "name,phone" keeps those two, and other names are
            // dropped. Pieces are not trimmed, so " phone" matches no property.
            account.retain(fields.split(","));
        }

        // A copy, so adding the division and account number leaves the context's map unchanged;
        // they replace path variables of the same name.
        Map<String, String> linkVariables = new HashMap<>(capabilityContext.getPathVariables());
        linkVariables.put("divisionId", biller.getSystemInstanceId());
        linkVariables.put("accountNumber", biller.getEntityId());
        ObjectNode answer = objectMapper.createObjectNode().put("id", identifiers.getId());
        answer.set("sourceSystemIdentifiers", objectMapper.valueToTree(identifiers.getSourceSystemIdentifiers()));
        answer.set("qualifiers", objectMapper.valueToTree(identifiers.getQualifiers().toMap()));
        answer.set("account", account);
        // The links are computed from the copied variables and the request's own qualifiers.
        answer.set("links", objectMapper.valueToTree(capabilityContext.getHateoasLinkProvider().getItemLinks(new WebApiRequestMetadataProvider() {
            @Override
            public Map<String, String> getPathVariables() {
                return linkVariables;
            }

            @Override
            public Qualifiers getQualifiers() {
                return capabilityContext.getQualifiers();
            }
        })));
        return answer;
    }

    private static SourceSystemIdentifier billerIdentifier(QualifiedResourceIdentifiers identifiers) {
        SourceSystemIdentifier biller = identifiers.getBillerIdentifier();
        // Both a missing biller and a biller without a division are refused. The message lists the
        // source system identifiers that were found.
        if (biller == null || biller.getSystemInstanceId() == null) {
            throw new BadRequestException("No biller identifies the account with its division: " + identifiers.getSourceSystemIdentifiers());
        }
        return biller;
    }
}
