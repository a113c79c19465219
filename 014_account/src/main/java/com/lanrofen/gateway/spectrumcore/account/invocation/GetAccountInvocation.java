/*
 * Calls the GetAccount backend for one account and returns its reply, or builds a fixed sample
 * reply in memory. internalInvoke sends the request as a POST body to the URL held in the injected
 * RestServiceInvocation, using a RestTemplate obtained for the current WebApiTransaction. It turns
 * a reply with no account into ResourceNotFoundException. createStubResponse ignores its inputs
 * and assembles a full GetAccount tree from literal values plus a fixed hierarchy list.
 * getCategory and getRequestCimLogger are hooks for the base class AbstractRestInvocation, and
 * GetAccountInvocationConfiguration supplies the endpoint.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.account.representation.AccountDetail;
import com.lanrofen.gateway.spectrumcore.account.representation.AccountHierarchyDetail;
import com.lanrofen.gateway.spectrumcore.account.representation.AccountSegment;
import com.lanrofen.gateway.spectrumcore.account.representation.AccountType;
import com.lanrofen.gateway.spectrumcore.account.representation.AutoPayment;
import com.lanrofen.gateway.spectrumcore.account.representation.BillToAddress;
import com.lanrofen.gateway.spectrumcore.account.representation.BillToName;
import com.lanrofen.gateway.spectrumcore.account.representation.BillingDetail;
import com.lanrofen.gateway.spectrumcore.account.representation.CodeDescription;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccount;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponse;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.Identification;
import com.lanrofen.gateway.spectrumcore.account.representation.LineOfBusinessDetail;
import com.lanrofen.gateway.spectrumcore.account.representation.Name;
import com.lanrofen.gateway.spectrumcore.account.representation.Phone;
import com.lanrofen.gateway.spectrumcore.account.representation.ResponsibleParty;
import com.lanrofen.gateway.spectrumcore.account.representation.Restriction;
import com.lanrofen.gateway.spectrumcore.account.representation.ServiceAddress;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.AbstractRestInvocation;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * The generic arguments fix the request and response types, so the exchange below deserializes
 * straight into GetAccountResponseRoot.
 */
