/*
 * Checks that SimplePasswordGenerator returns exactly the requested number of characters, all
 * ASCII letters or digits, and uses the whole 62-character set.
 */
package com.lanrofen.gateway.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SimplePasswordGeneratorTest {

	private final PasswordGenerator generator = new SimplePasswordGenerator();

	@ParameterizedTest
	@ValueSource(ints = { 0, 1, 16, 100 })
	void generatesPasswordOfRequestedLengthFromLettersAndDigits(int length) {
		String password = generator.generate(length);
		// Length 0 must give an empty string, which the * pattern still matches.
		assertEquals(length, password.length());
		// The password is passed as the failure message, so a bad character is visible.
		assertTrue(password.matches("[a-zA-Z0-9]*"), password);
	}

	@Test
	void drawsOnEveryCharacterOfTheAlphabet() {
		// Missing any one of the 62 characters in 5000 draws has a chance of about e^-80.
		assertEquals(62, generator.generate(5000).chars().distinct().count());
	}
}
