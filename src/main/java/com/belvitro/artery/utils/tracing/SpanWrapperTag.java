/*
 * One span tag given as key and value. The aspect evaluates the value as SpEL over the method's
 * arguments and falls back to the raw text.
 */
package com.belvitro.artery.utils.tracing;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface SpanWrapperTag {

    String key();

    String value();
}
