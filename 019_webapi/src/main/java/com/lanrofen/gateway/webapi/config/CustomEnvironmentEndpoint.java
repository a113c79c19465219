package com.lanrofen.gateway.webapi.config;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.boot.actuate.env.EnvironmentEndpoint;
import org.springframework.core.env.Environment;
import org.springframework.lang.Nullable;

/**
 * Custom {@link EnvironmentEndpoint} which allows configuration regarding whether or not to include system properties.
 */
public class CustomEnvironmentEndpoint extends EnvironmentEndpoint {
    
    /**
     * Any source whose name starts with "system" is hidden unless it is exactly one of the two
     * names below and its flag is set; "systemFoo" is always hidden.
     */
    private static final String SYSTEM_SOURCE_PREFIX = "system";
    static final String SYSTEM_ENVIRONMENT_SOURCE = "systemEnvironment";
    static final String SYSTEM_PROPERTIES_SOURCE = "systemProperties";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomEnvironmentEndpoint.class);

    /**
     * Both flags default to false, so system sources are hidden until a setter enables them.
     */
    private boolean systemEnvironmentIncluded;
    private boolean systemPropertiesIncluded;
    
    public CustomEnvironmentEndpoint(Environment environment) {
        super(environment);
    }
    
    /**
     * @return whether or not to include system environment properties in response for environment actuator endpoint
     */
    public boolean isSystemEnvironmentIncluded() {
        return systemEnvironmentIncluded;
    }
    
    /**
     * Enables configuration for whether or not to include system environment properties in response for environment actuator endpoint.
     * 
     * @param systemEnvironmentIncluded
     * 				whether or not to include system environment properties in response for environment actuator endpoint
     */
    public void setSystemEnvironmentIncluded(boolean systemEnvironmentIncluded) {
        this.systemEnvironmentIncluded = systemEnvironmentIncluded;
    }
    
    /**
     * @return whether or not to include system properties in response for environment actuator endpoint
     */
    public boolean isSystemPropertiesIncluded() {
        return systemPropertiesIncluded;
    }
    
    /**
     * Enables configuration for whether or not to include system properties in response for environment actuator endpoint.
     * 
     * @param systemPropertiesIncluded
     * 				whether or not to include system properties in response for environment actuator endpoint.
     */
    public void setSystemPropertiesIncluded(boolean systemPropertiesIncluded) {
        this.systemPropertiesIncluded = systemPropertiesIncluded;
    }
    
    /**
     * Each source's properties are replaced, in the descriptor's own map, by the post-processed
     * ones. Re-annotated, since the endpoint reads its operations from this class's methods.
     */
    @ReadOperation
    @Override
    public EnvironmentDescriptor environment(@Nullable String pattern) {
        EnvironmentDescriptor descriptor = super.environment(pattern);
        for (PropertySourceDescriptor source : descriptor.getPropertySources()) {
            Map<String, PropertyValueDescriptor> properties = postProcessSourceProperties(source.getName(), source.getProperties());
            source.getProperties().clear();
            source.getProperties().putAll(properties);
        }
        return descriptor;
    }
    
    protected Map<String, PropertyValueDescriptor> postProcessSourceProperties(String sourceName, Map<String, PropertyValueDescriptor> properties) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Post-processing properties from {}", sourceName);
        }
        
        // TreeMap orders the keys alphabetically in the response.
        Map<String, PropertyValueDescriptor> sortedProperties = new TreeMap<>();
        
        // A hidden source is passed on as an empty map rather than dropped.
        if (includingPropertiesFrom(sourceName)) {
            sortedProperties.putAll(properties);
        }
        
        return sortedProperties;
    }
    
    private boolean includingPropertiesFrom(String sourceName) {
        // A null source name throws NullPointerException here.
        return !sourceName.startsWith(SYSTEM_SOURCE_PREFIX)
                || includingSystemEnvironmentPropertySource(sourceName) 
                || includingSystemPropertiesPropertySource(sourceName);
    }
    
    private boolean includingSystemPropertiesPropertySource(String sourceName) {
        return SYSTEM_PROPERTIES_SOURCE.equals(sourceName) && systemPropertiesIncluded;
    }
    
    private boolean includingSystemEnvironmentPropertySource(String sourceName) {
        return SYSTEM_ENVIRONMENT_SOURCE.equals(sourceName) && systemEnvironmentIncluded;
    }
}
