/*
 * Carries a map from name to a list of version strings, read by Jackson from versionsByName and
 * filed under the map name in DATAGRID_MAP_NAME. toString reports the fields by reflection.
 */
package com.lanrofen.gateway.data.uihealth.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class UiHealth extends BaseJacksonSerializable {

  public static final String DATAGRID_MAP_NAME = "uihealth.v1";

  
  private final Map<String, List<String>> versionsByName;
  
  
  @JsonCreator
  public UiHealth(
      @JsonProperty("versionsByName") Map<String, List<String>> versionsByName) {
    // Stored as given, with no copy, so callers share the same map.
    this.versionsByName = versionsByName;
  }


  public Map<String, List<String>> getVersionsByName() {
    return versionsByName;
  }

  
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
