package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.webapi.core.representation.LabelledValue;

import java.util.Objects;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a request string into a LabelledValue carrying the
 * default translation key DEFAULT; a null source stays null.
 */
public class LabelledValueConverter implements Converter<String, LabelledValue<?>> {
    @Override
    public LabelledValue<?> convert(String source) {
        if (Objects.nonNull(source)) {
            // Empty and blank strings are not null, so they still produce a LabelledValue.
            return new LabelledValue<>(source, "DEFAULT");
        }
        return null;
    }

}
