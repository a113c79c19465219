/*
 * Holds one deployable entry that Jackson reads from JSON: a type name, a name, a version and
 * optional repository coordinates. The creator takes group and repo as flat top-level properties.
 * When repo is present, it folds them, with the same name and version, into a nested Artifactory
 * value. Every field is final and set once in the constructor.
 */
package com.lanrofen.gateway.data.deployables.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Deployable {
  
  private final String deployableTypeName;
  private final Artifactory artifactory;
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
    this.name = name;
    this.version = version;
    
    // Only repo decides whether coordinates exist. With repo null, a supplied group is dropped and
    // getArtifactory returns null. With group null and repo set, an Artifactory is still built,
    // holding a null group.
    if (repo == null) {
      this.artifactory = null;
    } else {
      // Name and version are passed through, so the outer object and its Artifactory report the
      // same values.
      this.artifactory = new Artifactory(group, repo, name, version);
    }
  }


  public String getDeployableTypeName() {
    return deployableTypeName;
  }

  public Artifactory getArtifactory() {
    return artifactory;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
  
  //===========================================================================================================================
  // Support classes
  //===========================================================================================================================

  public static class Artifactory {
   
    private final String group;
    private final String repo;
    private final String name;
    private final String version;
    
    @JsonCreator
    public Artifactory(
        @JsonProperty("group") String group,
        @JsonProperty("repo") String repo,
        @JsonProperty("name") String name,
        @JsonProperty("version") String version) {
      this.group = group;
      this.repo = repo;
      this.name = name;
      this.version = version;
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
}
