/*
 * Sorts a list by the sort fields parsed into CollectionLimitMetadata, then returns the page
 * chosen by its offset and limit, and writes the full list size back into the metadata. The
 * constructor makes one FieldComparator per sort field. Call withSortFieldExtractor for each field
 * before limit, or that field compares every pair as equal.
 */
package com.lanrofen.gateway.webapi.limit;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Utility class to aid in collection limiting and sorting.
 *
 * @param <T> The type of object in the collection.
 */
public class CollectionLimiter<T> {
  private final CollectionLimitMetadata limitMetadata;

  /**
   * Insertion order follows sortFields, so earlier fields take precedence. A repeated name keeps
   * its first position but takes the later field's direction.
   */
  private final Map<String, FieldComparator<T>> fieldComparators = new LinkedHashMap<>();

  public CollectionLimiter(CollectionLimitMetadata limitMetadata) {
    this.limitMetadata = limitMetadata;
    
    for (CollectionLimitMetadata.SortField sortField : limitMetadata.getSortFieldObjects()) {
      fieldComparators.put(sortField.getName(), new FieldComparator<T>(sortField));
    }
  }

  public CollectionLimiter<T> withSortFieldExtractor(String fieldName,
      Function<T, ? extends Comparable<?>> sortFieldExtractor) {
    FieldComparator<T> fieldComparator = fieldComparators.get(fieldName);
    // Names that are not in sortFields are ignored.
    if (fieldComparator != null) {
      fieldComparator.setSortFieldExtractor(sortFieldExtractor);
    }
    return this;
  }
  
  /**
   * Limit and add sorting to the list.
   * 
   * @param items The collection of items.
   * @return The limited list.
   */
  public List<T> limit(List<T> items) {
    if (items == null) {
      items = Collections.emptyList();
    }
    
    limitMetadata.setTotalCount(items.size());
    
    // Offset and limit are unboxed here, so both must be set. An empty list returns early, which
    // also keeps sort from running on the immutable empty list.
    if (items.size() <= limitMetadata.getOffset()) {
      return Collections.emptyList();
    }
    
    items.sort(new ItemComparator(fieldComparators));
    
    // Sorting is in place, and the result is a view of the input list. For example, with 30 items,
    // offset 25 and limit 25, toIndex is min(30, 50) = 30, giving items 25 to 29.
    int toIndex = Math.min(items.size(), limitMetadata.getLimit() + limitMetadata.getOffset());
    return items.subList(limitMetadata.getOffset(), toIndex);
  }
  
  private class ItemComparator implements Comparator<T> {
    private final Map<String, FieldComparator<T>> fieldComparators;
    
    public ItemComparator(Map<String, FieldComparator<T>> fieldComparators) {
      this.fieldComparators = fieldComparators;
    }
    
    @Override
    public int compare(T o1, T o2) {
      // The first field that gives a non-zero result decides the order.
      for (FieldComparator<T> fieldComparator : fieldComparators.values()) {
        int compare = fieldComparator.compare(o1, o2);
        if (compare != 0) {
          return compare;
        }
      }
      return 0;
    }
  }
}
