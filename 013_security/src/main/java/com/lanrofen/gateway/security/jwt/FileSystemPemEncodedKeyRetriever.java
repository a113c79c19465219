/*
 * Loads the PEM text for an issuer from a file named after that issuer under a configured
 * location, resolved through Spring's ResourceLoader.
 */
package com.lanrofen.gateway.security.jwt;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class FileSystemPemEncodedKeyRetriever implements PemEncodedKeyRetriever {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemPemEncodedKeyRetriever.class);

    private ResourceLoader resourceLoader;
    private String pemEncodedLocationUrl;

    public FileSystemPemEncodedKeyRetriever(ResourceLoader resourceLoader, String pemEncodedLocationUrl){
        this.resourceLoader = resourceLoader;
        this.pemEncodedLocationUrl = pemEncodedLocationUrl;
    }

    @Override
    public String retrievePemEncodedKeyFor(String issuer) {
        // Example: location file:/keys and issuer Router give file:/keys/Router.pem.
        String pemFilePath = this.pemEncodedLocationUrl + "/" + issuer + ".pem";
        Resource resource = resourceLoader.getResource(pemFilePath);
        try (InputStream in = resource.getInputStream()){
            return new String(in.readAllBytes());
        } catch (IOException e) {
            // A missing or unreadable file is only logged, and the method then returns null,
            // leaving the caller to treat that as no key.
            LOGGER.warn("Unable to read PEM file at " + pemFilePath);
        }
        return null;
    }
}
