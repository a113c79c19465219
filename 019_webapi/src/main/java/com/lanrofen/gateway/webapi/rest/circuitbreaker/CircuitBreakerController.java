/*
 * Serves circuit breakers under /circuitbreakers. Listing builds one entity for each name the
 * registry holds, and loading by id builds one entity with its item links. The close, open and
 * reset POST operations write the command's forceClosed and forceOpen flags into the global
 * Archaius configuration instance. They then build the entity again from that same instance, so
 * the returned properties include the flags just written. Every entity is built from configuration
 * at request time, and nothing is cached in the controller.
 */
package com.lanrofen.gateway.webapi.rest.circuitbreaker;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.webapi.rest.EntityLinksHateoasLinkProviderFactory;
import com.lanrofen.gateway.webapi.rest.HateoasLinkProvider;
import com.lanrofen.gateway.webapi.rest.RestCollection;
import com.lanrofen.gateway.webapi.rest.RestCollectionBuilder;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.CircuitBreakerRegistry;
import com.netflix.config.ConfigurationManager;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.configuration.AbstractConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.EntityLinks;
import org.springframework.hateoas.server.ExposesResourceFor;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ExposesResourceFor(CircuitBreaker.class)
@RequestMapping(CircuitBreaker.RESOURCE_URI)
public class CircuitBreakerController {

    @Autowired
    private EntityLinks entityLinks;
    @Autowired
    private EntityLinksHateoasLinkProviderFactory hateoasLinkProviderFactory;
    @Autowired
    private CircuitBreakerRegistry circuitBreakerRegistry;

    @Deprecated
    @RequestMapping(method = RequestMethod.GET)
    public RestCollection<CircuitBreaker> getCircuitBreakers() {
        // Assigned inside the synchronized block below.
        List<CircuitBreaker> circuitBreakers = null;
        AbstractConfiguration configurationManager = ConfigurationManager.getConfigInstance();

        Set<String> circuitBreakerNames = circuitBreakerRegistry.getCircuitBreakerNames();
        // The monitor of the registry's own set is held while streaming over it. Writers that lock
        // the same set therefore cannot change it during iteration.
        synchronized (circuitBreakerNames) {
            // Items in this list get no item links, unlike the entity returned by
            // loadCircuitBreakerById. Only the collection link provider is handed to the builder.
            circuitBreakers = circuitBreakerNames.stream()
                    .map(c -> new CircuitBreaker(c, configurationManager, circuitBreakerRegistry.getMapLockerName(c)))
                    .collect(Collectors.toList());
        }

        return new RestCollectionBuilder<CircuitBreaker>()
                .withItems(circuitBreakers)
                .withHateoasLinkProvider(createBaseHateoasLinkProvider())
                .build();
    }

    /**
     * Binds the entity links for CircuitBreaker to its static link builders. The casts fix the
     * method references to Function<String, List<AtomLink>>.
     */
    private HateoasLinkProvider createBaseHateoasLinkProvider() {
        return hateoasLinkProviderFactory.create(entityLinks, CircuitBreaker.class, "circuitbreaker",
                (Function<String, List<AtomLink>>) CircuitBreaker::provideCollectionLinks,
                (Function<String, List<AtomLink>>) CircuitBreaker::provideItemLinks);
    }

    /**
     * The ".+" pattern lets the id keep its dots. For example, "svc.call" arrives whole and is not
     * cut at the dot as a file suffix.
     */
    @RequestMapping(value = "/{id:.+}", method = RequestMethod.GET)
    public CircuitBreaker loadCircuitBreakerById(@PathVariable("id") String id) {
        return createCircuitBreaker(id, ConfigurationManager.getConfigInstance());
    }

    /**
     * Reads the configuration it is given and asks the registry for the map locker name of the id,
     * then adds the item links built from the entity.
     */
    private CircuitBreaker createCircuitBreaker(String id, AbstractConfiguration configurationManager) {
        CircuitBreaker circuitBreaker = new CircuitBreaker(id, configurationManager, circuitBreakerRegistry.getMapLockerName(id));
        circuitBreaker.addLinks(createBaseHateoasLinkProvider().getItemLinks(circuitBreaker));

        return circuitBreaker;
    }

    /**
     * Sets both flags on every call so they are never left both true. Close sets forceClosed true
     * and forceOpen false.
     */
    @RequestMapping(value = "/{id:.+}/operations/close", method = RequestMethod.POST)
    public CircuitBreaker forceClose(@PathVariable("id") String id) {
        AbstractConfiguration configurationManager = ConfigurationManager.getConfigInstance();
        // The property name is built by forceClosedProperty(id), below.
        configurationManager.setProperty(forceClosedProperty(id), true);
        configurationManager.setProperty(forceOpenProperty(id), false);
        return createCircuitBreaker(id, configurationManager);
    }

    private String forceClosedProperty(String id) {
        return circuitBreakerProperty(id)
                + ".forceClosed";
    }

    /**
     * For id "orders" this gives "hystrix.command.orders.circuitBreaker". The callers append
     * ".forceClosed" or ".forceOpen" to it.
     */
    private String circuitBreakerProperty(String id) {
        return "hystrix.command." + id
                + ".circuitBreaker";
    }

    private String forceOpenProperty(String id) {
        return circuitBreakerProperty(id)
                + ".forceOpen";
    }

    @RequestMapping(value = "/{id:.+}/operations/open", method = RequestMethod.POST)
    public CircuitBreaker forceOpen(@PathVariable("id") String id) {
        AbstractConfiguration configurationManager = ConfigurationManager.getConfigInstance();
        configurationManager.setProperty(forceClosedProperty(id), false);
        configurationManager.setProperty(forceOpenProperty(id), true);
        return createCircuitBreaker(id,configurationManager);
    }

    @RequestMapping(value = "/{id:.+}/operations/reset", method = RequestMethod.POST)
    public CircuitBreaker reset(@PathVariable("id") String id) {
        AbstractConfiguration configurationManager = ConfigurationManager.getConfigInstance();
        configurationManager.setProperty(forceClosedProperty(id), false);
        configurationManager.setProperty(forceOpenProperty(id), false);
        return createCircuitBreaker(id,configurationManager);
    }
}
