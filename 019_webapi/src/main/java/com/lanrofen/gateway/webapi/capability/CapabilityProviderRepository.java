/*
 * Lookups for qualifiers by implementation name, for biller entity qualifiers, and for a
 * resource's entity qualifiers in the context of a web API transaction.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifier;

import java.util.List;

public interface CapabilityProviderRepository {

    List<Qualifier> findQualifiersForImplementation(String implementation);

    List<Qualifier> getBillerEntityQualifiers();

    List<EntityQualifier> findEntityQualifiersForResource(String resource, WebApiTransaction webApiTransaction);

}
