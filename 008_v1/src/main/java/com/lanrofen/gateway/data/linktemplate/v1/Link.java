package com.lanrofen.gateway.data.linktemplate.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class that defines a single link with relation, href, type and title attributes.
 * Link instances are immutable and include support for serialization/deserialization via Jackson.
 */
public class Link extends BaseJacksonSerializable
{
   /**
    * Left non-final so the package-private no-arg constructor can create an instance with every
    * field null.
    */
   private String rel;
   private String href;
   private String type;
   private String title;

   /**
    * Package-private constructor to allow for deserialization only.
    */
   Link()
   {
      // Allow for Jackson deserialization when instantiating via no-arg constructor
   }

   /**
    * Creates a new link with the specified parameters.
    * @param rel
    * @param href
    * @param type
    * @param title
    */
   @JsonCreator
   public Link ( @JsonProperty("rel") String rel,
                 @JsonProperty("href") String href,
                 @JsonProperty("type") String type,
                 @JsonProperty("title") String title )
   {
      this.rel = rel;
      this.href = href;
      this.type = type;
      this.title = title;
   }

   /**
    * Gets the rel attribute for this link (according to HAL specification).
    * @return The rel attribute for this link.
    */
   public String getRel()
   {
      return rel;
   }

   /**
    * Gets the href attribute for this link (according to HAL specification).
    * @return The href attribute for this link.
    */
   public String getHref()
   {
      return href;
   }

   /**
    * Gets the type attribute for this link (according to HAL specification).
    * @return The type attribute for this link.
    */
   public String getType()
   {
      return type;
   }

   /**
    * Gets the title attribute for this link (according to HAL specification).
    * @return The title attribute for this link.
    */
   public String getTitle()
   {
      return title;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals( Object obj )
   {
      // A null argument fails this check, so it returns false; subclass instances pass.
      if (!(obj instanceof Link)) return false;
      // Equality looks only at rel, so two links with the same rel but different href, type or
      // title are equal, and two null rels are equal.
      return new EqualsBuilder().append(rel, ((Link)obj).rel).build();
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      // Hashes rel alone to stay consistent with equals; a field added to equals must be added
      // here too.
      return new HashCodeBuilder().append( rel ).build();
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return ToStringBuilder.reflectionToString( this );
   }
}
