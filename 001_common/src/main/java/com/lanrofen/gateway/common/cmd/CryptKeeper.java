/*
 * Command-line tool that encrypts or decrypts exactly one positional argument with the key passed
 * as -k and prints the result. Apache Commons CLI parses the options, and EncryptUtils does the
 * cryptography. When encrypting, -n wraps the ciphertext as a named config entry. When decrypting,
 * parseCryptString unwraps such an entry first.
 */
package com.lanrofen.gateway.common.cmd;

import com.lanrofen.gateway.common.EncryptUtils;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;

/**
 *         Simple encryption/decryption utility
 */
public class CryptKeeper {

	/**
	 * Group 1 is the tag, group 2 the quoted name, and group 3 everything after one optional
	 * whitespace. For example, "{AES:'db'} xyz" gives "xyz". A name with non-word characters does
	 * not match.
	 */
	private static final Pattern ENCRYPTED_CONFIG_ENTRY_PATTERN = Pattern.compile("\\{(\\w*):'(\\w*)'\\}\\s?(.*)", Pattern.MULTILINE);

	private static final String MSG = "{AES:'%s'} %s";

	public static void main(String[] args) {
		Options options = new Options();
		options.addOption("e", "encrypt", false, "encrypt string");
		options.addOption("d", "decrypt", false, "decrypt string");
		options.addOption("k", "key", true, "key");
		options.addOption("n", "name", true, "the friendly name of the encrypted value");

		try {
			CommandLineParser parser = new DefaultParser();
			CommandLine line = parser.parse(options, args);

			String key = line.getOptionValue("key");
			EncryptUtils encryptUtils = new EncryptUtils(key);

			String in = getValidDataFromArgs(line.getArgs());

			String out = null;
			// Encrypt
			if (line.hasOption("encrypt")) {
				out = encryptUtils.encrypt(in);
				if (line.hasOption("name")) {
					String name = line.getOptionValue("name");
					out = String.format(MSG, name, out);
				}
			}

			// Decrypt
			if (line.hasOption("decrypt")) {
				out = encryptUtils.decrypt(parseCryptString(in));
			}

			System.out.println(out);
		} 
		catch (Exception e) {
			// Any failure, such as a wrong argument count, prints its message and exits with
			// status 1.
			System.err.println("Unexpected exception:" + e.getMessage());
			System.exit(1);
		}
	}

	public static String getValidDataFromArgs(String[] lines) throws Exception {
		if (lines.length != 1) {
			throw new Exception("missing data or invalid data");
		}
		return lines[0];
	}

	/**
	 * Extract the crypted body part from an encrypted config entry string, e.g.
	 * {AES:'name'} &lt;crypted data&gt;
	 *
	 * @param in string
	 * @return String crypted data
	 */
	public static String parseCryptString(String in) {
		final Matcher m = ENCRYPTED_CONFIG_ENTRY_PATTERN.matcher(in);
		if (!m.matches()) {
			// Input that is not in entry form is returned whole, so bare ciphertext also decrypts.
			return in;
		}

		final MatchResult r = m.toMatchResult();
		return r.group(3);
	}

}
