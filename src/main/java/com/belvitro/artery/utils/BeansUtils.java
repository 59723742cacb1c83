/*
 * Scans every bean definition in a Spring bean factory and resolves each one to its class. From
 * those classes it collects either the ones carrying a given annotation or the methods annotated
 * with it. Both scans share resolveBeanType and drop beans whose type cannot be resolved.
 */
package com.belvitro.artery.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public final class  BeansUtils {

  private BeansUtils() {

  }

  public static Set<Class<?>> getAnnotatedBeanTypes(ConfigurableListableBeanFactory beanFactory,
      Class<? extends Annotation> annotation) {
    // Results go into a set, so several beans of one class yield a single entry.
    return Arrays.stream(beanFactory.getBeanDefinitionNames())
        .map(beanName -> BeansUtils.resolveBeanType(beanFactory, beanName))
        .filter(Objects::nonNull)
        .filter(type -> type.isAnnotationPresent(annotation))
        .collect(Collectors.toSet());
  }

  public static Set<Method> getAnnotatedBeanMethods(ConfigurableListableBeanFactory beanFactory,
      Class<? extends Annotation> annotation) {
    // getMethodsListWithAnnotation, called without extra flags, looks only at the public methods
    // of each type, inherited ones included.
    return Arrays.stream(beanFactory.getBeanDefinitionNames())
        .map(beanName -> BeansUtils.resolveBeanType(beanFactory, beanName))
        .filter(Objects::nonNull)
        .flatMap(type -> MethodUtils.getMethodsListWithAnnotation(type, annotation).stream())
        .collect(Collectors.toSet());
  }

  @Nullable
  public static Class<?> resolveBeanType(ConfigurableListableBeanFactory beanFactory, String beanName) {
    BeanDefinition beanDefinition = beanFactory.getBeanDefinition(beanName);

    // Follows originating definitions back to the first one, so a decorated definition resolves to
    // the type it was built from. Returns null when that type cannot be resolved.
    while (beanDefinition.getOriginatingBeanDefinition() != null) {
      beanDefinition = beanDefinition.getOriginatingBeanDefinition();
    }

    return beanDefinition.getResolvableType().resolve();
  }

}
