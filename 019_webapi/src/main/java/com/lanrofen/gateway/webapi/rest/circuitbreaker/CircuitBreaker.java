/*
 * Builds the REST entity for one circuit breaker. The constructor copies the configuration entries
 * under three prefixes for the given id into a map sorted by key, and stores the map locker name
 * the caller passes in. The controller's link provider calls the two static builders to get the
 * collection link and the item links, which include the close, open and reset operation URIs.
 */
package com.lanrofen.gateway.webapi.rest.circuitbreaker;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.webapi.identifier.UniqueQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.lanrofen.gateway.webapi.rest.AbstractResourceIdentifiersEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;

import org.apache.commons.configuration.AbstractConfiguration;

public class CircuitBreaker extends AbstractResourceIdentifiersEntity {

    private static final String RESOURCE_NAME = "circuitbreaker";
    /**
     * The char plus the string concatenation evaluates to "/circuitbreakers". The controller's
     * request mapping uses it as its base path.
     */
    public static final String RESOURCE_URI = '/' + RESOURCE_NAME + 's';


    /**
     * Keys are full configuration keys, such as "hystrix.command.orders.circuitBreaker.forceOpen".
     * The TreeMap keeps them in key order, and every value is stored as its toString() text.
     */
    @Getter
    private Map<String, String> properties;
    @Getter
    private String mapLocker;


    public CircuitBreaker(String id, AbstractConfiguration configurationManager, String mapLocker) {
        // The map must exist before the addProperties calls below, because they put into it.
        this.properties = new TreeMap<>();
        identifyByResource(RESOURCE_NAME, new UniqueQualifiedResourceIdentifiers(id, RESOURCE_NAME, Qualifiers.none()));
        // For id "orders" this reads the keys under "hystrix.command.orders". The two calls after
        // it do the same for the thread-pool and collapser prefixes.
        addProperties(String.format("hystrix.command.%s", id), configurationManager);
        addProperties(String.format("hystrix.threadpool.%s", id), configurationManager);
        addProperties(String.format("hystrix.collapser.%s", id), configurationManager);

        this.mapLocker = mapLocker;
    }

    @Override
    protected String getResourceName() {
        return RESOURCE_NAME;
    }

    /**
     * A key whose configured value is null is skipped, so it never reaches the map. A key read
     * again overwrites the earlier entry.
     */
    private void addProperties(String prefix, AbstractConfiguration configurationManager) {
        Iterator<String> keys = configurationManager.getKeys(prefix);
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = configurationManager.getProperty(key);
            if (value != null)
                properties.put(key, value.toString());
        }
    }


    /**
     * A collection gets only a self link.
     */
    static List<AtomLink> provideCollectionLinks(String collectionUri) {
        List<AtomLink> links = new ArrayList<>();
        links.add(new AtomLink("self", collectionUri));
        return links;
    }

    /**
     * For itemUri ".../circuitbreakers/orders" the close link is
     * ".../circuitbreakers/orders/operations/close". The three operation suffixes match the
     * controller's POST mappings.
     */
    static List<AtomLink> provideItemLinks(String itemUri) {
        List<AtomLink> links = new ArrayList<>();
        links.add(new AtomLink("self", itemUri));
        links.add(new AtomLink("close", itemUri + "/operations/close"));
        links.add(new AtomLink("open", itemUri + "/operations/open"));
        links.add(new AtomLink("reset", itemUri + "/operations/reset"));
        return links;
    }
}
