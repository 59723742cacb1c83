/*
 * Marks a parameter, or an annotation placed on parameters, as a resource-name source. A blank
 * separator defers to the method-level one.
 */
package com.belvitro.artery.utils.tracing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SpanWrapperResource {

    String resourceSeparator() default "";

    Class<? extends ResourceTransformer> transformer() default DefaultResourceTransformer.class;
}
