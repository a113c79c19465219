/*
 * Checks EndpointOptions as it extracts query string values: each value is converted through a
 * Spring ConversionService to the parameter's type, checked against its minimum, maximum, pattern,
 * length, count, possible values and companions, and given its default when absent. Any violation
 * raises a BadRequestException naming the parameter. LabelledValueConverter and labelled possible
 * values are also covered.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.exception.BadRequestException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Query string values converted to the parameter's type and checked against its constraints.
 */
class QueryStringParameterTest {

    private final DefaultConversionService conversionService = new DefaultConversionService();

    /**
     * Registers the converter so that String values can become LabelledValue parameters.
     */
    QueryStringParameterTest() {
        conversionService.addConverter(new LabelledValueConverter());
    }

    /**
     * A repeated name adds another value under the same key, which is how multi-valued parameters
     * reach the options.
     */
    private static MultiValueMap<String, String> query(String... namesAndValues) {
        MultiValueMap<String, String> query = new LinkedMultiValueMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        return query;
    }

    /**
     * size must lie in the range greater than 1 and at most 9, since the true flag on 1 makes it
     * exclusive and the false on 9 inclusive. id allows up to two values of up to three digits
     * each. withLimitParameters adds limit, which defaults to 25 and must be at least 1.
     */
    private static EndpointOptions options() {
        EndpointOptions options = new EndpointOptions()
                .withParameter(new QueryStringParameter<>("size", Integer.class, true).withMinimum(1, true).withMaximum(9, false))
                .withParameter(new QueryStringParameter<>("id", String.class, false).withPattern("\\d+")
                        .withMaximumLength(3).withMaximumCollectionSize(2))
                .withParameter(new QueryStringParameter<>("sort", String.class, false).withDefaultValue("name")
                        .withPossibleValues("name", "date"))
                .withParameter(new QueryStringParameter<>("from", Integer.class, false))
                .withParameter(new QueryStringParameter<>("to", Integer.class, false))
                .withLimitParameters();
        // from and to must come together; a value for one without the other is refused.
        options.specifyRequiredCompanionParameters(new String[] {"from", "to"});
        return options;
    }

    @Test
    void valuesAreConvertedThenCheckedAndDefaultsApplied() {
        EndpointOptions options = options();
        // 9 passes because the maximum is inclusive, both id values pass, and sort, being absent,
        // takes its default.
        options.extractParameterValues(query("size", "9", "id", "1", "id", "22", "from", "1", "to", "2"), conversionService);
        assertThat(options.<Integer>getParameterValue("size")).isEqualTo(9);
        assertThat(options.<String>getParameterValues("id")).containsExactly("1", "22");
        assertThat(options.<String>getParameterValue("sort")).isEqualTo("name");
        assertThat(options.getCollectionLimitMetadata().getLimit()).isEqualTo(25);

        options = options();
        // The single-valued map form works the same way, and an explicit limit replaces the
        // default 25.
        options.extractParameterValues(Map.of("size", "2", "sort", "date", "limit", "5"), conversionService);
        assertThat(options.<String>getParameterValue("sort")).isEqualTo("date");
        assertThat(options.getCollectionLimitMetadata().getLimit()).isEqualTo(5);

        // Each query breaks exactly one rule, and size is added wherever the rule under test is
        // not size itself.
        Map<MultiValueMap<String, String>, String> refusals = Map.of(
                query("id", "1"), "'size' is required",
                query("size", "1"), "'size' equals exclusive minimum",
                query("size", "10"), "'size' is greater than inclusive maximum",
                query("size", "x"), "'size' could not be converted to a Integer",
                query("size", "2", "id", "1a"), "'id' does not match the regex pattern",
                query("size", "2", "id", "1234"), "'id' is longer than maximum allowed length",
                query("size", "2", "id", "1", "id", "2", "id", "3"), "'id' is larger than maximum allowed collection size",
                query("size", "2", "sort", "price"), "'sort' does not match one of the possible values",
                query("size", "2", "limit", "0"), "'limit' is less than inclusive minimum",
                query("size", "2", "from", "1"), "values must exist if a value for 'from' exists");
        // options() is rebuilt for each query so no values carry over, and as labels any failure
        // with its query.
        refusals.forEach((query, refusal) -> assertThatThrownBy(() -> options().extractParameterValues(query, conversionService))
                .as(query.toString()).isInstanceOf(BadRequestException.class).hasMessageContaining(refusal));
    }

    @Test
    void labelledValuesTakeTheDisplayTextOfTheMatchingPossibleValue() {
        // Without possible values to match, the display text is DEFAULT.
        assertThat(new LabelledValueConverter().convert("web")).hasToString("web")
                .extracting(LabelledValue::getDisplayText).isEqualTo("DEFAULT");
        assertThat(new LabelledValueConverter().convert(null)).isNull();

        var channel = new QueryStringParameter<>("channel", LabelledValue.class, false)
                .withPossibleValues(new LabelledValue<>("web", "Web"), new LabelledValue<>("phone", "Phone"));
        // Each value takes the display text of the possible value with the same value, keeping the
        // query's order.
        channel.resolveValue(query("channel", "phone", "channel", "web"), conversionService);
        List<LabelledValue<String>> resolved = channel.getResolvedValues();
        assertThat(resolved).extracting(LabelledValue::getValue, LabelledValue::getDisplayText)
                .containsExactly(tuple("phone", "Phone"), tuple("web", "Web"));
        // A value outside the possible values fails even after earlier successful resolutions.
        assertThatThrownBy(() -> channel.resolveValue(query("channel", "fax"), conversionService))
                .hasMessageContaining("'channel' does not match one of the possible values");
    }
}
