/*
 * Groups deployables into two maps keyed by name, one for UI entries and one for web API entries,
 * each mapping to a list. Jackson builds it from the uiDeployablesByName and
 * webApiDeployablesByName properties.
 */
package com.lanrofen.gateway.data.deployables.v2;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class Deployables extends BaseJacksonSerializable {

  public static final String DATAGRID_MAP_NAME = "deployables.v2";
  public static final String MAP_KEY = "deployables";
  
  
  private final Map<String, List<Deployable>> uiDeployablesByName;
  private final Map<String, List<Deployable>> webApiDeployablesByName;
  
  
  @JsonCreator
  public Deployables(
      @JsonProperty("uiDeployablesByName") Map<String, List<Deployable>> uiDeployablesByName,
      @JsonProperty("webApiDeployablesByName") Map<String, List<Deployable>> webApiDeployablesByName) {
    // The constructor stores both maps as they are given. A property missing from the JSON leaves
    // its field, and the matching getter, null.
    this.uiDeployablesByName = uiDeployablesByName;
    this.webApiDeployablesByName = webApiDeployablesByName;
  }

  
  public Map<String, List<Deployable>> getUiDeployablesByName() {
    return uiDeployablesByName;
  }
  
  public Map<String, List<Deployable>> getWebApiDeployablesByName() {
    return webApiDeployablesByName;
  }
}
