/*
 * Tests that build EndpointOptions from one EndpointOptionsFactory and exercise three paths:
 * constraint annotations on a representation, constraints whose bounds come from a
 * DynamicJsonSchemaFactory under named keys, and conversion and checking of query string
 * parameters. Representation failures are caught as RepresentationValidationException and turned
 * into a map from attribute to messages, so whole message lists can be compared. Query refusals
 * are compared by the start of the exception's user and devops messages. Each case starts from a
 * fresh Order built by the order helper, so one case's changes never reach another.
 */
package com.lanrofen.gateway.webapi.validation.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.AbstractValueObject;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.validation.Validatable;
import com.lanrofen.gateway.webapi.validation.schema.DateMax;
import com.lanrofen.gateway.webapi.validation.schema.DateMin;
import com.lanrofen.gateway.webapi.validation.schema.DateTimeMin;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDateMax;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDecimalMin;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicJsonSchemaFactory;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicLabelledEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicMax;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicPattern;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicSize;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.validation.constraints.Max;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.junit.jupiter.api.Test;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Representations checked against schemas from annotations (BaseJsonSchemaFactory) and from
 * configuration (DynamicJsonSchemaFactory), and query strings converted and checked.
 */
class EndpointOptionsTest {

    /**
     * Shared transaction passed to every validation and conversion call below.
     */
    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).build();
    private final EndpointOptionsFactory factory = new EndpointOptionsFactory(new ObjectMapper(), new DefaultConversionService());

    /**
     * Nested item whose failures are reported with the path "lines[].sku", as the first test
     * asserts.
     */
    public static class Line extends AbstractValueObject implements Validatable {
        @NotNull(message = "needs a sku")
        public String sku;

        @Override
        public void createLinks(WebApiTransaction webApiTransaction) {
        }
    }

    /**
     * Each field carries a different kind of constraint. Its default satisfies that field's
     * annotation, so a case only sets the fields it means to break.
     */
    public static class Order extends AbstractValueObject implements Validatable {
        @NotNull
        @Size(min = 2, max = 4, message = "2 to 4 characters")
        public String name = "ab";
        /**
         * Both patterns are checked on their own and both messages are kept in declaration order.
         * For "ab1", the digit breaks "[a-z]+" and the missing x breaks ".*x.*".
         */
        @Pattern.List({@Pattern(regexp = "[a-z]+", message = "lower case"), @Pattern(regexp = ".*x.*", message = "needs an x")})
        public String code = "ax";
        @Max(value = 10, message = "at most 10")
        public Integer quantity = 1;
        /**
         * The minimum is inclusive and the maximum exclusive, so 2020-12-31 itself is refused with
         * "equals exclusive maximum (2020-12-31)".
         */
        @DateMin("2020-01-01")
        @DateMax(value = "2020-12-31", inclusive = false)
        public LocalDate shipped = LocalDate.parse("2020-06-01");
        /**
         * Inclusive by default. 2019-12-31T23:59:59Z is one second below the bound and is refused.
         */
        @DateTimeMin("2020-01-01T00:00:00Z")
        public Instant placed = Instant.parse("2020-06-01T00:00:00Z");
        /**
         * The bounds for this and the other dynamic annotations come only from a
         * DynamicJsonSchemaFactory. The first test gives none, and these fields then raise no
         * errors.
         */
        @DynamicSize(key = "reference", message = "bad length")
        @DynamicPattern(key = "reference")
        public String reference = "R1";
        @DynamicEnum(key = "status", message = "unknown status")
        public String status = "OPEN";
        /**
         * No message is given, so the refusal uses the default "Must be one of the possible
         * values."
         */
        @DynamicLabelledEnum(key = "channel")
        public String channel = "web";
        @DynamicMax(key = "priority")
        public Integer priority = 1;
        @DynamicDecimalMin(key = "price")
        public BigDecimal price = BigDecimal.ONE;
        /**
         * Exclusive, so the default 2020-06-01 equals the configured maximum of 2020-06-01 and
         * fails. The passing case in the second test moves it one day earlier.
         */
        @DynamicDateMax(key = "due", inclusive = false)
        public LocalDate due = LocalDate.parse("2020-06-01");
        /**
         * Counts items rather than characters. Three tags against a maximum of 2 gives "cannot
         * contain more than 2 item(s)".
         */
        @DynamicSize(key = "tags")
        public List<String> tags = List.of("a");
        @NotNull
        public List<Line> lines = List.of(new Line());
        /**
         * Has no annotation; only validate checks it.
         */
        public String note;

        @Override
        public void createLinks(WebApiTransaction webApiTransaction) {
        }

        /**
         * Runs in the same validation as the field constraints. The first test shows its global
         * error reported under "global" next to the field errors.
         */
        @Override
        public void validate(ValidationErrors errors) {
            if ("none".equals(note)) {
                errors.addGlobalError("a note cannot be none");
            }
        }
    }

    /**
     * Gives the default line a sku before applying the change, so an unchanged order passes. The
     * list is immutable, but its Line element can still be changed.
     */
    private static Order order(Consumer<Order> change) {
        Order order = new Order();
        order.lines.get(0).sku = "s1";
        change.accept(order);
        return order;
    }

    /**
     * An empty map means validation passed. Collectors.toMap throws if two entries share an
     * attribute, so this relies on one entry per attribute.
     */
    private Map<String, List<String>> errors(EndpointOptions options, Order order) {
        try {
            options.validateRepresentation(order, tx);
            return Map.of();
        } catch (RepresentationValidationException e) {
            return e.getValidationErrors().getErrors().stream()
                    .collect(Collectors.toMap(ValidationErrors.AttributeErrors::getAttribute, ValidationErrors.AttributeErrors::getErrors));
        }
    }

    @Test
    void annotationsOfTheRepresentationAreChecked() {
        // No dynamic factory is set, so only the annotation constraints and validate take part.
        EndpointOptions options = factory.builderForRepresentation(Order.class).build();

        assertThat(errors(options, order(o -> { }))).isEmpty();
        assertThat(errors(options, order(o -> {
            o.name = "abcde";
            o.code = "ab1";
            o.quantity = 11;
            o.shipped = LocalDate.parse("2020-12-31");
            o.placed = Instant.parse("2019-12-31T23:59:59Z");
            // A new Line has a null sku, which yields the nested "lines[].sku" error.
            o.lines = List.of(new Line());
            o.note = "none";
        }))).containsExactlyInAnyOrderEntriesOf(Map.of(
                "global", List.of("a note cannot be none"),
                "name", List.of("2 to 4 characters"),
                "code", List.of("lower case", "needs an x"),
                "quantity", List.of("at most 10"),
                "shipped", List.of("equals exclusive maximum (2020-12-31)"),
                "placed", List.of("is less than inclusive minimum (2020-01-01T00:00:00Z)"),
                "lines[].sku", List.of("needs a sku")));
        // A null list has no elements, so no nested sku error appears; only the two @NotNull
        // failures do.
        assertThat(errors(options, order(o -> {
            o.name = null;
            o.lines = null;
        }))).containsOnlyKeys("name", "lines");
    }

    @Test
    void constraintsFromConfigurationAreCheckedUnderTheirKeys() {
        // Each builder entry is registered under the same key as the annotation that reads it.
        EndpointOptions options = factory.builderForRepresentation(Order.class).withJsonSchemaFactory(DynamicJsonSchemaFactory.builder()
                .withSize("reference", 2, 3)
                .withPattern("reference", new PatternItem("R\\d+", "R and digits"))
                .withEnum("status", Set.of("OPEN", "SHIPPED"))
                .withLabelledEnum("channel", Set.of(new LabelledValue<>("web", "Web"), new LabelledValue<>("phone", "Phone")))
                .withIntegerMax("priority", 3)
                .withDecimalMin("price", new BigDecimal("0.5"))
                .withDateMax("due", LocalDate.parse("2020-06-01"))
                .withSize("tags", 1, 2)
                .build()).build();

        assertThat(errors(options, order(o -> o.due = LocalDate.parse("2020-05-31")))).isEmpty();
        assertThat(errors(options, order(o -> {
            // "X1234" has 5 characters, over the size limit of 3, and does not match "R\d+". Its
            // two messages come in the order: size, then pattern item.
            o.reference = "X1234";
            o.status = "LOST";
            o.channel = "fax";
            o.priority = 4;
            // 0.25 is below the configured minimum of 0.5.
            o.price = new BigDecimal("0.25");
            o.tags = List.of("a", "b", "c");
        }))).containsExactlyInAnyOrderEntriesOf(Map.of(
                "reference", List.of("bad length", "R and digits"),
                "status", List.of("unknown status"),
                "channel", List.of("Must be one of the possible values."),
                "priority", List.of("Must not be greater than 3"),
                "price", List.of("Must not be lower than 0.5"),
                "due", List.of("equals exclusive maximum (2020-06-01)"),
                "tags", List.of("cannot contain more than 2 item(s)")));
    }

    @Test
    void queryStringIsConvertedWithDefaultsAndRequiredCompanions() {
        // The third constructor argument marks a parameter as required: size is the only one set
        // and the only one refused as missing. The boolean on the bounds reads as exclusive, as
        // the refusals show: 50 against maximum 50 with true is "Equals exclusive maximum", and
        // 1999 against 2000 with false is "inclusive minimum".
        EndpointOptions options = factory.builderForRepresentation(Order.class)
                .withParameter(new QueryStringParameter<>("from", Integer.class, false).withMinimum(2000, false))
                .withParameter(new QueryStringParameter<>("to", Integer.class, false))
                .withParameter(new QueryStringParameter<>("size", Integer.class, true).withMaximum(50, true))
                .withParameter(new QueryStringParameter<>("sort", String.class, false).withDefaultValue("name")
                        .withPossibleValues("name", "date"))
                .withParameter(new QueryStringParameter<>("id", String.class, false).withPattern("\\d+").withMaximumCollectionSize(2))
                .withRequiredCompanionParameters("from", "to")
                .build();

        // sort is absent and takes its default "name". The repeated id keeps both values, in the
        // order they were added.
        QueryStringParameters parameters = options.convertAndValidateQueryStringParameters(
                query("from", "2020", "to", "2021", "size", "49", "id", "1", "id", "2"), tx);
        assertThat(parameters.<Integer>getValue("to")).isEqualTo(2021);
        assertThat(parameters.<Integer>getValue("size")).isEqualTo(49);
        assertThat(parameters.<String>getValue("sort")).isEqualTo("name");
        assertThat(parameters.<String>getValues("id")).containsExactly("1", "2");

        // Each entry maps a query to "parameter: message". from without to, and to without from,
        // are both refused, so the companion rule works in both directions.
        Map<MultiValueMap<String, String>, String> refusals = Map.of(
                query("from", "2020", "size", "1"), "from: Other query string parameter values must exist when a value for this parameter exists",
                query("to", "2020", "size", "1"), "to: Other query string parameter values must exist when a value for this parameter exists",
                query("id", "1"), "size: Is required",
                query("size", "50"), "size: Equals exclusive maximum",
                query("size", "ten"), "size: Could not be converted to a Integer",
                query("size", "1", "from", "1999", "to", "2020"), "from: Is less than inclusive minimum",
                query("size", "1", "sort", "price"), "sort: Does not match one of the possible values",
                query("size", "1", "id", "1a"), "id: Does not match the regex pattern",
                query("size", "1", "id", "1", "id", "2", "id", "3"), "id: Is larger than maximum allowed collection size");
        // Example: "size: Is required" must be the start of the user and devops messages joined,
        // which is "Invalid parameter 'size': Is required".
        refusals.forEach((query, refusal) -> assertThatThrownBy(() -> options.convertAndValidateQueryStringParameters(query, tx))
                .as(query.toString()).isInstanceOf(ParameterValidationException.class)
                .satisfies(e -> assertThat(((ParameterValidationException) e).getUserMessage() + ": "
                        + ((ParameterValidationException) e).getDevopsMessage())
                        .startsWith("Invalid parameter '" + refusal.substring(0, refusal.indexOf(':')) + "'" + refusal.substring(refusal.indexOf(':')))));
    }

    /**
     * Reads the arguments as name and value pairs; an odd count throws on the missing value. A
     * repeated name gathers its values under one key.
     */
    private static MultiValueMap<String, String> query(String... namesAndValues) {
        MultiValueMap<String, String> query = new LinkedMultiValueMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        return query;
    }
}
