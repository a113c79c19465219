/*
 * Checks CollectionLimiter, which sorts rows by comma-separated name-direction fields (A
 * ascending, D descending, later fields breaking ties) with nulls last, then applies offset and
 * limit and records the total count in the metadata. FieldComparator is also checked on its own.
 */
package com.lanrofen.gateway.webapi.limit;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Paging and sorting of collections by the sortFields of CollectionLimitMetadata.
 */
class CollectionLimiterTest {

    /**
     * A new mutable list on each call, so no case sees the order another left behind.
     */
    private static List<String[]> rows() {
        // name, city
        return new ArrayList<>(Arrays.asList(new String[] {"ann", "oslo"}, new String[] {"bob", null},
                new String[] {"cid", "bern"}, new String[] {"dan", "oslo"}, new String[] {"eve", "bern"}));
    }

    private static List<String> limit(Integer limit, Integer offset, String sortFields) {
        return names(new CollectionLimiter<String[]>(new CollectionLimitMetadata(limit, offset, sortFields))
                .withSortFieldExtractor("city", r -> r[1])
                .withSortFieldExtractor("name", r -> r[0])
                .limit(rows()));
    }

    private static List<String> names(List<String[]> rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(r -> names.add(r[0]));
        return names;
    }

    @Test
    void sortsByEachFieldInTurnWithNullsLastThenPages() {
        // City ascending gives bern (eve, cid by name descending), then oslo (dan, ann), then bob,
        // whose null city goes last.
        assertThat(limit(10, 0, "city-A,name-D")).containsExactly("eve", "cid", "dan", "ann", "bob");
        // Reversing both directions gives oslo (ann, dan), then bern (cid, eve), and bob still
        // last, because nulls stay last when descending too.
        assertThat(limit(10, 0, "city-D,name-A")).containsExactly("ann", "dan", "cid", "eve", "bob");
        // Descending gives eve, dan, cid, bob, ann; offset 1 drops eve and limit 2 keeps dan and
        // cid.
        assertThat(limit(2, 1, "name-D")).containsExactly("dan", "cid");
        // A malformed sortFields value sorts nothing; the items keep their order.
        assertThat(limit(10, 0, "name-X")).containsExactly("ann", "bob", "cid", "dan", "eve");

        // An offset of 5 on five rows leaves nothing, yet the total count still records all 5.
        CollectionLimitMetadata metadata = new CollectionLimitMetadata(3, 5, "name-A");
        assertThat(new CollectionLimiter<String[]>(metadata).limit(rows())).isEmpty();
        assertThat(metadata.getTotalCount()).isEqualTo(5);
        // Null input gives an empty list and resets the total count to zero.
        assertThat(new CollectionLimiter<String[]>(metadata).limit(null)).isEmpty();
        assertThat(metadata.getTotalCount()).isZero();
    }

    @Test
    void fieldComparatorKeepsNullsLastInBothDirections() {
        CollectionLimitMetadata.SortField descending = new CollectionLimitMetadata(1, 0, "x-D").getSortFieldObjects().get(0);
        FieldComparator<Integer> comparator = new FieldComparator<>(descending);
        // With no extractor set, every pair compares equal.
        assertThat(comparator.compare(1, 2)).isZero();
        comparator.setSortFieldExtractor(i -> i);

        List<Integer> values = new ArrayList<>(Arrays.asList(2, null, 3, 1));
        values.sort(comparator);
        // Descending puts 3, 2, 1 first, and the null still goes last.
        assertThat(values).containsExactly(3, 2, 1, null);
    }
}
