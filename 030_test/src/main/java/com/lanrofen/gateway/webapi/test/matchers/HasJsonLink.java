/*
 * Hamcrest matcher that scans a JSONArray of link objects, reading each entry as a map with rel
 * and href keys, and passes at the first entry whose two values equal the expected strings.
 */
package com.lanrofen.gateway.webapi.test.matchers;

import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

public class HasJsonLink extends TypeSafeMatcher<JSONArray> {

	private final String rel;
	private final String href;

	HasJsonLink(final String rel, final String href) {
		this.rel = rel;
		this.href = href;
	}

	@Override
	public void describeTo(final Description description) {
		String text = String.format("Array containing {rel=%s, href=%s}", rel, href);
		description.appendText(text);
	}

	@Override
	protected boolean matchesSafely(final JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) jsonArray.get(i);
			// A missing key yields null, and this.rel.equals(null) is false, so an entry lacking
			// either key is passed over rather than matched.
			String rel = map.get("rel");
			String href = map.get("href");
			if (this.rel.equals(rel) && this.href.equals(href)) {
				return true;
			}
		}

		return false;
	}

	static HasJsonLink hasLink(final String rel, final String href) {
		return new HasJsonLink(rel, href);
	}

}
