/*
 * Reads service registry query clauses from an HTTP request and keeps only those whose keys are
 * entity qualifier names, turning each into a Qualifier. Each kept qualifier is flagged as a
 * biller when its value appears in the configured biller names.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.qualifier.ServiceRegistryQuery;
import com.lanrofen.gateway.webapi.qualifier.Qualifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class QualifiersLoader {
    private ServiceRegistryQuery serviceRegistryQuery;
    private List<String> billerNames;

    public QualifiersLoader(ServiceRegistryQuery serviceRegistryQuery, List<String> billerNames ) {
        this.serviceRegistryQuery = serviceRegistryQuery;
        this.billerNames = billerNames;
    }

    public Qualifiers loadFromServiceRegistryQuery(HttpServletRequest request) {
        List<Qualifier> items = new ArrayList<>();
        // Extraction happens first, so the clauses read below are the ones taken from this
        // request.
        serviceRegistryQuery.extractClausesFromRequest(request);
        for(Map.Entry<String, String> clause : serviceRegistryQuery.getClauses().entrySet()) {
            if(Qualifier.isEntityQualifier(clause.getKey())) {
                items.add(mapClauseToQualifier(clause));
            }
        }  
      return new Qualifiers(items);
    }

    private Qualifier mapClauseToQualifier(Map.Entry<String, String> clause) {
      // List.contains uses equals, so the biller flag needs an exact, case-sensitive match.
      return new Qualifier(clause.getKey(), clause.getValue(), billerNames.contains(clause.getValue()));
    }
}
