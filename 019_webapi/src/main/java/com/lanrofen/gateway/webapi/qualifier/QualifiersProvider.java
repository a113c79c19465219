/*
 * Translates a source MSO code and a system designator into a Qualifiers collection, using a fixed
 * lookup table built once when the class loads. Each argument that matches a table key adds that
 * key's shared Qualifier instance, the MSO first and the designator second, so the result holds
 * zero, one or two items. Both arguments are looked up in the same table, so either one can match
 * any key.
 */
package com.lanrofen.gateway.webapi.qualifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualifiersProvider {

	// Qualifier names
	public static final String QUALIFIER_LEGACY_MSO = "legacyMsoQualifier";
	public static final String QUALIFIER_BILLER_TYPE = "billerTypeQualifier";

	// Qualifier types
	private static final String L_CHTR = "L-CHTR";
	private static final String CHTR = "CHTR";
	private static final String L_BHN = "L-BHN";
	private static final String BHN = "BHN";
	private static final String L_TWC = "L-TWC";
	private static final String TWC = "TWC";
	private static final String CSG = "CSG";
	private static final String ICOMS = "ICOMS";

	/**
	 * Mapping of source values to qualifiers.
	 */
	private static final Map<String, Qualifier> QUALIFIER_MAP = new HashMap<String, Qualifier>();

	static {
		// The plain and the L- prefixed code map to the same legacy value: both CHTR and L-CHTR
		// yield legacyMsoQualifier=L-CHTR, not flagged as biller.
		QUALIFIER_MAP.put(L_CHTR, new Qualifier(QUALIFIER_LEGACY_MSO, L_CHTR, false));
		QUALIFIER_MAP.put(CHTR, new Qualifier(QUALIFIER_LEGACY_MSO, L_CHTR, false));
		QUALIFIER_MAP.put(L_BHN, new Qualifier(QUALIFIER_LEGACY_MSO, L_BHN, false));
		QUALIFIER_MAP.put(BHN, new Qualifier(QUALIFIER_LEGACY_MSO, L_BHN, false));
		QUALIFIER_MAP.put(L_TWC, new Qualifier(QUALIFIER_LEGACY_MSO, L_TWC, false));
		QUALIFIER_MAP.put(TWC, new Qualifier(QUALIFIER_LEGACY_MSO, L_TWC, false));
		// Biller system codes map to billerTypeQualifier with the biller flag set, which is the
		// flag Qualifiers.getBiller looks for.
		QUALIFIER_MAP.put(CSG, new Qualifier(QUALIFIER_BILLER_TYPE, CSG, true));
		QUALIFIER_MAP.put(ICOMS, new Qualifier(QUALIFIER_BILLER_TYPE, ICOMS, true));
	}

	/**
	 * A null or unknown code is skipped, because HashMap lookups accept null and the table holds
	 * no null key.
	 */
	public Qualifiers getQualifiers(String sourceMSO, String systemDesignator) {
		List<Qualifier> qualifierList = new ArrayList<Qualifier>();

		// check first to determine legacy
		if (QUALIFIER_MAP.containsKey(sourceMSO)) {
			qualifierList.add(QUALIFIER_MAP.get(sourceMSO));
		}

		// check second to determine biller type
		if (QUALIFIER_MAP.containsKey(systemDesignator)) {
			qualifierList.add(QUALIFIER_MAP.get(systemDesignator));
		}
		
		return new Qualifiers(qualifierList);
	}
}
