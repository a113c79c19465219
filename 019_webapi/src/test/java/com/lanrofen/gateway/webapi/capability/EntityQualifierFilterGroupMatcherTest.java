/*
 * Checks how EntityQualifierFilterGroupMatcher keeps qualifiers against a list of filters: within
 * a group one hit is enough, every group must be hit, and a qualifier flagged true with no groups
 * is always kept.
 */
package com.lanrofen.gateway.webapi.capability;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.data.entityqualifier.v1.FilterGroup;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A qualifier is kept when each of its filter groups holds at least one of the filters.
 */
class EntityQualifierFilterGroupMatcherTest {

    /**
     * Kept only when the filters hold east or west, and also residential.
     */
    private static final EntityQualifier VIDEO = new EntityQualifier("lobQualifier", "video", false,
            List.of(new FilterGroup(List.of("east", "west")), new FilterGroup(List.of("residential"))));
    private static final EntityQualifier PHONE = new EntityQualifier("lobQualifier", "phone", false,
            List.of(new FilterGroup(List.of("east"))));
    /**
     * Flagged true with no groups, so it survives even an empty filter list.
     */
    private static final EntityQualifier ANY = new EntityQualifier("billerQualifier", "solo", true, List.of());
    private static final List<EntityQualifier> ALL = List.of(VIDEO, PHONE, ANY);

    private final EntityQualifierFilterGroupMatcher matcher = new EntityQualifierFilterGroupMatcher();

    @Test
    void groupsAreAndedAndValuesWithinAGroupOred() {
        // west hits both VIDEO groups, but PHONE needs east, which is absent, so PHONE is dropped.
        assertThat(matcher.filterQualifiers(ALL, List.of("west", "residential"))).containsExactly(VIDEO, ANY);
        assertThat(matcher.filterQualifiers(ALL, List.of("east"))).containsExactly(PHONE, ANY);
        assertThat(matcher.filterQualifiers(ALL, List.of("east", "residential"))).containsExactly(VIDEO, PHONE, ANY);
        assertThat(matcher.filterQualifiers(ALL, List.of())).containsExactly(ANY);
        // A null filter list skips filtering and hands back the very same list.
        assertThat(matcher.filterQualifiers(ALL, null)).isSameAs(ALL);
    }
}
