package com.lanrofen.gateway.webapi.limit;

import java.util.Comparator;
import java.util.function.Function;

/**
 * Sorts over a single field by providing a sorting option and a method for accessing the value to sort.
 *
 * @param <T> The type of item to compare.
 */
public class FieldComparator<T> implements Comparator<T> {
  private boolean descending;
  
  /**
   * Stays null until setSortFieldExtractor is called.
   */
  private Function<T, ? extends Comparable> sortFieldExtractor;
  
  public FieldComparator(CollectionLimitMetadata.SortField sortField) {
    descending = sortField.isDescending();
  }
  
  public void setSortFieldExtractor(Function<T, ? extends Comparable> sortFieldExtractor) {
    this.sortFieldExtractor = sortFieldExtractor;
  }

  @Override
  public int compare(T o1, T o2) {
    // Without an extractor, every pair compares as equal. List.sort is stable, so the existing
    // order is kept.
    if (sortFieldExtractor == null) {
      return 0;
    }
    
    Comparable value1 = sortFieldExtractor.apply(o1);
    Comparable value2 = sortFieldExtractor.apply(o2);
    
    // Null values sort after non-null values
    if (value1 == null) {
      return (value2 == null) ? 0 : 1;
    } else if (value2 == null) {
      return -1;
    }
    
    // Descending order negates only this result, so nulls stay last in both directions.
    int compareTo = value1.compareTo(value2);
    return descending ? -compareTo : compareTo;
  }
}
