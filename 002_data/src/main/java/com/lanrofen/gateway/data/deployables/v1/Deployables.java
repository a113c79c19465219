/*
 * Wraps a list of Deployable entries that Jackson reads from the deployablesList property, filed
 * under the map name held in DATAGRID_MAP_NAME.
 */
package com.lanrofen.gateway.data.deployables.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Deployables extends BaseJacksonSerializable {

  public static final String DATAGRID_MAP_NAME = "deployables.v1";

  
  private final List<Deployable> deployablesList;
  
  
  @JsonCreator
  public Deployables(
      @JsonProperty("deployablesList") List<Deployable> deployablesList) {
    this.deployablesList = deployablesList;
  }


  public List<Deployable> getDeployablesList() {
    return deployablesList;
  }

  
  @Override
  public String toString() {
    // Reflection-based output lists each field, including the whole list as it was given to the
    // constructor.
    return ToStringBuilder.reflectionToString(this);
  }
}
