/*
 * Jackson-bound qualifier pairing a name with a list of values, compared by both fields.
 */
package com.lanrofen.gateway.data.linktemplate.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Qualifier extends BaseJacksonSerializable
{
   private String name;
   private List<String> values;

   @JsonCreator
   public Qualifier( @JsonProperty("name") String name,
                     @JsonProperty("values") List<String> values )
   {
      this.name = name;
      this.values = values;
   }

   public String getName()
   {
      return name;
   }

   public List<String> getValues()
   {
      return values;
   }

   @Override
   public boolean equals( Object obj )
   {
      // instanceof is false for null, so equals(null) returns false before any cast; a subclass
      // instance passes.
      if (!(obj instanceof Qualifier)) return false;
      // Lists are equal only with the same elements in the same order, so [east, *] differs from
      // [*, east].
      return new EqualsBuilder().append(name, ((Qualifier)obj).name).append(values, ((Qualifier)obj).values).build();
   }

   @Override
   public int hashCode()
   {
      // Hashes the same two fields that equals compares, so equal qualifiers give equal hash
      // codes.
      return new HashCodeBuilder().append( name ).append( values ).build();
   }
}
