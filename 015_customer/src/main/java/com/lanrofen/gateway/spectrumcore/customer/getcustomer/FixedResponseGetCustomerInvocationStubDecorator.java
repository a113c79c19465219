/*
 * Builds a fixed GetCustomer reply so callers get a complete customer record without a remote
 * call. createStubResponse fills every nested part with literal values, wraps the customer in
 * GetCustomerResponse and then GetCustomerResponseRoot, and returns it. AbstractStubDecorator
 * decides when this reply is used in place of the real invocation.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer;

import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomer;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerResponse;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerResponseRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.Address;
import com.lanrofen.gateway.spectrumcore.customer.representation.CodeDescription;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerCategory;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerComment;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerStatus;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerType;
import com.lanrofen.gateway.spectrumcore.customer.representation.Email;
import com.lanrofen.gateway.spectrumcore.customer.representation.Identification;
import com.lanrofen.gateway.spectrumcore.customer.representation.Name;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.webapi.serviceclient.stub.AbstractStubDecorator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FixedResponseGetCustomerInvocationStubDecorator extends AbstractStubDecorator<GetCustomerRequestRoot, GetCustomerResponseRoot> {

	/**
	 * The request and transaction are not read, so every call returns the same shape whatever
	 * account was asked for. The only values not written as literals come from
	 * UUIDGenerator.nextHex(4).
	 */
	@Override
	protected GetCustomerResponseRoot createStubResponse(GetCustomerRequestRoot request,
			WebApiTransaction webApiTransaction) {
		
		// Type, status, category and the name's code all use the same four-string order:
		// billerCode, enterpriseCode, description, longDescription.
		CustomerType customerType = new CustomerType("billerCode", "enterpriseCode", "description", "longDescription");
		CustomerStatus customerStatus = new CustomerStatus("billerCode", "enterpriseCode", "description", "longDescription");
		CustomerCategory customerCategory = new CustomerCategory("billerCode", "enterpriseCode", "description", "longDescription");
		Name name = new Name(new CodeDescription("billerCode", "enterpriseCode", "description", "longDescription"), "lastName", "firstName", "middleName", "companyName");
		// Each list holds exactly one entry, except authorizedUsers, which holds two. This keeps
		// list handling exercised downstream.
		List<Phone> phone = Collections.singletonList(new Phone("1234567890", "Home"));
		List<Address> address = Collections.singletonList(new Address("statementCode", "line1", "line2", "city", "state", "postalCode"));
		Identification identification = new Identification("111816363", "taxType");
		List<Email> email = Collections.singletonList(new Email("NOEMAILS@EXAMPLE", "status"));
		List<String> authorizedUsers = Arrays.asList("authorizedUser1", "authorizedUser2");
		List<CustomerComment> customerComments = Collections.singletonList(new CustomerComment("commentIndex", "commentText"));
		
		// Arguments are positional and follow the GetCustomer constructor order. The second
		// argument fills accountNumber, the sixth fills customerNumber, and "1234" lands in
		// securityCode. Reordering them shifts values into the wrong fields without any compile
		// error, because most are Strings.
		GetCustomer customer = new GetCustomer("divisionID", UUIDGenerator.nextHex(4), "billingStationLevel1Code", 
				"billingStationLevel2Code", "sourceFTACode", UUIDGenerator.nextHex(4), customerType, customerStatus, 
				customerCategory, name, phone, address, identification, email, "privacyFlag", "1234", authorizedUsers,
				"creditClass", customerComments); 
		
		// The response time zone is also a literal rather than taken from the request.
		return new GetCustomerResponseRoot(new GetCustomerResponse(customer, "sourceSystemTimeZone"));
	}
}
