package com.lanrofen.gateway.data.linktemplate.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class that defines a link template, which contains a single link (+ has properties defining how
 * to use the link to access resources of a certain type) and an ordered list of qualifiers.
 */
public class LinkTemplate extends BaseJacksonSerializable
{
   // Class Constants
   public static final String DATA_GRID_MAP_NAME = "linktemplates.v1";

   // Class Member Variables
   private Link link;
   /**
    * Primitive, so it can never be null and defaults to false.
    */
   private boolean collection;
   /**
    * Boxed, so an absent value stays null; the getter treats null like false, but equals and
    * hashCode still tell null and FALSE apart.
    */
   private Boolean excludeQualifiersFromLink;
   /**
    * Initialised here so that instances from either constructor start with an empty, non-null
    * list.
    */
   private List<Qualifier> qualifiers = new ArrayList<Qualifier>();

   /**
    * Only use for deserialization.
    */
   LinkTemplate()
   {
      // Allow for Jackson deserialization when instantiating via no-arg constructor
   }

   /**
    * Creates a new link template with the specified link and qualifiers. For users of the GET API,
    * the qualifiers will be presented in the order sent in via the template array. For the POST
    * API this is the relative order in which the qualifiers should be applied against the object
    * (latest qualifiers applied last). This can be controlled on each qualifier (i.e. some
    * qualifiers should be applied before others during POST API calls).
    * @param link The link for this template.
    * @param collection defines if link accesses a collection of resources
    * @param excludeQualifiersFromLink defines if pre-specified qualifiers should be
    *                   included on generated links. depending on implementing solution for
    *                   the API, some cases will require that the qualifiers are not included on
    *                   the generated links (e.g. when using the link in a user redirect to DNA)
    * @param qualifiers The optional list of qualifiers for this template (optional, may be
    *                   null). This list will be copied internally and an unmodifiable view is
    *                   returned via the getQualifiers() method to prevent later side effects from
    *                   future changes to the underlying list.
    */
   @JsonCreator
   public LinkTemplate( @JsonProperty("link") Link link,
                        @JsonProperty("collection") boolean collection,
                        @JsonProperty("excludeQualifiersFromLink") Boolean excludeQualifiersFromLink,
                        @JsonProperty("qualifiers") List<Qualifier> qualifiers )
   {
      this.link = link;
      this.collection = collection;
      this.excludeQualifiersFromLink = excludeQualifiersFromLink;
      // Copies the references into the internal list, so later changes to the caller's list are
      // not seen. A null argument leaves the list empty, while null elements are kept.
      if(qualifiers != null) this.qualifiers.addAll( qualifiers );
   }

   /**
    * Gets the link for this template.
    * @return The link for this template.
    */
   public Link getLink()
   {
      return link;
   }

   /**
    * Defines if link accesses a collection of resources
    * @return true if link accesses a collection of resources
    */
   public boolean isCollection()
   {
      return collection;
   }

   /**
    * Defines if pre-specified qualifiers should be included on generated links. The API
    * will determine if this is implicitly or explicitly excluded, it is shown here for
    * information only. depending on implementing solution for the API, some cases will
    * require that the qualifiers are not included on the  generated links (e.g. when
    * using the link in a user redirect to DNA).
    * @return true if link does not have pre-specified qualifiers included on generated links
    */
   public Boolean isExcludeQualifiersFromLink()
   {
      // Maps null to false, so this never returns null despite the Boolean return type.
      return Boolean.TRUE.equals(excludeQualifiersFromLink);
   }

   /**
    * Gets the list of qualifiers for this template as an unmodifiable list.
    * For users of the GET API, the qualifiers will be presented in the order sent
    * in via the template array. For the POST API this is the relative order in
    * which the qualifiers should be applied against the object (latest qualifiers
    * applied last). This can be controlled on each qualifier (i.e. some qualifiers
    * should be applied before others during POST API calls). This list will be
    * copied on construction to prevent later changes to the underlying
    * list to result in side effects.
    * @return The list of qualifiers for this template.
    */
   public List<Qualifier> getQualifiers()
   {
      // A read-only view over the internal list, so callers cannot change it but it still shows
      // the current contents.
      return Collections.unmodifiableList(qualifiers);
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals( Object obj )
   {
      // Compares every non-transient field, inherited ones included, except any named "id". The
      // link is compared through Link.equals (rel only), and the qualifiers are compared in order.
      return EqualsBuilder.reflectionEquals(this, obj, new String[]{"id"});
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      // Uses the same exclusion as equals so that equal templates hash alike.
      return HashCodeBuilder.reflectionHashCode(this, new String[]{"id"});
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return ToStringBuilder.reflectionToString(this);
   }

}
