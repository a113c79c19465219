package com.lanrofen.gateway.common;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Resolves entries by walking a dotted domain hierarchy from most to least specific, ending at the
 * root namespace.
 */
public abstract class NamespaceResolver<V,T extends NameValuePair<String,V>, R extends NamespaceOperations<T>>  {

	public static final String ROOT_NAMESPACE = "ROOT";
	
	protected R namespaceOperations;
	
	/**
	 * Optional. When it is null, every load goes to namespaceOperations. Keys take the form
	 * "namespace:key".
	 */
	Map<String,T> cache;
	
	
	protected void setCache(Map<String,T> cache){
		this.cache = cache;
	}
	
	/**
	 * The Namespace implicit root
	 *  
	 * @return the root namespace
	 */
	protected String getRootNamespace() {
		return ROOT_NAMESPACE;
	}

	
	/**
	 * Resolves based simply on the key in the root namespace
	 * 
	 * @param key
	 * @return the resolved entry or null
	 */
	protected T resolve(String key) {
		return resolve(getRootNamespace(),key,-1);
	}
	
	/**
	 * Loads an entry by namespace and key, using the cache when set
	 * (misses are cached as well).
	 * 
	 * @param namespace
	 * @param key
	 * @return the entry or null
	 */
	protected T load(String namespace,String key) {
		T returnValue = null;
		String cacheKey = (cache!=null?String.format("%s:%s", namespace,key):null);
		if(cache!=null) {
			returnValue = cache.get(cacheKey);
			// Misses are stored as null values, so containsKey tells a cached miss from an absent
			// entry. The map must accept null values, which ConcurrentHashMap does not.
			if (returnValue==null && cache.containsKey(cacheKey)) {
				return null;
			}
		}
		if(returnValue==null) {
			returnValue = namespaceOperations.findByDomainAndName(namespace, key);
			if(cache!=null) {
				cache.put(cacheKey, returnValue);
			}
		}
		return returnValue;
	}
	
	
	
	
	/**
	 * Resolves the key in the locale specific domains first, then
	 * in the prefixed domain hierarchy.
	 * 
	 * @param prefix
	 * @param locale
	 * @param domain
	 * @param key
	 * @param floor
	 * @return the resolved entry or null
	 */
	protected T resolve(String prefix,Locale locale,String domain, String key,int floor) {
		T returnValue = null;
		// Locale domains are tried in list order and bypass the cache.
		ArrayList<String> domainList = localeDomainList(locale,prefix,domain);
		for(String localizedDomain:domainList) {
			returnValue = namespaceOperations.findByDomainAndName(localizedDomain, key);
			if (returnValue!=null) {
				break;
			}
		}
		
		 // If not found, then just use the namespace only
		if (returnValue == null) {
			// Falls back to "prefix.domain" and its parents, then to the root.
			returnValue = resolve(String.format("%s.%s", prefix,domain), key,floor);
		}


		return returnValue;
	}
	
	
	/**
	 * 
	 * @param prefix
	 * @param locale
	 * @param domain
	 * @param key
	 * @return the resolved entry or null
	 */
	protected T resolve(String prefix,Locale locale,String domain, String key) {
		return resolve(prefix,locale,domain,key,-1);
	}
	
	
	
	/**
	 * Attempts to find a domain value based on the hierarchical 
	 * domain structure.  If the key is not found, the leading
	 * domain segment is dropped and the lookup repeated, finally
	 * falling back to the root namespace.
	 * 
	 * <pre>
	 * 	
	 * For Example:
	 * 
	 * resolve('watch.playback', 'failure') looks in
	 * 
	 * 	a)  watch.playback 
	 *  b)  playback 
	 *  c)  the root namespace 
	 * 
	 * </pre>
	 * 
	 * @param domain
	 * @param key
	 * @return the resolved entry or null
	 */
	protected T resolve(String domain, String key) {
		return resolve(domain,key,-1);
	}
	
	
	protected T resolve(String domain, String key, int floor) {
		T returnValue = null;
		// A null domain is treated as the root namespace.
		if (getRootNamespace().equals(domain) || (domain == null)) {
			returnValue = load(getRootNamespace(), key);
		} else {
			returnValue = recursiveMatch(domain, key, floor);
		}
		return returnValue;
	}

	
	
	

	/**
	 * Resolve the value within the given domain hierarchy.
	 *
	 * @param domain
	 * @param key
	 * @param floor minimal domain length to search
	 * @return value
	 */
	private T recursiveMatch(String domain, String key, int floor) {
		T t = null;
		int dotIndex;
		// The walk stops once the remaining domain is no longer than floor, and -1 never stops it
		// early. With floor 8, "watch.playback" (14) is tried but "playback" (8) is not; root is
		// still tried after.
		while ((!domain.isEmpty()) && (domain.length() > floor)) {
			 
			 t = load(domain,key);
			 if (t!=null) {
				 break;
			 }
			 
			 dotIndex = domain.indexOf('.');
			 // Drops the leading segment: "a.b.c" becomes "b.c", then "c", then empty. A domain
			 // starting with '.' gives dotIndex 0 and ends the walk.
			 domain = dotIndex > 0 ? domain.substring(domain.indexOf('.') + 1) : "";
		}

		 // If not found, fall back to the root namespace
		 if (t == null) {
			 t = load(getRootNamespace(), key);
		 }

		return t;
	}
	
	
	
	/**
	 * Get a property value
	 * 
	 * @param domain
	 * @param key
	 * @return the value or null
	 */
	public V getValue(String domain,String key) {
		T t = resolve(domain,key,-1);
		if (t != null) {
			return t.getValue();
		}
		return null;
	}
	
	
	/**
	 * Builds candidates, most specific first, such as "p.en_US_X.d", "p.en_US.d" and "p.en.d". With an
	 * empty country "p.en_US.d" becomes "p.en_.d".
	 */
	protected ArrayList<String> localeDomainList(Locale locale, String prefix,String domain) {
		ArrayList<String> domainList = new ArrayList<String>(3);
		// language
		domainList.add(String.format("%s.%s.%s", prefix,locale.getLanguage(), domain));

		// language_country
		domainList.add(0, String.format("%s.%s_%s.%s", prefix,locale.getLanguage(), locale.getCountry(), domain));

		// language_country_variant
		if ((locale.getVariant() != null) && !locale.getVariant().isEmpty()) {
			domainList.add(0, String.format("%s.%s_%s_%s.%s",
					prefix,
					locale.getLanguage(), 
					locale.getCountry(),
					locale.getVariant(), 
					domain));
		}

		// toString includes the extension part after '#', so that full form is tried first.
		if (locale.hasExtensions()) {
			domainList.add(0, String.format("%s.%s.%s", prefix,locale.toString(), domain));
		}

		return domainList;
	}
	
	
	
	/**
	 * Parse a Locale from a locale String
	 * <p>
	 * e.g. en, en_US_GB
	 * 
	 * @param localeString string
	 * @return Locale
	 */
	public static Locale fromString(String localeString) {
		// Limit -1 keeps empty trailing parts, so "en_" yields an empty country. A third part
		// starting with '#' is dropped, as in the form Locale.toString writes. Parts beyond the
		// third are ignored.
		final String[] parts = localeString.split("_", -1);
		final Locale locale;
		if (parts.length == 1) {
			locale = new Locale(parts[0]);
		} 
		else if (parts.length == 2 || (parts.length == 3 && parts[2].startsWith("#"))) {
			locale = new Locale(parts[0], parts[1]);
		} 
		else {
			locale = new Locale(parts[0], parts[1], parts[2]);
		}
		return locale;
	}
	
	
	
	
}
