package com.lanrofen.gateway.webapi.core;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The owner of an invocation's settings, bound as a nested configuration object. It holds no
 * values yet; equals, hashCode and toString are reflective so that the reflective equals of the
 * enclosing settings compares owners by content, not identity.
 */
public class Owner {

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
