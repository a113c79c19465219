/*
 * Builds the three kinds of qualified resource identifiers (gateway, source system and unique)
 * through inner builders obtained from the factory's new...Builder methods. Because the builders
 * are inner classes, they share the factory's qualifier registry, optional identifier provider and
 * biller list. A caller sets a resource and, optionally, qualifiers and optional components, then
 * calls build. Source-system-aware builds also take biller or non-biller source system IDs. Those
 * builds validate state, look up qualifiers from the registry when none were given, and replace a
 * biller ID's designator with the biller named in the qualifiers. Gateway builds then pass their
 * IDs through the provider's createOrUpdate before wrapping the result.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;
import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.identifier.AbstractResourceIdentifiersProvider;
import com.lanrofen.gateway.webapi.identifier.GatewayQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.SourceSystemQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.UniqueQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates QualifiedResourceIdentifiers through gateway, source system and unique identifier builders.
 */
public class QualifiedResourceIdentifiersFactory {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(QualifiedResourceIdentifiersFactory.class);

	/**
	 * Consulted only by the source-system-aware builders, and only when no qualifiers were
	 * supplied.
	 */
	private CapabilityQualifierRegistry capabilityQualifierRegistry;
	/**
	 * When empty, gateway builds fail validation; source system and unique builds never read it.
	 */
	private Optional<AbstractResourceIdentifiersProvider> resourceIdentifiersProvider;
	/**
	 * Handed to each SourceSystemQualifiedResourceIdentifiers this factory builds.
	 */
	private List<String> billers;
	
	/**
	 * Creates a new factory.
	 * @param capabilityQualifierRegistry see {@link CapabilityQualifierRegistry}
	 * @param resourceIdentifiersProvider
	 */
	public QualifiedResourceIdentifiersFactory(CapabilityQualifierRegistry capabilityQualifierRegistry,
											   Optional<AbstractResourceIdentifiersProvider> resourceIdentifiersProvider,
											   List<String> billers) {
		this.resourceIdentifiersProvider = resourceIdentifiersProvider;
		this.capabilityQualifierRegistry = capabilityQualifierRegistry;
		this.billers = billers;
	}
	/**
	 * Retrieves a new {@link GatewayIdentifiersBuilder}
	 * @return GatewayIdentifiersBuilder
	 */
	public GatewayIdentifiersBuilder newGatewayIdentifiersBuilder(WebApiTransaction webApiTransaction) {
		// Each call returns a fresh builder bound to the given transaction, so state set on one
		// builder stays out of any other.
		return new GatewayIdentifiersBuilder(webApiTransaction);
	}
	
	/**
	 * Builder for {@link GatewayQualifiedResourceIdentifiers}
	 */
	public class GatewayIdentifiersBuilder extends AbstractSourceSystemAwareIdentifierBuilder {

		/**
		 * Collects every non-biller ID given, plus the canonicalized biller ID appended during
		 * build; all of them go to the provider together.
		 */
		private List<SourceSystemIdentifier> canonicalSourceSystemIdentifiers = new ArrayList<SourceSystemIdentifier>();

		public GatewayIdentifiersBuilder(WebApiTransaction webApiTransaction) {
			super(webApiTransaction);
		}

		/**
		 * Unlike the source system builder, this may be called repeatedly, and each call adds
		 * another ID instead of replacing the previous one.
		 */
		public AbstractSourceSystemAwareIdentifierBuilder withNonBillerSourceSystemIdentifier(SourceSystemIdentifier sourceSystemIdentifier) {
			canonicalSourceSystemIdentifiers.add(sourceSystemIdentifier);
			return this;
		}
		
