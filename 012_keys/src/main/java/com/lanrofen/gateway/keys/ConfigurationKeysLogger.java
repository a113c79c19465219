/*
 * Prints key lists to the console through one shared SystemStreamLog, separate from any mojo's own
 * logger. Each public method writes a header line, usually with the list size, then delegates the
 * entries to logConfigurationKeys.
 */
package com.lanrofen.gateway.keys;

import java.util.List;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;

public class ConfigurationKeysLogger {

    private static Log LOGGER = new SystemStreamLog();

    /**
     * The configuration argument is the name of the pom property the keys were read from.
     */
    public static void logPomConfigurationKeys(String configuration, List<String> configurationKeys) {
        LOGGER.info(String.format("Found %d declared configuration key(s) in %s", configurationKeys.size(), configuration));
        logConfigurationKeys(configurationKeys);
    }

    public static void logRequiredConfigurationKeys(List<String> configurationKeys) {
        LOGGER.info(String.format("Found %d required configuration key(s)", configurationKeys.size()));
        logConfigurationKeys(configurationKeys);
    }

    public static void logMissingConfigurationKeys(List<String> configurationKeys) {
        LOGGER.info(String.format("Found %d required configuration key(s) missing from your pom.xml", configurationKeys.size()));
        logConfigurationKeys(configurationKeys);
    }

    /**
     * Unlike the other headers, this one carries no count.
     */
    public static void logMissingConsulKeys(List<String> missingKeys) {
        LOGGER.info("Warning the following required configuration key(s) missing from Consul storage");
        logConfigurationKeys(missingKeys);
    }

    public static void logObsoleteConfigurationKeys(List<String> configurationKeys) {
        LOGGER.info(String.format("Found %d obsolete configuration key(s) in your pom.xml", configurationKeys.size()));
        logConfigurationKeys(configurationKeys);
    }

    /**
     * Writes one "---- key" line per entry in list order and ends with an empty line so
     * consecutive groups stay apart. An empty list prints only the blank line.
     */
    private static void logConfigurationKeys(List<String> configurationKeys) {

        for(String configurationKey : configurationKeys) {
            LOGGER.info(String.format("---- %s", configurationKey));
        }

        LOGGER.info(String.format(""));
    }
}
