/*
 * Carries a named configuration view and flattens it into java.util.Properties: a Map view gives
 * one entry per non-null value, and any other non-null view gives one entry under the name.
 */
package com.lanrofen.gateway.webapi.config;

import java.util.Map;
import java.util.Properties;

public class ConfigAdapter<T> {
    private String domain;
    private String name;
    private T view;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getView() {
        return view;
    }

    public void setView(T view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public Properties toProperties() {
        Properties properties = new Properties();
        if (view instanceof Map) {
            String qualifiedName;
            Map<?, ?> unqualifiedProperties = (Map<?, ?>) view;
            for (Map.Entry unqualifiedProperty : unqualifiedProperties.entrySet()) {
                if (unqualifiedProperty.getValue() != null) {
                    // Keys get the adapter name as a prefix: name "pool" with key "size" and value
                    // 5 gives "pool.size"="5". Null values are skipped because Properties rejects
                    // null.
                    qualifiedName = this.name + '.' + unqualifiedProperty.getKey();
                    properties.put(qualifiedName, String.valueOf(unqualifiedProperty.getValue()));
                }
            }
        } else if (view != null){
            // A non-map view is stored whole as its String.valueOf text. A null view matches
            // neither branch, so an empty Properties is returned.
            properties.put(name, String.valueOf(view));
        }
        return properties;
    }
}
