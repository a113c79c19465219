/*
 * Builds a canned account lookup response, so callers can get an answer without a real lookup
 * taking place. createStubResponse assembles the object graph from the bottom up. First come the
 * leaf values: codes, names, addresses and phones. Then comes the billing detail that embeds the
 * bill-to name, bill-to address and auto-payment, then the account detail holding that billing
 * detail. Last, the top-level account is wrapped in the response and root types. Apart from three
 * generated identifiers every value is a literal, and the request and transaction are never read,
 * so every request gets the same answer.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.spectrumcore.account.representation.AccountDetail;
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
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.webapi.serviceclient.stub.AbstractStubDecorator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FixedResponseGetAccountStubDecorator

	extends AbstractStubDecorator<GetAccountRequestRoot, GetAccountResponseRoot>

	{

	/**
	 * Neither argument is consulted; the result depends only on the literals below and the three
	 * identifiers generated at call time.
	 */
	@Override
	protected GetAccountResponseRoot createStubResponse(GetAccountRequestRoot request,
			WebApiTransaction webApiTransaction)
		{

		AccountType accountType = new AccountType("billerCode", "COMMERCIAL", "description", "longDescription");
		// This single instance is passed into every constructor slot that takes a CodeDescription.
		// The name, line-of-business entry, responsible party, auto-payment, restriction, billing
		// detail and account detail therefore all refer to the same object.
		CodeDescription codeDescription = new CodeDescription("billerCode", "enterpriseCode", "description", "longDescription");
		Name name = new Name(codeDescription, "lastName", "firstName", "", "companyName");
		ServiceAddress serviceAddress = new ServiceAddress("line1", "line2", "city", "state", "postalCode");
		// Arrays.asList returns a fixed-size list, so adding or removing phones on the returned
		// response throws UnsupportedOperationException, though replacing an element is allowed.
		List<Phone> phone = Arrays.asList(new Phone("1234567890", "Home"),new Phone("4442223330", "Business"));
		// singletonList is immutable, so this list and the other singleton lists built here always
		// hold exactly one element and reject changes.
		List<LineOfBusinessDetail> lineOfBusinessDetail = Collections.singletonList(new LineOfBusinessDetail(codeDescription, codeDescription));
		ResponsibleParty responsibleParty = new ResponsibleParty(codeDescription, "name", "statementNameFormat");
		Identification identification = new Identification("taxType", "taxIdentifier", "1234");
		BillToName billToName = new BillToName(codeDescription, "lastName", "", "firstName");
		BillToAddress billToAddress = new BillToAddress("line1", "line2", "city", "state", "postalCode");
		AutoPayment autoPayment = new AutoPayment(codeDescription, codeDescription, Collections.singletonList(new Restriction(codeDescription, "Indicator")));
		// Amounts are built from strings, so each BigDecimal keeps the written scale. For example,
		// new BigDecimal("215.87") has scale 2 and is not equal by equals to 215.870, though
		// compareTo returns 0. The last two arguments are passed as null.
		BillingDetail billingDetail = new BillingDetail("currentStatementId", "statementCode", "cycleDay", "2009-10-22", "2009-11-22", new BigDecimal("215.87"), codeDescription, "taxGroup", "dunningGroup", "futureDatedFlag", "ebppFlag", "paperlessFlag", new BigDecimal("215.87"), "2008-09-29", new BigDecimal("215.87"), new BigDecimal("215.87"), codeDescription, "2012-07-09", billToName, billToAddress, autoPayment, 31, new BigDecimal("215.87"), new BigDecimal("420.41"), new BigDecimal("420.42"), new BigDecimal("420.43"), null, null);
		// The account detail gets a one-element list holding the billing detail built above, so
		// readers of that list see exactly that entry.
		AccountDetail accountDetail = new AccountDetail(new BigDecimal("222.56"), new BigDecimal("212.77"), new BigDecimal("202.45"), new BigDecimal("200.87"), new BigDecimal("211.98"), new BigDecimal("123.98"), new BigDecimal("50.00"), "2008-09-29", "2009-09-29", "2009-10-22", codeDescription, "bulkFlag", codeDescription, responsibleParty, identification, Collections.singletonList(billingDetail));
		// The second, third and fourth arguments are the only values produced per call, each from
		// UUIDGenerator.nextHex(4). Every other field is fixed.
		GetAccount getAccount = new GetAccount("divisionID", UUIDGenerator.nextHex(4), UUIDGenerator.nextHex(4), UUIDGenerator.nextHex(4), "billingStationLevel0Code", "billingStationLevel1Code", "billingStationLevel2Code", "sourceFTACode", accountType, "accountStatus", "billerAccountStatus", "2009-09-29", "2011-09-29", "classification", name, serviceAddress, phone, lineOfBusinessDetail, accountDetail, "Residential", null, "UNLOCKED");

		// Wraps the account in the response and the response in the root type that the decorator's
		// generic parameters require; the second argument is a fixed string.
		return new GetAccountResponseRoot(new GetAccountResponse(getAccount, "-07:00"));

		}

	}
