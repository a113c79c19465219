/*
 * Filters entity qualifiers with two nested checks: every filter group of a qualifier must contain
 * at least one of the requested filters.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.data.entityqualifier.v1.FilterGroup;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds and returns all qualifiers whose every FilterGroup contains at least one of the given filters.
 */
public class EntityQualifierFilterGroupMatcher {

    public List<EntityQualifier> filterQualifiers(List<EntityQualifier> unfilteredQualifiers, List<String> filters) {
        // A null filter list turns filtering off and returns the input list itself. An empty list
        // instead rejects every qualifier that has at least one group.
        if (filters == null) {
            return unfilteredQualifiers;
        }
        return unfilteredQualifiers.stream()
                .filter(q -> allFilterGroupsHaveMatchingFilterValue(q.getFilterGroups(), filters))
                .collect(Collectors.toList());
    }


    /**
     * A qualifier with no filter groups passes any non-null filter list. Example: groups [a,b] and
     * [c] pass with filters [b,c], but fail with filters [b] because the second group has no
     * match.
     */
    private boolean allFilterGroupsHaveMatchingFilterValue(List<FilterGroup> filterGroups, List<String> filters) {
        for (FilterGroup filterGroup : filterGroups) {
            if (! groupHasMatchingFilterValue(filterGroup.getValues(), filters)) {
                return false;
            }
        }
        return true;
    }


    private boolean groupHasMatchingFilterValue(List<String> groupValues, List<String> filters) {
        for (String filter : filters) {
            if (groupValues.contains(filter)) {
                return true;
            }
        }
        return false;
    }



}
