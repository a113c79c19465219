/*
 * Checks EndpointOptions.validate against a schema generated from Order's annotations and from
 * dynamic patterns and labelled enums supplied by configuration. Failures come back as one
 * ValidationException whose errors are grouped by attribute path: dotted paths for nested objects,
 * an index-free [] for list items, and global for errors added in validate. The defaults on Order
 * pass every rule, so each case breaks only what it sets.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.exception.ValidationException;
import com.lanrofen.gateway.webapi.rest.AbstractValueObject;
import com.lanrofen.gateway.webapi.rest.specification.dynamic.DynamicJsonSchemaFactory;
import com.lanrofen.gateway.webapi.validation.schema.DateMin;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicLabelledEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicPattern;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Arrays;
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

/**
 * Representations checked field by field, nested objects and lists included, against the schema
 * generated from their annotations and from configuration.
 */
class RepresentationValidatorTest {

    /**
     * Its default sku passes, so list items only fail when a case clears sku.
     */
    public static class Line extends AbstractValueObject implements Validatable {
        @NotNull(message = "needs a sku")
        public String sku = "s1";
    }

    /**
     * Oslo is exactly 4 characters, which the maximum allows.
     */
    public static class Address extends AbstractValueObject implements Validatable {
        @Size(max = 4, message = "at most 4 characters")
        public String city = "Oslo";
    }

    public static class Order extends AbstractValueObject implements Validatable {
        @NotNull
        @Size(min = 2, max = 4, message = "2 to 4 characters")
        public String name = "ab";
        /**
         * Both patterns are checked and each failure reports its own message. ab1 breaks both,
         * with a digit and no x.
         */
        @Pattern.List({@Pattern(regexp = "[a-z]+", message = "lower case"), @Pattern(regexp = ".*x.*", message = "needs an x")})
        public String code = "ax";
        @Max(value = 10, message = "at most 10")
        public Integer quantity = 1;
        /**
         * The minimum is exclusive, so 2020-01-01 itself is refused, with the date in the message.
         */
        @DateMin(value = "2020-01-01", inclusive = false)
        public LocalDate shipped = LocalDate.parse("2020-06-01");
        /**
         * key names the pattern configured in errors, R followed by digits, whose description
         * becomes the message.
         */
        @DynamicPattern(key = "reference")
        public String reference = "R1";
        /**
         * Checked against the values of the configured set, so phone passes but the display text
         * Web is refused.
         */
        @DynamicLabelledEnum(key = "channel")
        public String channel = "web";
        @NotNull
        public Address address = new Address();
        @NotNull
        public List<Line> lines = List.of(new Line());
        /**
         * Has no constraint; only validate reads it.
         */
        public String note;

        /**
         * Adds errors under global, beside the per-field errors from the schema.
         */
        @Override
        public void validate(ValidationErrors errors) {
            if ("none".equals(note)) {
                errors.addGlobalError("a note cannot be none");
            }
        }
    }

    /**
     * Regenerates the schema on each call and changes a fresh, valid Order, returning an empty map
     * when validation passes, or the messages per attribute otherwise. Collectors.toMap throws on
     * a duplicate key, so each attribute must appear once in the errors.
     */
    private static Map<String, List<String>> errors(Consumer<Order> change) {
        EndpointOptions options = new EndpointOptions();
        options.generateRepresentationSchema(Order.class, new ObjectMapper(), new DynamicJsonSchemaFactory.Builder()
                .withPattern("reference", new PatternItem("R\\d+", "R and digits"))
                .withLabelledEnum("channel", Set.of(new LabelledValue<>("web", "Web"), new LabelledValue<>("phone", "Phone")))
                .build());
        Order order = new Order();
        change.accept(order);
        try {
            options.validate(order);
            return Map.of();
        } catch (ValidationException e) {
            return e.getValidationErrors().getErrors().stream()
                    .collect(Collectors.toMap(ValidationErrors.AttributeErrors::getAttribute, ValidationErrors.AttributeErrors::getErrors));
        }
    }

    @Test
    void everyAnnotatedFieldIsCheckedAtItsPath() {
        assertThat(errors(o -> { })).isEmpty();
        assertThat(errors(o -> o.channel = "phone")).isEmpty();
        // Each line breaks one rule. Only the second line item loses its sku, yet the error path
        // is lines[].sku, with no index.
        assertThat(errors(o -> {
            o.name = "abcde";
            o.code = "ab1";
            o.quantity = 11;
            o.shipped = LocalDate.parse("2020-01-01");
            o.reference = "X1";
            o.channel = "Web";
            o.address.city = "Bergen";
            o.lines = List.of(new Line(), new Line());
            o.lines.get(1).sku = null;
            o.note = "none";
        })).containsExactlyInAnyOrderEntriesOf(Map.of(
                "global", List.of("a note cannot be none"),
                "name", List.of("2 to 4 characters"),
                "code", List.of("lower case", "needs an x"),
                "quantity", List.of("at most 10"),
                "shipped", List.of("equals exclusive minimum (2020-01-01)"),
                "reference", List.of("R and digits"),
                "channel", List.of("Must be one of the possible values."),
                "address.city", List.of("at most 4 characters"),
                "lines[].sku", List.of("needs a sku")));
        // Null nested objects fail their NotNull and are not looked into, so only these three keys
        // appear.
        assertThat(errors(o -> {
            o.name = null;
            o.address = null;
            o.lines = null;
        })).containsOnlyKeys("name", "address", "lines");
        // A null item in the list is skipped, and the other item is valid.
        assertThat(errors(o -> o.lines = Arrays.asList(null, new Line()))).isEmpty();
    }
}
