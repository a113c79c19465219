/*
 * Public entry point to this package's matchers: each static method returns a matcher from the
 * package-private classes, and the nested Integration class holds the JSONArray link check so its
 * hasLink does not clash with the AtomLink one.
 */
package com.lanrofen.gateway.webapi.test.matchers;

import com.lanrofen.gateway.webapi.core.representation.AtomLink;

import java.util.Set;

import net.minidev.json.JSONArray;

import org.hamcrest.Matcher;

public final class Matchers {

	private Matchers() {
	}

	public static Matcher<String> isIso8601Date() {
		return IsIso8601Date.isIso8601Date();
	}

	public static Matcher<String> isIso8601DateOrNull() {
		return IsIso8601Date.isIso8601DateOrNull();
	}

	public static Matcher<String> isIso8601Timestamp() {
		return IsIso8601Timestamp.isIso8601Timestamp();
	}

	public static Matcher<String> isIso8601TimestampOrNull() {
		return IsIso8601Timestamp.isIso8601TimestampOrNull();
	}

	/**
	 * Each call builds a new matcher, whereas the date and timestamp methods return shared
	 * instances.
	 */
	public static Matcher<Set<AtomLink>> hasLink(final String rel, final String href) {
		return HasAtomLink.hasLink(rel, href);
	}

	/**
	 * Public like the matchers above, so tests in any package can check a JSONArray of links.
	 */
	public static final class Integration {

		private Integration() {
		}

		public static Matcher<JSONArray> hasLink(final String rel, final String href) {
			return HasJsonLink.hasLink(rel, href);
		}

	}

}
