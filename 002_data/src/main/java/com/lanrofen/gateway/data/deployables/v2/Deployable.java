/*
 * Jackson-bound description of one deployable artifact, made of a type name, group, repository,
 * name and version. The @JsonCreator constructor maps each JSON property of the same name to a
 * final field, and the getters expose the fields again under those names. This is what lets the
 * round trip in DataClassSerializationTest rebuild an equal object.
 */
package com.lanrofen.gateway.data.deployables.v2;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Deployable extends BaseJacksonSerializable {
  
  private final String deployableTypeName;
  private final String group;
  private final String repo;
  private final String name;
  private final String version;
  
  
  @JsonCreator
  public Deployable(
      @JsonProperty("deployableTypeName") String deployableTypeName,
      @JsonProperty("group") String group,
      @JsonProperty("repo") String repo,
      @JsonProperty("name") String name,
      @JsonProperty("version") String version) {
    this.deployableTypeName = deployableTypeName;
    this.group = group;
    this.repo = repo;
    this.name = name;
    this.version = version;
  }


  public String getDeployableTypeName() {
    return deployableTypeName;
  }

  public String getGroup() {
    return group;
  }

  public String getRepo() {
    return repo;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
