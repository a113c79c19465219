/*
 * Hamcrest matchers for strings in ISO 8601 calendar-date form: one shared stateless instance
 * checks by parsing, and a second wraps it with anyOf so that null also passes.
 */
package com.lanrofen.gateway.webapi.test.matchers;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.hamcrest.core.AnyOf;
import org.hamcrest.core.IsNull;

class IsIso8601Date extends TypeSafeMatcher<String> {

	private static final IsIso8601Date ISO_8601_DATE_MATCHER_INSTANCE = new IsIso8601Date();
	private static final Matcher<String> ISO_8601_DATE_OR_NULL_MATCHER_INSTANCE =
			AnyOf.<String>anyOf(IsNull.nullValue(), ISO_8601_DATE_MATCHER_INSTANCE);


	@Override
	public void describeTo(final Description description) {
		description.appendText("ISO 8601 date");
	}

	@Override
	protected boolean matchesSafely(final String item) {
		try {
			// Parsing must consume the whole text and resolves strictly, so a trailing time part
			// or an impossible day of month fails.
			DateTimeFormatter.ISO_LOCAL_DATE.parse(item);
			return true;
		}
		catch (DateTimeParseException e) {
			return false;
		}
	}

	static Matcher<String> isIso8601Date() {
		return ISO_8601_DATE_MATCHER_INSTANCE;
	}

	static Matcher<String> isIso8601DateOrNull() {
		return ISO_8601_DATE_OR_NULL_MATCHER_INSTANCE;
	}

}
