package com.lanrofen.gateway.common.qualifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for extracting out the Matrix Variable fragments in the URI.
 */

public class VersionFragmentMatrixVariablesExtractor {

	/**
	 * Group 1 captures every ";key=value" after a version such as /v1 or /v1.2.3, including the
	 * leading ";". A slash must follow.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\/v\\d+(?:\\.\\d+){0,2}((?:;\\w+=[\\w-]+)*)\\/");

	public String extract(String uri) {
		Matcher matcher = PATTERN.matcher(uri);
		if (matcher.find() && StringUtils.isNotBlank(matcher.group(1))) {
			return matcher.group(1);
		} else {
			return null;
		}
	}
}
