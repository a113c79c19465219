/*
 * Hamcrest matcher that passes when a set of AtomLink objects holds at least one link with the
 * same rel and href as a reference link; an empty set never matches, and describeTo names the
 * expected pair in failure messages.
 */
package com.lanrofen.gateway.webapi.test.matchers;

import com.lanrofen.gateway.webapi.core.representation.AtomLink;

import java.net.URI;
import java.util.Set;
import java.util.function.Predicate;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

public class HasAtomLink extends TypeSafeMatcher<Set<AtomLink>> {

	private final AtomLink linkToMatch;

	HasAtomLink(final AtomLink linkToMatch) {
		this.linkToMatch = linkToMatch;
	}

	@Override
	public void describeTo(final Description description) {
		String text = String.format(
				"Set containing Link[rel=%s, href=%s]",
				linkToMatch.getRel(),
				linkToMatch.getHref());
		description.appendText(text);
	}

	@Override
	protected boolean matchesSafely(final Set<AtomLink> links) {
		return links
				.stream()
				.filter(equalsRelAndHref(linkToMatch))
				.findFirst()
				.isPresent();
	}

	/**
	 * URI.create rejects a malformed href with IllegalArgumentException, so the error surfaces
	 * when the matcher is built, not when it runs.
	 */
	static HasAtomLink hasLink(final String rel, final String href) {
		AtomLink link = new AtomLink(rel, URI.create(href));
		return new HasAtomLink(link);
	}

	private Predicate<AtomLink> equalsRelAndHref(final AtomLink a) {
		return b -> a.getRel().equals(b.getRel()) && a.getHref().equals(b.getHref());
	}

}
