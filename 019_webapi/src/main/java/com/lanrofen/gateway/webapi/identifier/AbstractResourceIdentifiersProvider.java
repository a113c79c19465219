package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;

/**
 * Provides {@link ResourceIdentifiers} based off the given
 * {@link ResourceIdentifiers} or gateway id.
 */
public interface AbstractResourceIdentifiersProvider {
	
	/**
	 * @param identifiers
	 * 				the {@link ResourceIdentifiers} to be persisted
	 * @param transaction
	 * 				the {@link WebApiTransaction} being executed
	 * @return the {@link ResourceIdentifiers} populated with values from API
	 */
	ResourceIdentifiers createOrUpdate(ResourceIdentifiers identifiers, WebApiTransaction transaction);
	
	/**
	 * @param gatewayId
	 * 				the gateway id to be retrieved
	 * @param transaction
	 * 				the {@link WebApiTransaction} being executed
	 * @return the {@link ResourceIdentifiers} associated with the given gatewayId
	 */
	ResourceIdentifiers loadByGatewayId(String gatewayId, WebApiTransaction transaction);
}
