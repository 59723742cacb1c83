package com.belvitro.artery.utils.tracing;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.ObjectUtils;

/**
 * A Collection's or an array's elements are joined with the separator; any other value, null
 * included, gives String.valueOf.
 */
public class DefaultResourceTransformer implements ResourceTransformer {

    @Override
    public String transform(@Nullable Object resource, String resourceSeparator) {
        if (resource != null && resource.getClass().isArray()) {
            resource = Arrays.asList(ObjectUtils.toObjectArray(resource));
        }
        if (resource instanceof Collection) {
            return ((Collection<?>) resource).stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(resourceSeparator));
        }
        return String.valueOf(resource);
    }

}
