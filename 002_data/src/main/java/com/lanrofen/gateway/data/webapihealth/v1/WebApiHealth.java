/*
 * Carries a map from service name to its list of tag strings, built by Jackson from
 * serviceTagsByServiceName and filed under the map name in DATAGRID_MAP_NAME.
 */
package com.lanrofen.gateway.data.webapihealth.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class WebApiHealth extends BaseJacksonSerializable {

  public static final String DATAGRID_MAP_NAME = "webapihealth.v1";

  
  private final Map<String, List<String>> serviceTagsByServiceName;
  
  
  @JsonCreator
  public WebApiHealth(
      @JsonProperty("serviceTagsByServiceName") Map<String, List<String>> serviceTagsByServiceName) {
    // The reference is kept as passed, so the getter returns the same map, and a missing JSON
    // property leaves it null.
    this.serviceTagsByServiceName = serviceTagsByServiceName;
  }


  public Map<String, List<String>> getServiceTagsByServiceName() {
    return serviceTagsByServiceName;
  }

  
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
