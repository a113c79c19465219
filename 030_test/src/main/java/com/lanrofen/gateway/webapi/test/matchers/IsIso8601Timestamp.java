/*
 * Hamcrest matchers for strings holding an ISO 8601 date-time with a zone offset, checked by
 * parsing; a shared stateless instance serves the plain check, and an anyOf wrapper also accepts
 * null.
 */
package com.lanrofen.gateway.webapi.test.matchers;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.hamcrest.core.AnyOf;
import org.hamcrest.core.IsNull;

class IsIso8601Timestamp extends TypeSafeMatcher<String> {

	private static final IsIso8601Timestamp ISO_8601_TIMESTAMP_MATCHER_INSTANCE = new IsIso8601Timestamp();
	private static final Matcher<String> ISO_8601_TIMESTAMP_OR_NULL_MATCHER_INSTANCE =
			AnyOf.<String>anyOf(IsNull.nullValue(), ISO_8601_TIMESTAMP_MATCHER_INSTANCE);


	@Override
	public void describeTo(final Description description) {
		description.appendText("ISO 8601 timestamp");
	}

	@Override
	protected boolean matchesSafely(final String item) {
		try {
			// The offset part, Z or a signed hours and minutes value, is required, so a local
			// date-time without one throws and the match fails.
			DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(item);
			return true;
		}
		catch (DateTimeParseException e) {
			return false;
		}
	}

	static Matcher<String> isIso8601Timestamp() {
		return ISO_8601_TIMESTAMP_MATCHER_INSTANCE;
	}

	static Matcher<String> isIso8601TimestampOrNull() {
		return ISO_8601_TIMESTAMP_OR_NULL_MATCHER_INSTANCE;
	}

}
