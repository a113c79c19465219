package com.lanrofen.gateway.common.qualifier;

import com.lanrofen.gateway.common.XHeadersEnum;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * This is the service instance query functionality for requesting a specific qualifier of service.
 * 
 * This class is not immutable.
 * 
 * Extracting this value will be attempted in 1 of the following ways, in order from most precedent to least precedent:
 *   1.) Matrix variables in the request URI (e.g. /v1;someQualifier=someValue/someResources) - see {@link VersionFragmentMatrixVariablesExtractor} 
 *   2.) HTTP request header {@link #HTTP_HEADER_NAME} for the raw query
 *       (e.g. someQualifier=someValue, anotherQualifier=anotherValue)
 *       
 * Matrix Variables:
 *  - Can declare more than 1 (separated by ";")
 *  - Must come immediately after the version in the URI
 *  - Keys need to end in "Qualifier".
 *  - Must have the key and value (e.g. key=value)
 *  - no spaces
 *
 *       
 * HTTP request header:
 *  - Must be comma seperated.
 *  - Keys need to end in "Qualifier".
 *  - Must have the key and value (e.g. key=value)
 * </pre>
 */
public class ServiceRegistryQuery {

	static final String HTTP_HEADER_NAME = XHeadersEnum.X_CHARTER_SERVICE_REGISTRY_QUERY.getName();
	private static final String HTTP_HEADER_VALUE_SEPARATOR = ",";

	private static final String MATRIX_VARIABLE_VALUE_SEPARATOR = ";";

	public static final String QUALIFIER_KEY_SUFFIX = "Qualifier";

	private static final String QUERY_CLAUSE_KEY_VALUE_SEPARATOR = "=";

	private VersionFragmentMatrixVariablesExtractor versionFragmentMatrixVariablesExtractor;

	private String rawQuery;

	public ServiceRegistryQuery(VersionFragmentMatrixVariablesExtractor versionFragmentMatrixVariablesExtractor) {
		this.versionFragmentMatrixVariablesExtractor = versionFragmentMatrixVariablesExtractor;
	}

	private Map<String, String> clauses = new LinkedHashMap<>();

	public void extractClausesFromRequest(HttpServletRequest request) {
		extractClausesFromRequestUri(request);

		// The header is read only when the URI yields no matrix variables, so URI values take
		// precedence over it.
		if (StringUtils.isEmpty(rawQuery)) {
			extractClausesFromRequestHeader(request);
		}
	}

	private void extractClausesFromRequestUri(HttpServletRequest request) {
		rawQuery = versionFragmentMatrixVariablesExtractor.extract(request.getRequestURI());
		if (StringUtils.isNotBlank(rawQuery)) {
			// The extracted group always starts with ";", e.g. ";aQualifier=x;bQualifier=y"
			// becomes "aQualifier=x;bQualifier=y".
			String rawQueryWithLeadingSeparatorStripped = rawQuery
					.substring(MATRIX_VARIABLE_VALUE_SEPARATOR.length());
			String[] keyValuePairs = StringUtils.split(rawQueryWithLeadingSeparatorStripped,
					MATRIX_VARIABLE_VALUE_SEPARATOR);
			clauses = parseKeyValuePairs(keyValuePairs);
		}
	}

	private void extractClausesFromRequestHeader(HttpServletRequest request) {
		// With no header, rawQuery is null, split returns null and clauses becomes empty. split
		// also drops empty tokens, so "a,,b" gives two pairs.
		rawQuery = request.getHeader(HTTP_HEADER_NAME);

		String[] keyValuePairs = StringUtils.split(rawQuery, HTTP_HEADER_VALUE_SEPARATOR);
		clauses = parseKeyValuePairs(keyValuePairs);
	}

	/**
	 * Parse onto a map of key values pairs. If there are duplicated keys, only the
	 * last one wins. Leading and trailing white space of each pair is removed.
	 * Pairs that do not contain exactly one "=" or whose key does not end in
	 * "Qualifier" are skipped.
	 * 
	 * @param keyValuePairs
	 *            raw key value pairs
	 * @return Map<String, String> which is empty if there are no pairs
	 */
	private Map<String, String> parseKeyValuePairs(String[] keyValuePairs) {
		Map<String, String> valuesByKey = new LinkedHashMap<>();
		if (keyValuePairs != null) {
			for (String keyValuePair : keyValuePairs) {
				if (StringUtils.countMatches(keyValuePair, QUERY_CLAUSE_KEY_VALUE_SEPARATOR) == 1) {
					// Only the ends of the pair are trimmed: "aQualifier = x" gives the key
					// "aQualifier ", which fails the suffix check and is skipped.
					String[] keyAndValue = keyValuePair.trim().split(QUERY_CLAUSE_KEY_VALUE_SEPARATOR);
					// a pair like "key=" has no value part after the split
					if (keyAndValue.length == 2 && keyAndValue[0].endsWith(QUALIFIER_KEY_SUFFIX)) {
						valuesByKey.put(keyAndValue[0], keyAndValue[1]);
					}
				}
			}
		}
		return valuesByKey;
	}

	public String getRawQuery() {
		return rawQuery;
	}

	public Map<String, String> getClauses() {
		// Returns the field itself, so changes made by callers alter later counts and header
		// output.
		return clauses;
	}

	public long getClauseCount() {
		return clauses.size();
	}

	/**
	 * Get the query clauses formatted to be placed on an HTTP request header.
	 * 
	 * @return formatted HTTP header String
	 */
	public String getQueryFormattedForHeader() {
		// Null, not an empty string, when there are no clauses.
		if (getClauseCount() == 0) {
			return null;
		}
		// Insertion order is kept: {aQualifier=x, bQualifier=y} gives "aQualifier=x,bQualifier=y",
		// which the header parser reads back the same. A repeated key keeps its first position but
		// holds the last value.
		return clauses.entrySet().stream().map(c -> c.getKey() + "=" + c.getValue())
				.collect(Collectors.joining(","));
	}

}
