package com.lanrofen.gateway.webapi.test.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

/**
 * A custom test annotation that is used to tag a test class as an application
 * startup test. This is a test that checks if Spring application context can
 * load and start.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@SpringBootTest
@TestPropertySource({ "classpath:common-test.properties", "classpath:test.properties" })
public @interface ApplicationStartupTest {
}
