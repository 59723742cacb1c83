/*
 * Registers one bean whose class and one method carry a runtime-retained marker annotation, and
 * one bean with neither. The test checks that BeansUtils finds only the marked class and only the
 * marked method.
 */
package com.belvitro.artery.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BeansUtilsTest {

    /**
     * RUNTIME retention lets reflection see the annotation; with the default CLASS retention
     * neither lookup would find it.
     */
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface Marker {
    }

    @Marker
    static class MarkedBean {
        @Marker
        public void marked() {
        }

        /**
         * This unmarked method on a marked class must stay out of the method set, so marking the
         * type does not mark its methods.
         */
        public void plain() {
        }
    }

    static class PlainBean {
        public void plain() {
        }
    }

    @Test
    void findsAnnotatedBeanTypesAndMethodsOnly() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MarkedBean.class, PlainBean.class)) {
            assertEquals(Set.of(MarkedBean.class), BeansUtils.getAnnotatedBeanTypes(context.getBeanFactory(), Marker.class));
            assertEquals(Set.of(MarkedBean.class.getMethod("marked")),
                    BeansUtils.getAnnotatedBeanMethods(context.getBeanFactory(), Marker.class));
        }
    }
}
