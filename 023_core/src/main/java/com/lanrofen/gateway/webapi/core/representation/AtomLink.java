package com.lanrofen.gateway.webapi.core.representation;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Support for AtomLink structure, but with interpretation of href as URI and
 * a builder instead of just public members.
 */
public class AtomLink {

	public static final String REL_SELF = "self";
	public static final String REL_CREATE = "create";
	public static final String REL_DELETE = "delete";
	public static final String REL_UPDATE = "update";

	private String rel;
	private URI href;
	private String type;
	private String title;
	
	private AtomLink() {}
	
	/**
	 * Constructor with rel and href URI.
	 * @param rel the link relationship name, from IANA registry if applicable
	 * @param hrefUrl the resource URI
	 */
	public AtomLink(String rel, URI hrefUrl) {
		this(rel, hrefUrl, null, null);
	}
	
	/**
	 * Complete constructor with all members, only use if all members are
	 * known.
	 * @see #builderForRel(String)
	 */
	public AtomLink(String rel, URI hrefUrl, String type, String title) {
		// rel must hold non-whitespace text and href must be present. type and title may be null.
		if (StringUtils.isBlank(rel)) {
			throw new IllegalArgumentException("rel cannot be blank");
		}
		if (hrefUrl == null) {
			throw new IllegalArgumentException("hrefUrl is required");
		}
		this.rel = rel;
		this.href = hrefUrl;
		this.type = type;
		this.title = title;
	}
	
	public String getRel() {
		return rel;
	}

	public URI getHref() {
		return href;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Only rel takes part, so two links with the same rel and different hrefs are equal. A set of
	 * links therefore holds at most one link per rel. hashCode matches this.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AtomLink)) {
			return false;
		}
		return new EqualsBuilder().append(this.rel, ((AtomLink)obj).rel).build();
	}
	
	public int hashCode() {
		return new HashCodeBuilder().append(this.rel).build();
	}
	
	public String toString() {
		String string = String.format("AtomLink[rel=%s, href=%s", rel, href);
		if (StringUtils.isNotBlank(type) || StringUtils.isNotBlank(title)) {
			string += String.format(", type=%s, title=%s", type, title);
		}
		return string + "]";
	}

	/**
	 * Creates a builder for a link with a given link relationship name.
	 * @param rel the name of link relationship
	 * @return the builder
	 * @see WebApiLinkBuilder
	 */
	public static WebApiLinkBuilder builderForRel(String rel) {
		return new WebApiLinkBuilder(rel);
	}

	/**
	 * An AtomLink builder which has a built-in template for a WebAPI attached
	 * to a base HTTP endpoint, and you supply the resource-specific suffix
	 * portion of the template.
	 * Ensures URI built from the path, encoded, and expanded with the UriComponentsBuilder.
	 */
	public static class WebApiLinkBuilder {

		private final String rel;
		private String apiBasePath;
		private String pathTemplate;
		private String queryTemplate;
		private String type;
		private String title;

		/**
		 * rel is not checked here. A blank rel is rejected by the AtomLink constructor when build
		 * is called.
		 */
		protected WebApiLinkBuilder(String rel) {
			this.rel = rel;
		}
		
		/**
		 * Sets the API base path.
		 * @param apiBasePath
		 * @return this builder
		 */
		public WebApiLinkBuilder toApiWithBasePath(String apiBasePath) {
			this.apiBasePath = apiBasePath;
			return this;
		}
		
		public WebApiLinkBuilder toEndpointWithPathTemplate(String pathTemplate) {
			this.pathTemplate = pathTemplate;
			return this;
		}
		
		public WebApiLinkBuilder withQueryTemplate(String queryTemplate) {
			this.queryTemplate = queryTemplate;
			return this;
		}
		
		public WebApiLinkBuilder withType(String type) {
			this.type = type;
			return this;
		}
		
		public WebApiLinkBuilder withTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Builds an AtomLink assuming the URI does not have any placeholders
		 * @see {@link UriComponentsBuilder}
		 */
		public AtomLink build(WebApiTransaction transaction) {
			// With an empty variable map, a template that contains a {name} placeholder makes
			// Spring's expansion throw IllegalArgumentException.
			return build(Collections.emptyMap(), transaction);
		}

		/**
		 * Builds the AtomLink, expanding the named variables in the URI template.
		 * Performs escaping on variables to ensure URI is valid.
		 * @param transaction 
		 * @see {@link UriComponentsBuilder}
		 */
		public AtomLink build(Map<String, String> variables, WebApiTransaction transaction) {

			// The base path must be non-blank. An empty path template is allowed, so the link can
			// point at the base path itself.
			if (StringUtils.isBlank(this.apiBasePath)) {
				throw new IllegalArgumentException("API Base Path cannot be blank");
			}
			if (this.pathTemplate == null) {
				throw new IllegalArgumentException("Path Template cannot be null");
			}
			
			// The parts join in this order: the transaction's base URL, then the base path, then
			// the path template, then the query template. Calling encode() before buildAndExpand
			// encodes the template first and then encodes the variable values strictly, so
			// reserved characters inside a value are escaped. Example: base path "/api", template
			// "/accounts/{id}" and id "a/b" give ".../api/accounts/a%2Fb".
			URI endpointUri = UriComponentsBuilder.fromUri(transaction.getWebApiBaseUrl()).
					path(this.apiBasePath).
					path(this.pathTemplate).query(this.queryTemplate).encode().buildAndExpand(variables).toUri();
			return new AtomLink(this.rel, endpointUri, this.type, this.title);
		}
		
	}

}
