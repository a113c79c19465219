/*
 * Holds a config value tagged with its cipher and key name, written as {ALGORITHM:'keyName'}
 * value. The string constructor parses that form and resolves the algorithm through
 * Cipher.getInstance. toString writes it back with no space, which the parser's optional
 * whitespace still accepts.
 */
package com.lanrofen.gateway.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class EncryptedConfigEntry {

    /**
     * Group 1 is the algorithm and group 2 the key name, both word characters only, so a
     * transformation with slashes does not match; group 3 is the rest. matches() needs the whole
     * input to fit, so a value with a line break fails.
     */
    private static final Pattern ENCRYPTED_CONFIG_ENTRY_PATTERN = Pattern.compile("\\{(\\w*):'(\\w*)'\\}\\s?(.*)", Pattern.MULTILINE);

    private Cipher cipher = null;
    private String value = null;
    private String keyName = null;

    public EncryptedConfigEntry(Cipher cipher, String keyName, String value) {

        assert cipher != null;
        this.cipher = cipher;

        assert value != null && !value.isEmpty();
        this.value = value;

        assert keyName != null && !keyName.isEmpty();
        this.keyName = keyName;
    }

    public EncryptedConfigEntry(String in) throws Exception {

        Matcher m = ENCRYPTED_CONFIG_ENTRY_PATTERN.matcher(in);

        if (!m.matches())
            throw new Exception("unrecognized key format");

        MatchResult r = m.toMatchResult();

        this.value = r.group(3);
        this.keyName = r.group(2);
        this.cipher = Cipher.getInstance(r.group(1));
    }

    @JsonIgnore
    public Cipher getCipher() {
        return cipher;
    }

    @SuppressWarnings("unused")
    public String getAlgorithm() {
        return cipher.getAlgorithm();
    }

    public String getValue() {
        return value;
    }

    public String getKeyName() {
        return keyName;
    }

    @Override
    public String toString() {
        return String.format("{%s:'%s'}%s", cipher.getAlgorithm(), keyName, value);
    }
}