		/**
		 * Builds a new GatewayQualifiedResourceIdentifiers based on given state.  If not already given, looks up
		 * entity qualifiers for the resource and entity qualifier filters from the associated qualifier registry.  Requires at least
		 * a resource name and at least one source system ID.
		 * @return GatewayQualifiedResourceIdentifiers
		 * @throws IllegalArgumentException if required state is absent
		 */
		@Override
		public QualifiedResourceIdentifiers build() {
			validateState("Gateway");
			
			// Must run before canonicalization below, because canonicalizeBillerSystemIdentifier
			// reads the biller name from these qualifiers.
			findEntityQualifiersIfTheyHaveNotBeenProvided();
			
			if (billerSystemIdentifier != null) {
				// The biller ID is appended after any non-biller IDs, with its designator replaced
				// by the biller name from the qualifiers.
				canonicalSourceSystemIdentifiers.add(canonicalizeBillerSystemIdentifier());
			}
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(createLogMessageBuilder().text("Building Gateway Identifier").build());
			}
			
			ResourceIdentifiers sourceIdentifiers = new ResourceIdentifiers(resource, canonicalSourceSystemIdentifiers);
			// The provider receives the resource with all collected source system IDs and returns
			// the identifiers it created or updated; only that result is wrapped with the
			// qualifiers.
			ResourceIdentifiers unqualifiedIdentifiers = resourceIdentifiersProvider.get().createOrUpdate(sourceIdentifiers, webApiTransaction);
			GatewayQualifiedResourceIdentifiers identifiers = new GatewayQualifiedResourceIdentifiers(unqualifiedIdentifiers, qualifiers);
			identifiers.addOptionalComponents(optionalComponents);
			return identifiers;
		}
		
