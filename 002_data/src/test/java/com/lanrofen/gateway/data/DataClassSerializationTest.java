/*
 * Checks that each listed data class survives a trip through a Hazelcast SerializationService. The
 * service is configured by either of two JacksonSerializationConfigurer classes, one from the
 * hazelcast package and one from the common.config package. The provider builds one sample of
 * every class and repeats the list once per configurer. The test registers the sample's class,
 * builds the service, writes the object to Hazelcast Data and reads it back, then compares the
 * copy field by field.
 */
package com.lanrofen.gateway.data;

import com.lanrofen.gateway.data.badwords.v1.BadWords;
import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.deployables.v1.Deployable;
import com.lanrofen.gateway.data.deployables.v1.Deployables;
import com.lanrofen.gateway.data.dispatchmanagementareas.v2.DispatchManagementArea;
import com.lanrofen.gateway.data.dispatchreasoncodes.v2.DispatchReasonCode;
import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.data.entityqualifier.v1.FilterGroup;
import com.lanrofen.gateway.data.linktemplate.v1.Link;
import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;
import com.lanrofen.gateway.data.linktemplate.v1.Qualifier;
import com.lanrofen.gateway.data.priceplan.v3.CalculatedPrice;
import com.lanrofen.gateway.data.priceplan.v3.PricePlan;
import com.lanrofen.gateway.data.templates.v4.EmailTemplate;
import com.lanrofen.gateway.data.templates.v4.EmailTemplateCategory;
import com.lanrofen.gateway.data.uihealth.v1.UiHealth;
import com.lanrofen.gateway.data.webapihealth.v1.WebApiHealth;
import com.hazelcast.config.SerializationConfig;
import com.hazelcast.internal.serialization.SerializationService;
import com.hazelcast.internal.serialization.impl.DefaultSerializationServiceBuilder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.assertj.core.api.Assertions.assertThat;

class DataClassSerializationTest {

    static Stream<Arguments> dataObjects() {
        // A root category with a null parent, nested below inside the email template's child
        // category, so a chain of two categories is covered.
        EmailTemplateCategory parent = new EmailTemplateCategory("parent", null, "o1");
        // Both versions of Deployables appear; the v2 one uses full names because the v1 classes
        // are imported.
        List<BaseJacksonSerializable> objects = List.of(
                new Deployables(List.of(new Deployable("webapi", "com.example", "releases", "svc", "1.0"))),
                new com.lanrofen.gateway.data.deployables.v2.Deployables(
                        Map.of("ui", List.of(new com.lanrofen.gateway.data.deployables.v2.Deployable("ui", "g", "r", "ui", "2.0"))),
                        Map.of("api", List.of(new com.lanrofen.gateway.data.deployables.v2.Deployable("webapi", "g", "r", "api", "3.0")))),
                new UiHealth(Map.of("ui", List.of("1.0", "1.1"))),
                new WebApiHealth(Map.of("api", List.of("tag"))),
                new BadWords(List.of("bad", "worse")),
                new DispatchManagementArea("v", "text", true),
                new DispatchReasonCode("v", "text"),
                new EntityQualifier("market", "east", true, List.of(new FilterGroup(List.of("a", "b")))),
                new LinkTemplate(new Link("self", "/x", "application/json", "X"), true, Boolean.TRUE,
                        List.of(new Qualifier("market", List.of("east", "*")))),
                new PricePlan("PP-7", List.of(new CalculatedPrice(1, "PP", "7", "type", LocalDate.of(2024, 1, 1),
                        LocalDate.of(2024, 1, 31), "i", "l1", "l2", "l3", "l4f", "l4t", new BigDecimal("9.99"), "flat",
                        "biller", 1, 6, "residential", 2, 4, 10)), 12),
                new EmailTemplate("t1", "Welcome", "Bienvenue", "p1", new EmailTemplateCategory("child", parent, "o2")));
        // Eleven objects times two configurer flags give 22 cases; the first argument carries the
        // configurer as a label, which also names the case.
        return Stream.of(true, false).flatMap(hazelcastConfigurer -> objects.stream()
                .map(object -> Arguments.of(hazelcastConfigurer ? "hazelcast" : "common.config", object)));
    }

    @ParameterizedTest(name = "{0}: {1}")
    @MethodSource("dataObjects")
    void roundTripsThroughRegisteredSmileSerializer(String configurer, BaseJacksonSerializable object) {
        SerializationConfig serializationConfig = new SerializationConfig();
        // Only the configurer class differs between the branches; both register the root class and
        // then write into the same fresh SerializationConfig.
        if (configurer.equals("hazelcast")) {
            com.lanrofen.gateway.data.hazelcast.JacksonSerializationConfigurer hazelcastSerializationConfigurer =
                    new com.lanrofen.gateway.data.hazelcast.JacksonSerializationConfigurer();
            // The sample's own class is registered, so every case registers exactly one root
            // class.
            hazelcastSerializationConfigurer.registerMapRootClass(object.getClass());
            hazelcastSerializationConfigurer.configureSerialization(serializationConfig);
        } else {
            com.lanrofen.gateway.data.common.config.JacksonSerializationConfigurer commonSerializationConfigurer =
                    new com.lanrofen.gateway.data.common.config.JacksonSerializationConfigurer();
            commonSerializationConfigurer.registerMapRootClass(object.getClass());
            commonSerializationConfigurer.configureSerialization(serializationConfig);
        }
        // The service sees only what the configurer placed in the config.
        SerializationService serializationService = new DefaultSerializationServiceBuilder()
                .setConfig(serializationConfig).build();

        // Serializes to Hazelcast Data and reads the object back from that form.
        Object copy = serializationService.toObject(serializationService.toData(object));

        // isExactlyInstanceOf rejects a subclass or any other type. The recursive comparison
        // checks fields one by one, so classes that do not override equals are still compared by
        // content.
        assertThat(copy).isExactlyInstanceOf(object.getClass()).usingRecursiveComparison().isEqualTo(object);
    }
}
