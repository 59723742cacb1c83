package com.belvitro.artery.utils.tracing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by SpanWrapperAspect from the advised method only. An explicit resourceName overrides
 * resources built from parameters.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SpanWrapper {

    /**
     * The service name. If not defined, datadog uses current service name.
     */
    String serviceName() default "";

    /**
     * The string that is added as a service suffix. If not defined, no
     * {@code ServiceSuffix} is added.
     */
    String serviceSuffix() default "";

    /**
     * The operation name assigned to the span.
     */
    String operationName() default "";

    /**
     * The resource name assigned to the span.
     */
    String resourceName() default "";

    /**
     * The default resource separator. Can be overridden by each
     * {@link SpanWrapperResource annotation}
     */
    String resourceSeparator() default "/";

    /**
     * The list of tags in format key: value. Key is string, value can be SpEL expression
     */
    SpanWrapperTag[] tags() default {};

}