		@Override
		protected void validateState(String type) {
			super.validateState(type);
			// Runs after the base resource check, so a blank resource is reported first even when
			// the provider is absent.
			if (!resourceIdentifiersProvider.isPresent()) throw new IllegalStateException("Gateway Identifiers have not been enabled for this application");
			// Either kind of ID satisfies this rule: a biller alone, non-biller IDs alone, or both
			// together.
			if ((billerSystemIdentifier == null) &&
				(canonicalSourceSystemIdentifiers.isEmpty())) {
				throw stateValidationException(type, "when no source system IDs exist");
			}
		}
	}

	public SourceSystemIdentifiersBuilder newSourceSystemIdentifiersBuilder(WebApiTransaction webApiTransaction) {
		return new SourceSystemIdentifiersBuilder(webApiTransaction);
	}
	
	public class SourceSystemIdentifiersBuilder extends AbstractSourceSystemAwareIdentifierBuilder {

		/**
		 * Holds a single ID; a later call to withNonBillerSourceSystemIdentifier replaces the
		 * earlier one.
		 */
		private SourceSystemIdentifier canonicalSourceSystemIdentifier;

		public SourceSystemIdentifiersBuilder(WebApiTransaction webApiTransaction) {
			super(webApiTransaction);
		}

		public AbstractSourceSystemAwareIdentifierBuilder withNonBillerSourceSystemIdentifier(SourceSystemIdentifier sourceSystemIdentifier) {
			canonicalSourceSystemIdentifier = sourceSystemIdentifier;
			return this;
		}

		public QualifiedResourceIdentifiers build() {
			validateState("Source System");
			
			findEntityQualifiersIfTheyHaveNotBeenProvided();
			
			if (billerSystemIdentifier != null) {
				// Validation has already rejected a non-biller ID alongside a biller, so this
				// assignment fills an empty field.
				canonicalSourceSystemIdentifier = canonicalizeBillerSystemIdentifier();
			}
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(createLogMessageBuilder()
						.datum("SourceSystemIdentifier", canonicalSourceSystemIdentifier)
						.text("Building Source System Identifier").build());
			}
			
			// Built locally from the resource, qualifiers and the single ID; unlike the gateway
			// builder, this path makes no provider call.
			SourceSystemQualifiedResourceIdentifiers identifiers =
					new SourceSystemQualifiedResourceIdentifiers(resource, qualifiers, canonicalSourceSystemIdentifier, billers);
			identifiers.addOptionalComponents(optionalComponents);
			return identifiers;
		}
		
		@Override
		protected void validateState(String type) {
			super.validateState(type);
			// Exactly one of the biller or non-biller ID must be set; for example, giving both
			// throws "Cannot create Source System ResourceIdentifiers when more than one source
			// system ID exists".
			if ((billerSystemIdentifier == null) && (canonicalSourceSystemIdentifier == null)) throw stateValidationException(type, "when no source system IDs exist");
			if ((billerSystemIdentifier != null) && (canonicalSourceSystemIdentifier != null)) throw stateValidationException(type, "when more than one source system ID exists");
		}
	}

	public UniqueIdentifiersBuilder newUniqueIdentifiersBuilder(WebApiTransaction webApiTransaction) {
		return new UniqueIdentifiersBuilder(webApiTransaction);
	}
	
	public class UniqueIdentifiersBuilder extends AbstractIdentifiersBuilder {
		
		/**
		 * Must be non-blank by build time; isBlank also rejects values that are only whitespace.
		 */
		private String uniqueIdentifier;

		public UniqueIdentifiersBuilder(WebApiTransaction webApiTransaction) {
			super(webApiTransaction);
		}

		public UniqueIdentifiersBuilder withUniqueIdentifier(String uniqueIdentifier) {
			this.uniqueIdentifier = uniqueIdentifier;
			return this;
		}

		/**
		 * Builds a new UniqueQualifiedResourceIdentifiers based on given state.
		 * Requires a resource name and a unique identifier value.
		 * Uses no qualifiers when none were given.
		 * @return UniqueQualifiedResourceIdentifiers
		 * @throws IllegalArgumentException if required state is absent
		 */
		public QualifiedResourceIdentifiers build() {
			validateState("Unique");
			
			// Unique builds never consult the registry; when no qualifiers were given, they get
			// Qualifiers.none().
			if (qualifiers == null) qualifiers = Qualifiers.none();
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(createLogMessageBuilder().text("Building Unique Identifier").build());
			}
			
			UniqueQualifiedResourceIdentifiers identifiers = new UniqueQualifiedResourceIdentifiers(uniqueIdentifier, resource, qualifiers);
			identifiers.addOptionalComponents(optionalComponents);
			return identifiers;
		}
		
		@Override
		protected void validateState(String type) {
			super.validateState(type);
			if (StringUtils.isBlank(uniqueIdentifier)) throw stateValidationException(type, "without unique identifier value");
		}
	}

	/**
	 * Base class for builders that are given source system identifiers
	 */
	public abstract class AbstractSourceSystemAwareIdentifierBuilder extends AbstractIdentifiersBuilder {
		
		/**
		 * Passed to the registry lookup in build; entries come from withEntityQualifierFilter and
		 * withBillerSystemIdentifier, in call order.
		 */
		protected List<String> entityQualifierFilters = new ArrayList<String>();
		/**
		 * Raw biller ID as supplied; its designator is only resolved to a biller name during
		 * build.
		 */
		protected SourceSystemIdentifier billerSystemIdentifier;

		public AbstractSourceSystemAwareIdentifierBuilder(WebApiTransaction webApiTransaction) {
			super(webApiTransaction);
		}

		/**
		 * Adds an entity qualifier filter to aid in looking up qualifiers from the associated qualifier registry.
		 * @param entityQualifierFilter may be given multiple times
		 * @return this
		 * @see CapabilityQualifierRegistry
		 */
		public AbstractSourceSystemAwareIdentifierBuilder withEntityQualifierFilter(String entityQualifierFilter) {
			entityQualifierFilters.add(entityQualifierFilter);
			return this;
		}

		public AbstractSourceSystemAwareIdentifierBuilder withBillerSystemIdentifier(SourceSystemIdentifier sourceSystemIdentifier) {
			this.billerSystemIdentifier = sourceSystemIdentifier;
			// A non-null biller also contributes its system designator as a filter, so the
			// registry lookup can find the matching biller; a null argument sets the field to null
			// and adds no filter.
			if (billerSystemIdentifier != null) {
				entityQualifierFilters.add(billerSystemIdentifier.getSystemDesignator());
			}
			return this;
		}
		
		abstract public AbstractSourceSystemAwareIdentifierBuilder withNonBillerSourceSystemIdentifier(SourceSystemIdentifier sourceSystemIdentifier);
		
		protected void findEntityQualifiersIfTheyHaveNotBeenProvided() {
			// Supplied qualifiers take precedence, and in that case the collected filters are not
			// used at all.
			if (qualifiers == null) {
				qualifiers = capabilityQualifierRegistry.findEntityQualifiers(resource, entityQualifierFilters, webApiTransaction);
			}
		}
		
		protected SourceSystemIdentifier canonicalizeBillerSystemIdentifier() {
			// The biller name comes from the qualifiers, not from the supplied designator; only
			// the designator is swapped, and the instance ID and entity ID carry over.
			String billingSystemDesignator = qualifiers.getBiller();
			// Thrown when the qualifiers name no biller; the message quotes the designator the
			// caller supplied.
			if (billingSystemDesignator == null) throw new IllegalArgumentException("'" + billerSystemIdentifier.getSystemDesignator() + "' could not be resolved as the name of a biller");
			return new SourceSystemIdentifier(billingSystemDesignator, billerSystemIdentifier.getSystemInstanceId(), billerSystemIdentifier.getEntityId());
		}
	}
	
	public abstract class AbstractIdentifiersBuilder {

		protected WebApiTransaction webApiTransaction;
		protected String resource;
		protected Qualifiers qualifiers;
		/**
		 * LinkedHashMap keeps components in first-insertion order; repeating a key replaces its
		 * value but keeps its position.
		 */
		protected Map<String, String> optionalComponents = new LinkedHashMap<>();

		public AbstractIdentifiersBuilder(WebApiTransaction webApiTransaction) {
			this.webApiTransaction = webApiTransaction;
		}

		/**
		 * Resource name for the QualifiedResourceIdentifiers to build.  Required.
		 * @param resource
		 * @return this
		 */
		public AbstractIdentifiersBuilder withResource(String resource) {
			this.resource = resource;
			return this;
		}

		/**
		 * Qualifiers to apply to created QualifiedResourceIdentifiers.  Optional.  If given
		 * this argument, factory will NOT attempt to fetch qualifiers from associated registry.  Optional.
		 * @param qualifiers
		 * @return this
		 */
		public AbstractIdentifiersBuilder withQualifiers(Qualifiers qualifiers) {
			this.qualifiers = qualifiers;
			return this;
		}

		/**
		 * Adds the given optional component to created QualifiedResourceIdentifiers.  May be called multiple times.
		 * @param key
		 * @param value
		 * @return this
		 */
		public AbstractIdentifiersBuilder withOptionalComponent(String key, String value) {
			optionalComponents.put(key, value);
			return this;
		}
		
		abstract public QualifiedResourceIdentifiers build();
		
		protected void validateState(String type) {
			// Every subclass's validateState calls this first, so a missing or blank resource is
			// reported before any builder-specific check.
			if (StringUtils.isBlank(resource)) {
				throw stateValidationException(type, "without resource name");
			}
		}
		
		protected IllegalArgumentException stateValidationException(String type, String reason) {
			// For example, type "Unique" with reason "without resource name" yields "Cannot create
			// Unique ResourceIdentifiers without resource name".
			return new IllegalArgumentException("Cannot create " + type + " ResourceIdentifiers " + reason);
		}
		
		protected LogMessageBuilder createLogMessageBuilder() {
			// Reads resource and qualifiers at call time, so logs written after the registry
			// lookup show the resolved qualifiers.
			return new LogMessageBuilder(webApiTransaction).datum("Resource", resource).datum("Qualifiers", qualifiers);
		}
	}
}
