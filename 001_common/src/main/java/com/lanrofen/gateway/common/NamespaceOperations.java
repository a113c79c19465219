/*
 * Declares lookups and deletions of entries of type T that are keyed by a namespace (domain) and a
 * name. Deletions return a Long.
 */
package com.lanrofen.gateway.common;

import java.util.List;

public interface NamespaceOperations<T> {

	public List<T> findByDomain(String namespace);
	
	public T findByDomainAndName(String namespace, String name);
	
	
	public Long deleteByDomain(String namespace);
	
	
	public Long deleteByDomainAndName(String namespace, String name);
	
	
	public List<T> findNameWithVariantDomains(String domainVariants, String name);
	
	
	public List<T> findDomainWithVariantNames(String domain, String nameVariants);
}
