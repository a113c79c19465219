package com.lanrofen.gateway.webapi.limit;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Limit metadata for collections.
 */
public class CollectionLimitMetadata implements Serializable {
  
  /**
   * The name of the limit parameter.
   */
  public static final String LIMIT_PARAMETER_NAME = "limit";
  
  /**
   * The default limit.
   */
  public static final int DEFAULT_LIMIT = 25;
  
  /**
   * The minimum limit to impose on a collection.
   */
  public static final int MINIMUM_LIMIT = 1;
  
  /**
   * The maximum limit to impose on a collection.
   */
  public static final int MAXIMUM_LIMIT = 250;
  
  /**
   * The name of the offset parameter.
   */
  public static final String OFFSET_PARAMETER_NAME = "offset";
  
  /**
   * The default offset.
   */
  public static final int DEFAULT_OFFSET = 0;
  
  /**
   * The minimum offset to impose on a collection.
   */
  public static final int MINIMUM_OFFSET = 0;
  
  /**
   * The maximum offset to impose on a collection.
   */
  public static final int MAXIMUM_OFFSET = MAXIMUM_LIMIT - MINIMUM_LIMIT;
  
  /**
   * The name of the sortFields parameter.
   */
  public static final String SORT_FIELDS_PARAMETER_NAME = "sortFields";
  
  /**
   * The pattern used for the sort fields parameter.
   */
  public static final String SORT_FIELDS_PATTERN = "^\\w+-(A|D)(,\\w+-(A|D))*$";
  
  /**
   * Only "D" marks a field as descending; "A" means ascending.
   */
  private static final String SORT_FIELD_DESCENDING_ORDER = "D";
  
  /**
   * Limit and offset are stored as given; the bound constants above are not applied in this class.
   */
  private Integer limit;
  private Integer offset;
  private String sortFields;
  
  private List<SortField> sortFieldObjects = new ArrayList<>();
  /**
   * Set by CollectionLimiter.limit to the size of the list before paging.
   */
  private Integer totalCount;

  /**
   * Create a new instance of collection limit metadata
   * 
   * @param limit The limit.
   * @param offset The offset.
   * @param sortFields The sort fields.
   */
  @JsonCreator
  public CollectionLimitMetadata(@JsonProperty("limit") Integer limit,
      @JsonProperty("offset") Integer offset, @JsonProperty("sortFields") String sortFields) {
    this.limit = limit;
    this.offset = offset;
    this.sortFields = sortFields;
    
    // A null or non-matching value yields no sort fields and raises no error, but the raw string
    // is still kept. For example, "price-D,name-A" sorts by price descending, then by name
    // ascending.
    if ((sortFields != null) && sortFields.matches(SORT_FIELDS_PATTERN)) {
      String[] hyphenDelimitedSortFields = sortFields.split(",");
      for (String hyphenDelimitedSortField : hyphenDelimitedSortFields) {
        // Splitting on "-" is reliable because \w excludes hyphens, so index 1 is always "A" or
        // "D".
        String[] sortField = hyphenDelimitedSortField.split("-");
        sortFieldObjects.add(
            new SortField(sortField[0], SORT_FIELD_DESCENDING_ORDER.equals(sortField[1])));
      }
    }
  }
  
  public Integer getLimit() {
    return limit;
  }

  public Integer getOffset() {
    return offset;
  }
  
  public String getSortFields() {
    return sortFields;
  }
  
  @JsonIgnore
  public List<SortField> getSortFieldObjects() {
    return sortFieldObjects;
  }
  
  public Integer getTotalCount() {
    return totalCount;
  }
  
  public void setTotalCount(Integer totalCount) {
    this.totalCount = totalCount;
  }
  
  /**
   * An inner class, so every instance holds a reference to its enclosing metadata.
   */
  class SortField implements Serializable {
    private String name;
    private boolean descending;

    public SortField(String name, boolean descending) {
      this.name = name;
      this.descending = descending;
    }

    public String getName() {
      return name;
    }
    
    public boolean isDescending() {
      return descending;
    }
  }
}
