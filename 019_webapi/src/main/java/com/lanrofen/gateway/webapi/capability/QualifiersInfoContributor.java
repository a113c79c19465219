package com.lanrofen.gateway.webapi.capability;

import com.netflix.appinfo.ApplicationInfoManager;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

/**
 * Contributes the qualifiers advertised in the application's instance metadata to the /info endpoint.
 */
public class QualifiersInfoContributor implements InfoContributor {

    private ApplicationInfoManager applicationInfoManager;

    /**
     * Instantiates new instance.
     * @param applicationInfoManager Eureka library info manager.
     */
    public QualifiersInfoContributor(ApplicationInfoManager applicationInfoManager) {
        this.applicationInfoManager = applicationInfoManager;
    }

    /**
     * Adds info to /info endpoint json response.
     * @param builder info builder.
     */
    @Override
    public void contribute(Info.Builder builder) {
        // Metadata is reread on every call, so /info reflects the current instance metadata.
        Map<String, String> metadata = applicationInfoManager.getInfo().getMetadata();
        // TreeMap sorts keys, so the output order is stable across calls.
        Map<String, String> advertizedQualifiers = new TreeMap<>();

        for (Map.Entry<String, String> metadataEntry : metadata.entrySet()) {
            // Case-sensitive suffix match. "entityQualifier" is included; "qualifier" and
            // "Qualifiers" are not.
            if (metadataEntry.getKey().endsWith("Qualifier")) {
              advertizedQualifiers.put(metadataEntry.getKey(), metadataEntry.getValue());
            }
        }

        builder.withDetail("advertizedQualifiers", advertizedQualifiers);
    }
}
