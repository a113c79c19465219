package com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation;

/**
 * Empty placeholder for the deleteCustomerPhone response body.
 */
public class DeleteCustomerPhoneResponse {

}
