/*
 * Checks that Matchers.Integration.hasLink matches a JSON links array read with JsonPath on both
 * rel and href, so the same rel with a different href does not match.
 */
package com.lanrofen.gateway.webapi.test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.not;

import com.lanrofen.gateway.webapi.test.matchers.Matchers;
import com.jayway.jsonpath.JsonPath;

import net.minidev.json.JSONArray;

import org.junit.jupiter.api.Test;

/**
 * Outside the matchers' package, as the tests using this library are.
 */
class MatchersTest {

	@Test
	void jsonLinksAreMatchedByRelAndHref() {
		JSONArray links = JsonPath.read("{\"links\": [{\"rel\": \"self\", \"href\": \"/accounts/1\"}]}", "$.links");

		assertThat(links, Matchers.Integration.hasLink("self", "/accounts/1"));
		assertThat(links, not(Matchers.Integration.hasLink("self", "/accounts/2")));
	}
}
