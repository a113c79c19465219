/*
 * Cleans a text payload and then passes it to another reporter. Blank text is dropped, carriage
 * returns and line feeds are removed when the properties ask for it, and the value of each
 * configured JSON-style element is replaced with a mask. Element names are turned into pattern and
 * replacement pairs once, in the constructor, and the same pairs are reused on every report call.
 * The masking step sees the text after newline removal, and the delegate receives the final result
 * together with the same transaction.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.reporter;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.PayloadReportingProperties;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Performs report processing on a String payload. Forwards processed report to
 * the supplied delegate {@link TransactionReporter} implementation.
 * 
 */
public class PayloadReporter implements TransactionReporter {

	private final TransactionReporter delegate;
	private final boolean removeNewlineCharacters;
	private final List<SanitizableElement> sanitizableElements;

	public PayloadReporter(TransactionReporter delegate, PayloadReportingProperties properties) {

		this.delegate = delegate;
		this.removeNewlineCharacters = properties.isRemoveNewlineCharacters();

		// A missing list of element names becomes an empty list, so masking does nothing and only
		// the newline setting still applies.
		if (properties.getElementsToSanitize() != null) {
			this.sanitizableElements = properties.getElementsToSanitize().stream()
					.map(elementName -> new SanitizableElement(elementName)).collect(Collectors.toList());
		} else {
			this.sanitizableElements = Collections.emptyList();
		}

	}

	@Override
	public void report(String text, WebApiTransaction webApiTransaction) {

		// Null, empty and whitespace-only payloads stop here and never reach the delegate.
		if (StringUtils.isBlank(text)) {
			return;
		}

		String report = removeNewlineCharactersIfDesiredFrom(text);
		report = sanitizeElementsWithin(report);
		this.delegate.report(report, webApiTransaction);

	}

	private String removeNewlineCharactersIfDesiredFrom(String input) {

		String output = input;

		if (removeNewlineCharacters) {
			// Each character is removed on its own, so a lone \r, a lone \n and the pair \r\n all
			// disappear.
			output = StringUtils.remove(output, "\r");
			output = StringUtils.remove(output, "\n");
		}

		return output;

	}

	private String sanitizeElementsWithin(String input) {

		String output = input;

		// Each element's pattern runs on the output of the previous one, in configured order, and
		// the element name is placed into the pattern without escaping.
		for (SanitizableElement element : this.sanitizableElements) {
			output = output.replaceAll(element.getNameAndValueRegex(), element.getNameAndMaskReplacement());
		}

		return output;

	}

	private class SanitizableElement {

		private static final String NAME_REGEX_FORMAT = "\"%s\"";
		// [^\]] is a negated character class, meaning "any character except ]"
		private static final String ARRAY_VALUE_REGEX = "\\[[^\\]]*\\]";
		// [^"] is a negated character class, meaning "any character except "
		private static final String TEXT_SCALAR_VALUE_REGEX = "\"[^\"]*\"";
		// [^,\}] is a negated character class, meaning "any character except , or }"
		private static final String NUMERIC_SCALAR_VALUE_REGEX = "[^,\\}]*";
		/**
		 * Matches the quoted name, a colon with no space after it, then the first alternative that
		 * fits: a bracketed array, a quoted string, or anything up to the next comma or closing
		 * brace. With element pin, {"pin":"1234","n":5} becomes {"pin":*****,"n":5}, and with
		 * element n the value 5 becomes *****.
		 */
		private static final String NAME_AND_VALUE_REGEX_FORMAT = "\"%s\":(" //
				+ ARRAY_VALUE_REGEX + "|" //
				+ TEXT_SCALAR_VALUE_REGEX + "|" //
				+ NUMERIC_SCALAR_VALUE_REGEX //
				+ ")";
		/**
		 * Keeps the quoted name and colon so the output still shows which element was masked.
		 */
		private static final String NAME_AND_MASK_REPLACEMENT_FORMAT = "\"%s\":*****";

		private String nameAndValueRegex;
		private String nameAndMaskReplacement;

		public SanitizableElement(String element) {

			this.nameAndValueRegex = String.format(NAME_AND_VALUE_REGEX_FORMAT, element);
			this.nameAndMaskReplacement = String.format(NAME_AND_MASK_REPLACEMENT_FORMAT, element);

		}

		public String getNameAndValueRegex() {
			return nameAndValueRegex;
		}

		public String getNameAndMaskReplacement() {
			return nameAndMaskReplacement;
		}

	}

}
