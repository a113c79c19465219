/*
 * Declares no fields, giving the delete reply a typed but empty body.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.delete;

import java.io.Serializable;

public class DeleteCustomerPhoneResponse implements Serializable {
}
