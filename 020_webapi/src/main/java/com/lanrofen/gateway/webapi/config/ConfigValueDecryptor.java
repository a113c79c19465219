/*
 * Turns a stored encrypted config entry string into plain text by parsing it as an
 * EncryptedConfigEntry and passing that entry's value to EncryptUtils.decrypt.
 */
package com.lanrofen.gateway.webapi.config;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.domain.EncryptedConfigEntry;

public class ConfigValueDecryptor {

    private EncryptUtils encryptUtils;

    public ConfigValueDecryptor(EncryptUtils encryptUtils) {
        this.encryptUtils = encryptUtils;
    }

    public String decrypt(String encryptedValue) {
        try {
            EncryptedConfigEntry encryptedConfigEntry = new EncryptedConfigEntry(encryptedValue);
            return encryptUtils.decrypt(encryptedConfigEntry.getValue());
        } catch (Exception e) {
            throw new IllegalArgumentException("EncryptedConfigEntry format error");
        }
    }
}