public class GetAccountInvocation
        extends AbstractRestInvocation<GetAccountRequestRoot, GetAccountResponseRoot> {

    /**
     * In lower case, also the configuration-properties prefix in GetAccountInvocationConfiguration
     * (Spring Boot takes no capitals there; property names match it in any case), so renaming it
     * means renaming that prefix too.
     */
    public static final String CATEGORY = "SpectrumCore.Account.GetAccountV1x1.POST";

    /**
     * Passes all three collaborators to the base class unchanged and keeps no fields of its own,
     * so each call reads its endpoint through getConfiguration().
     */
    public GetAccountInvocation(final RestServiceInvocation configuration,
                                final SubclassServiceInvocationContextFactory invocationContextFactory,
                                final InvocationRestTemplateFactory restTemplateFactory) {
        super(configuration, invocationContextFactory, restTemplateFactory);
    }

    @Override
    protected String getCategory() {
        return CATEGORY;
    }
    
    /**
     * Returns a new GetAccountRequestLogger on each call; that logger records only the division ID
     * and account number of a request.
     */
    @Override
    protected CimLogger<GetAccountRequestRoot> getRequestCimLogger() {
        return new GetAccountRequestLogger();
    }

    @Override
    public GetAccountResponseRoot internalInvoke(final GetAccountRequestRoot request,
                                            final WebApiTransaction webApiTransaction) {

        // The request object becomes the body, and passing null headers means nothing beyond the
        // body is set here.
        final HttpEntity<GetAccountRequestRoot> httpEntity = new HttpEntity<>(request, null );
        final RestTemplate restTemplate = createRestTemplateFor(webApiTransaction); 

        // The URL is read from the configuration on every call rather than cached in this class.
        final ResponseEntity<GetAccountResponseRoot> response = 
        		restTemplate.exchange(getConfiguration().getEndpoint().getUrl(),
        				HttpMethod.POST, httpEntity, GetAccountResponseRoot.class);

        // getBody is null when the backend replies without a body, and the next check covers that
        // case.
        final GetAccountResponseRoot responseRoot = response.getBody();

        // Any of three empty levels counts as a missing account: no body, no GetAccountResponse,
        // or a response whose account is null. For example, a request with division "D1" and
        // account "123" whose reply holds an empty response object fails with "Account D1 123 does
        // not exist".
        if (responseRoot == null || responseRoot.getGetAccountResponse() == null 
                || responseRoot.getGetAccountResponse().getAccount() == null) {
            throw new ResourceNotFoundException("Account "
                    + request.getGetAccountRequest().getDivisionID() + " "
                    + request.getGetAccountRequest().getAccountNumber()
                    + " does not exist");
        }
        // Only a reply that carries an account gets here, so callers need no null checks down to
        // getGetAccountResponse().getAccount().
        return responseRoot;
    }

    /**
     * Reads nothing from the request or the transaction, so every call gets the same data whatever
     * account was asked for.
     */
    @Override
    protected GetAccountResponseRoot createStubResponse(final GetAccountRequestRoot request,
                                                        final WebApiTransaction webApiTransaction) {

        AccountType accountType = new AccountType("billerCode", "COMMERCIAL", "description", "longDescription");
        // This single CodeDescription instance is passed to every code field below, so all of them
        // carry the same four values.
        CodeDescription codeDescription = new CodeDescription("billerCode", "enterpriseCode", "description", "longDescription");
        Name name = new Name(codeDescription, "lastName", "firstName", "", "companyName");
        ServiceAddress serviceAddress = new ServiceAddress("line1", "line2", "city", "state", "postalCode");
        // Arrays.asList returns a fixed-size list, so adding or removing phones on the stub reply
        // throws UnsupportedOperationException. The singletonList values below cannot be changed
        // at all.
        List<Phone> phone = Arrays.asList(new Phone("1234567890", "Home"), new Phone("4442223330", "Business"));
        List<LineOfBusinessDetail> lineOfBusinessDetail = Collections.singletonList(new LineOfBusinessDetail(codeDescription, codeDescription));
        ResponsibleParty responsibleParty = new ResponsibleParty(codeDescription, "name", "statementNameFormat");
        Identification identification = new Identification("taxType", "taxIdentifier", "1234");
        BillToName billToName = new BillToName(codeDescription, "lastName", "", "firstName");
        BillToAddress billToAddress = new BillToAddress("line1", "line2", "city", "state", "postalCode");
        AutoPayment autoPayment = new AutoPayment(codeDescription, codeDescription, Collections.singletonList(new Restriction(codeDescription, "Indicator")));
        // Amounts are built as BigDecimal from strings so they keep exactly two decimal places.
        // Dates are plain yyyy-MM-dd strings, and the last two arguments are left null.
        BillingDetail billingDetail = new BillingDetail("currentStatementId", "statementCode", "cycleDay", "2009-10-22", "2009-11-22", new BigDecimal("215.87"),
                codeDescription, "taxGroup", "dunningGroup", "futureDatedFlag", "ebppFlag", "paperlessFlag", new BigDecimal("215.87"), "2008-09-29", new BigDecimal("215.87"),
                new BigDecimal("215.87"), codeDescription, "2012-07-09", billToName, billToAddress, autoPayment, 31, new BigDecimal("215.87"),
                new BigDecimal("420.41"), new BigDecimal("420.42"), new BigDecimal("420.43"), null, null);
        AccountDetail accountDetail = new AccountDetail(new BigDecimal("222.56"), new BigDecimal("212.77"), new BigDecimal("202.45"), new BigDecimal("200.87"),
        		new BigDecimal("211.98"), new BigDecimal("123.98"), new BigDecimal("50.00"), "2008-09-29", "2009-09-29", "2009-10-22", codeDescription, "bulkFlag", codeDescription, responsibleParty, identification, Collections.singletonList(billingDetail));

        // The three values after divisionID come from UUIDGenerator.nextHex(4) rather than
        // literals; everything else is fixed text or the objects built above.
        GetAccount getAccount = new GetAccount("divisionID", UUIDGenerator.nextHex(4),
                UUIDGenerator.nextHex(4), UUIDGenerator.nextHex(4), "billingStationLevel0Code",
                "billingStationLevel1Code", "billingStationLevel2Code", "sourceFTACode", accountType, "accountStatus",
                "billerAccountStatus", "2009-09-29", "2011-09-29", "classification", name, serviceAddress, phone, lineOfBusinessDetail,
                accountDetail, AccountSegment.RESIDENTIAL.getValue(), createStubAccountHierarchyDetailList(), "UNLOCKED");
        
        // Alongside the account, the reply carries the fixed offset string "-07:00".
        return new GetAccountResponseRoot(new GetAccountResponse(getAccount, "-07:00"));
    }

    /**
     * Builds ten entries that share the same first value. One has second field "1", and nine have
     * second field "2", with last fields that step up by one.
     */
    private List<AccountHierarchyDetail> createStubAccountHierarchyDetailList() {
        return Arrays.asList(new AccountHierarchyDetail("TWU99999", "1", "8246106800000574"),
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045831"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045832"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045833"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045834"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045835"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045836"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045837"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045838"), 
                new AccountHierarchyDetail("TWU99999", "2", "8246100500045839"));
    }
    
}
