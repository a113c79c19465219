package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Immutable e-mail entry built by Jackson: the address and its status, both kept as received and
 * null when absent; the address is not checked for form.
 */
public class Email extends BaseJacksonSerializable {

    private final String address;
    private final String status;

    @JsonCreator
    public Email(
            @JsonProperty("address")
            String address,
            @JsonProperty("status")
            String status ) {
        this.address = address;
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

}
