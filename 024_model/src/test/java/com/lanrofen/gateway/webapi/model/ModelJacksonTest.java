/*
 * Checks that every model type survives a JSON round trip through Jackson. Each sample from
 * models() is written to bytes, read back as its own runtime class and compared field by field
 * with the original. The mapper registers Jackson's Kotlin module so that it can also bind
 * constructor parameters of Kotlin classes.
 */
package com.lanrofen.gateway.webapi.model;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.webapi.model.representations.QualifiedIdentifier;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.math.BigDecimal;
import java.util.stream.Stream;

import static org.assertj.core.api.Assertions.assertThat;

class ModelJacksonTest {

    private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new KotlinModule());

    /**
     * Each element becomes one run of the parameterized test; the nulls in UnvalidatedAddress
     * check that absent optional parts come back as null rather than failing.
     */
    static Stream<Object> models() {
        return Stream.of(
                new Action("pay", "Pay", "Pay now", new AtomLink("self", "/pay", "application/json", "Pay")),
                new Address("1 Main St", "Apt 2", "Springfield", "MO", "65801", "US"),
                new BillingControlArea("i", "l1", "l2", "l3", "l4"),
                new CodeDescription("A1", "Active", "Account is active"),
                new IndividualName("Jane", "Q", "Doe", "Dr", "Jr"),
                new MeasurableAmount(new BigDecimal("1.50"), "GB"),
                new Payment(new MonetaryAmount(new BigDecimal("10.00"), "USD"), new PaymentConfirmation("tok", "ok")),
                new PaymentCard(PaymentCardType.MasterCard, "5555444433332222", "Jane Doe", "07", "2030"),
                new TelephoneNumber("1", "314", "555", "0100", "12", "mobile"),
                new UnvalidatedAddress("1 Main St", null, "Springfield", "MO", "65801", null),
                new QualifiedIdentifier(QualifiedIdentifier.ENTITY_ID_NAME, "42"));
    }

    @ParameterizedTest
    @MethodSource("models")
    void roundTripsThroughJackson(Object model) throws Exception {
        // Reads the bytes back as the sample's runtime class rather than a declared type, so each
        // model must be creatable from its own JSON form.
        Object copy = objectMapper.readValue(objectMapper.writeValueAsBytes(model), model.getClass());

        // The exact-instance check rejects a subclass, and the recursive comparison matches field
        // values, so a model passes even without an equals of its own.
        assertThat(copy).isExactlyInstanceOf(model.getClass()).usingRecursiveComparison().isEqualTo(model);
    }
}
