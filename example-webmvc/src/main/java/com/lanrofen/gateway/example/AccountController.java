/*
 * Runs the account route with the transaction the request carries: the path key is checked against
 * AccountKey's constraints, the query string is converted and checked, and only then is the
 * get-account invocation applied. A failure the invocation returns is thrown again, so the usual
 * error handling answers it; a value is turned into a JSON tree of the account alone. Both
 * validation steps and the invocation share the same EndpointOptions bean and transaction.
 */
package com.lanrofen.gateway.example;

import com.lanrofen.gateway.spectrumcore.account.invocation.GetAccountInvocationFactory;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.representation.AbstractValueObject;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.validation.Validatable;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicPattern;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicSize;
import com.lanrofen.gateway.webapi.validation.web.EndpointOptions;
import com.lanrofen.gateway.webapi.validation.web.QueryStringParameters;
import com.lanrofen.gateway.webapi.webmvc.RequestUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.Pattern;

import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The example route: GET /accounts/{divisionId}/{accountNumber}[?fields=...] answers the account
 * the back end holds, or only the fields named.
 */
@RestController
public class AccountController {

    static final String ACCOUNT_NUMBER = "accountNumber";
    static final String FIELDS = "fields";

    private final GetAccountInvocationFactory getAccountInvocationFactory;
    private final EndpointOptions accountEndpointOptions;
    private final ObjectMapper objectMapper;

    public AccountController(GetAccountInvocationFactory getAccountInvocationFactory, EndpointOptions accountEndpointOptions,
            ObjectMapper objectMapper) {
        this.getAccountInvocationFactory = getAccountInvocationFactory;
        this.accountEndpointOptions = accountEndpointOptions;
        this.objectMapper = objectMapper;
    }

    /**
     * The request comes last, so the transaction advice wraps the call and leaves its transaction
     * on the request.
     */
    @GetMapping("/accounts/{divisionId}/{accountNumber}")
    public ObjectNode getAccount(@PathVariable("divisionId") String divisionId, @PathVariable(ACCOUNT_NUMBER) String accountNumber,
            @RequestParam MultiValueMap<String, String> parameters, HttpServletRequest request) {
        WebApiTransaction webApiTransaction = RequestUtils.extractWebApiTransaction(request);
        // Path values are checked before any back-end call; for example NTX.001 passes the
        // division pattern and ntx.1 does not.
        accountEndpointOptions.validateRepresentation(new AccountKey(divisionId, accountNumber), webApiTransaction);
        QueryStringParameters query = accountEndpointOptions.convertAndValidateQueryStringParameters(parameters, webApiTransaction);

        // A new invocation is made for each request and bound to its transaction.
        Result<GetAccountResponseRoot> result = getAccountInvocationFactory.create(webApiTransaction)
                .apply(GetAccountRequestRoot.builder().withDivisionId(divisionId).withAccountNumber(accountNumber).build());
        // The invocation reports failure inside Result; it is thrown here, so a failed call never
        // reaches the mapping below.
        if (result.hasException()) {
            throw result.getException();
        }
        ObjectNode account = objectMapper.valueToTree(result.getValue().getGetAccountResponse().getAccount());
        // An empty list means no fields were named, and the whole account is answered.
        List<String> fields = query.getValues(FIELDS);
        if (!fields.isEmpty()) {
            // retain drops every other top-level property and ignores names the account lacks, so
            // fields accountNumber and x keep only accountNumber.
            account.retain(fields);
        }
        return account;
    }

    /**
     * The account a request names, validated against the endpoint's schema.
     */
    public static class AccountKey extends AbstractValueObject implements Validatable {

        /**
         * For example NTX.001 matches, and NTX.1 or ntx.001 do not.
         */
        @Pattern(regexp = "[A-Z]{3}\\.\\d{3}", message = "must be three capitals, a dot and three digits")
        private final String divisionId;

        /**
         * Length and pattern are not fixed here but looked up under the accountNumber key when
         * validation runs.
         */
        @DynamicSize(key = ACCOUNT_NUMBER, message = "has the wrong length")
        @DynamicPattern(key = ACCOUNT_NUMBER)
        private final String accountNumber;

        AccountKey(String divisionId, String accountNumber) {
            this.divisionId = divisionId;
            this.accountNumber = accountNumber;
        }

        public String getDivisionId() {
            return divisionId;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        /**
         * Links are required by the interface; this value adds none.
         */
        @Override
        public void createLinks(WebApiTransaction webApiTransaction) {
            // An account key carries no links.
        }
    }
}
