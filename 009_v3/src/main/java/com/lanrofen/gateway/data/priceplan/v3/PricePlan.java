/*
 * Groups a versioned id, a list of CalculatedPrice rows and a maximum promotion duration into one
 * Jackson-built value. The annotated constructor is the only place the fields are set, and the
 * class exposes them through getters alone.
 */
package com.lanrofen.gateway.data.priceplan.v3;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PricePlan extends BaseJacksonSerializable {

	/**
	 * Public constant string key; nothing in this class reads it.
	 */
	public static final String DATA_GRID_MAP_NAME = "priceplans.v3";

	private String versionedId;

	private List<CalculatedPrice> calculatedPrices;
	
	private Integer maxPromotionDuration;

	/**
	 * Package-private no-argument constructor that leaves all three fields null.
	 */
	PricePlan() {
		super();
	}

	@JsonCreator
	public PricePlan(@JsonProperty("versionedId") final String versionedId,
			@JsonProperty("calculatedPrices") final List<CalculatedPrice> calculatedPrices,
			@JsonProperty("maxPromotionDuration") Integer maxPromotionDuration) {
		super();
		this.versionedId = versionedId;
		// The list reference is stored as given, not copied. The getter returns that same list, so
		// changes made by the caller show up here.
		this.calculatedPrices = calculatedPrices;
		this.maxPromotionDuration = maxPromotionDuration;
	}

	public List<CalculatedPrice> getCalculatedPrices() {
		return calculatedPrices;
	}

	public String getVersionedId() {
		return versionedId;
	}

	public Integer getMaxPromotionDuration() {
		return maxPromotionDuration;
	}
}
