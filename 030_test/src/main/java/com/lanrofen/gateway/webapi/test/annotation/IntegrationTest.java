package com.lanrofen.gateway.webapi.test.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.Tag;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

/**
 * A custom test annotation that is used to tag a test as an integration test.
 * It carries the JUnit 5 annotation {@linkplain Tag} with a
 * value of <code>"integration"</code>.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource({ "classpath:common-test.properties", "classpath:test.properties" })
@Tag("integration")
public @interface IntegrationTest {
}
