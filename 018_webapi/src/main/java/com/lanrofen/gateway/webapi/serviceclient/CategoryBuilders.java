/*
 * Assembles dot-separated category names for REST and SOAP service calls through two fluent
 * builders returned by static factories. Each setter normalises its part: first letters are
 * capitalised and the version gets a lowercase v prefix. build then checks the required parts,
 * inserts the version only when one was set, and joins everything with dots.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.springframework.http.HttpMethod;

/**
 * Utility class that acts as a holder for pre-built builder instances.
 *
 */
public class CategoryBuilders {

	
	private static final String DELIMITER = ".";
	private static final String VERSION_PREFIX = "v";
	
	
	/**
	 * Convenience method for building REST category names.
	 * 
	 * @return new instance of {@link RestBuilder}
	 */
	public static RestBuilder rest() {
		return new RestBuilder();
	}
	
	
	/**
	 * Convenience method for building SOAP category names.
	 * 
	 * @return new instance of {@link SoapBuilder}
	 */
	public static SoapBuilder soap() {
		return new SoapBuilder();
	}
	
	
	/**
	 * Builder pattern ensuring the correct assembly of category names for REST service invocations.
	 * 
	 */
	public static class RestBuilder {

		
		private String serviceClassification;
		private String resourceName;
		private String version;
		private String endpointUri;
		private HttpMethod endpointMethod;
		
		
		public RestBuilder serviceClassification(String serviceClassification) {
			this.serviceClassification = WordUtils.capitalize(serviceClassification);
			return this;
		}
		
		public RestBuilder resourceName(String resourceName) {
			this.resourceName = WordUtils.capitalize(resourceName);
			return this;
		}
		
		/**
		 * Blank input keeps the previous value, so the version may stay null and is then left out.
		 * For example "2" becomes "v2" and "V3" becomes "v3". Any value already starting with v or
		 * V is lowercased whole, so "V2Beta" becomes "v2beta".
		 */
		public RestBuilder version(String version) {
			if(StringUtils.isNotBlank(version)) {
				if(!version.startsWith(VERSION_PREFIX) && !version.startsWith(VERSION_PREFIX.toUpperCase())) {
					this.version = VERSION_PREFIX + version;
				} else {
					this.version = version.toLowerCase();
				}
			}
			return this;
		}
		
		/**
		 * Null leaves any earlier URI in place. For example "/customers/{id}" becomes
		 * ".customers.id" after the replacements, then "customers.id" once the leading dot is
		 * stripped. Capitalising then gives "Customers.id", because WordUtils only upper-cases
		 * letters after whitespace, not after dots.
		 */
		public RestBuilder endpointUri(String endpointUri) {
			if(endpointUri == null) {
				return this;
			}
			this.endpointUri = endpointUri.replaceAll("\\/", DELIMITER).replaceAll("\\{", StringUtils.EMPTY).replaceAll("\\}", StringUtils.EMPTY);
			if(this.endpointUri.startsWith(DELIMITER)) {
				this.endpointUri = this.endpointUri.substring(1);
			}
			this.endpointUri = WordUtils.capitalize(this.endpointUri);
			return this;
		}
		
		public RestBuilder endpointMethod(HttpMethod endpointMethod) {
			this.endpointMethod = endpointMethod;
			return this;
		}
		
		
		/**
		 * For example classification "accounts", resource "customer", version "2", URI
		 * "/customers/{id}" and GET build "Accounts.Customer.v2.Customers.id.GET". A null
		 * classification or resource stays null after capitalize and fails the blank check with
		 * IllegalStateException.
		 */
		public String build() {
			if(StringUtils.isAnyBlank(this.serviceClassification, this.resourceName, this.endpointUri) || this.endpointMethod == null) {
				throw new IllegalStateException("REST category names must include serviceClassification, resourceName, endpointUri and endpointMethod");
			}
			StringBuilder categoryBuilder = new StringBuilder();
			categoryBuilder.append(this.serviceClassification).append(DELIMITER).append(this.resourceName);
			if(this.version != null) {
				categoryBuilder.append(DELIMITER).append(this.version);
			}
			categoryBuilder.append(DELIMITER).append(this.endpointUri).append(DELIMITER).append(this.endpointMethod);
			return categoryBuilder.toString();
		}
		
		
	}

	
	/**
	 * Builder pattern ensuring the correct assembly of category names for SOAP service invocations.
	 * 
	 */
	public static class SoapBuilder {
		
		
		private String serviceClassification;
		private String serviceName;
		private String version;
		private String operationName;
		
		
		public SoapBuilder serviceClassification(String serviceClassification) {
			this.serviceClassification = WordUtils.capitalize(serviceClassification);
			return this;
		}
		
		public SoapBuilder serviceName(String serviceName) {
			this.serviceName = WordUtils.capitalize(serviceName);
			return this;
		}
		
		/**
		 * Applies the same version rules as the REST builder: blank is ignored, a v is added when
		 * missing, and a value already prefixed is lowercased.
		 */
		public SoapBuilder version(String version) {
			if(StringUtils.isNotBlank(version)) {
				if(!version.startsWith(VERSION_PREFIX) && !version.startsWith(VERSION_PREFIX.toUpperCase())) {
					this.version = VERSION_PREFIX + version;
				} else {
					this.version = version.toLowerCase();
				}
			}
			return this;
		}
		
		/**
		 * Kept exactly as given, unlike the other parts, which are capitalised.
		 */
		public SoapBuilder operationName(String operationName) {
			this.operationName = operationName;
			return this;
		}
		
		
		/**
		 * For example "billing", "invoiceService", "V1" and "getInvoice" build
		 * "Billing.InvoiceService.v1.getInvoice". The version is the only optional part.
		 */
		public String build() {
			if(StringUtils.isAnyBlank(this.serviceClassification, this.serviceName, this.operationName)) {
				throw new IllegalStateException("SOAP category names must include serviceClassification, serviceName and operationName");
			}
			StringBuilder categoryBuilder = new StringBuilder();
			categoryBuilder.append(this.serviceClassification).append(DELIMITER).append(this.serviceName);
			if(this.version != null) {
				categoryBuilder.append(DELIMITER).append(this.version);
			}
			categoryBuilder.append(DELIMITER).append(this.operationName);
			return categoryBuilder.toString();
		}
		
		
	}
	
	
}
