/*
 * Around advice that runs each call to a method annotated with SpanWrapper inside a new span on
 * the global tracer. Before the call it derives the span's service name, resource name and extra
 * tags from the annotation and the arguments. It then activates the span, runs the method, records
 * error details if the method throws, and finishes the span on both paths. Resource transformers
 * are built reflectively and cached in a static map that all aspect instances share.
 */
package com.belvitro.artery.utils.tracing;

import com.belvitro.artery.tenant.TenantStorage;

import datadog.trace.api.interceptor.MutableSpan;

import io.opentracing.Scope;
import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.tag.Tags;
import io.opentracing.util.GlobalTracer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.SpelEvaluationException;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class SpanWrapperAspect {

    /**
     * Holds one transformer per distinct pair of tenant storage and annotation. computeIfAbsent
     * builds it once, and a failed build stores no entry, so it is tried again on the next call.
     */
    private static final ConcurrentHashMap<Pair<TenantStorage, SpanWrapperResource>, ResourceTransformer> transformersCache = new ConcurrentHashMap<>();
    private static final ExpressionParser parser = new SpelExpressionParser();


    @Nullable
    private final TenantStorage tenantStorage;

    /**
     * Taking an Optional lets the aspect run without a TenantStorage bean. The field is then null
     * and is passed on as null to transformers that accept one.
     */
    public SpanWrapperAspect(Optional<TenantStorage> tenantStorage) {
        this.tenantStorage = tenantStorage.orElse(null);
    }

    @Around("@annotation(SpanWrapper)")
    public Object wrapExecutionIntoNewSpan(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        List<MethodArgument> methodArguments = getMethodArguments(joinPoint);

        SpanWrapper spanWrapper = method.getAnnotation(SpanWrapper.class);

        Tracer tracer = GlobalTracer.get();
        // The service and resource names are computed before start(), so activeSpan() inside them
        // still returns the caller's span rather than this one.
        Tracer.SpanBuilder spanBuilder = tracer.buildSpan(spanWrapper.operationName())
                .withTag("service.name", buildServiceName(tracer, spanWrapper))
                .withTag("resource.name", buildResourceName(methodArguments, spanWrapper));

        // Tags are evaluated before the method runs, so expressions see the arguments as they were
        // passed in.
        StandardEvaluationContext context = getEvaluationContext(methodArguments);
        for (var tag : spanWrapper.tags()) {
            spanBuilder.withTag(tag.key(), evaluateExpression(context, tag.value()));
        }

        Span span = spanBuilder.start();

        Object result;
        // Try-with-resources closes the scope before catch and finally run, which restores the
        // previous active span. The span object itself stays usable for the error tags.
        try(Scope scope = tracer.activateSpan(span)) {
            result = joinPoint.proceed();
        } catch (Throwable e) {
            span.setTag(Tags.ERROR, true);
            span.setTag("error.type", e.getClass().getName());
            span.setTag("error.message", e.getMessage());
            span.setTag("error.stack", ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            span.finish();
        }
        return result;
    }

    /**
     * An explicit service name wins. If it is blank, the active span's service name is used when
     * that span is a MutableSpan. The suffix is always appended: a blank name, active service
     * orders and suffix -db give orders-db.
     */
    private String buildServiceName(Tracer tracer, SpanWrapper spanWrapper) {
        var span = tracer.activeSpan();
        var serviceName = spanWrapper.serviceName();

        if (StringUtils.isBlank(serviceName) && span instanceof MutableSpan) {
            MutableSpan activeSpan = (MutableSpan) span;
            serviceName = activeSpan.getServiceName();
        }

        return serviceName + spanWrapper.serviceSuffix();
    }

    /**
     * An explicit resource name skips argument inspection. Otherwise each parameter carrying
     * SpanWrapperResource, directly or through a meta-annotation, adds one transformed value in
     * parameter order. For example, values users and 42 with separator / give resource:users/42,
     * and no annotated parameters give resource:unknown.
     */
    private String buildResourceName(List<MethodArgument> methodArguments, SpanWrapper spanWrapper) {
        if (StringUtils.isNotBlank(spanWrapper.resourceName())) {
            return "resource:" + spanWrapper.resourceName();
        }

        var resourceValues = new ArrayList<String>();
        methodArguments.forEach(argument -> {
            SpanWrapperResource resourceDefinition = AnnotationUtils.findAnnotation(argument.getParam(), SpanWrapperResource.class);
            if (resourceDefinition != null) {
                var resourceTransformer = transformersCache.computeIfAbsent(Pair.of(tenantStorage, resourceDefinition),
                        (key) -> instantiateTransformer(key.getLeft(), key.getRight()));
                // A non-blank separator on the parameter is passed to its transformer, but the
                // collected values are always joined with the method-level separator.
                var separator = StringUtils.firstNonBlank(resourceDefinition.resourceSeparator(), spanWrapper.resourceSeparator());
                resourceValues.add(resourceTransformer.transform(argument.getValue(), separator));
            }
        });

        return resourceValues.isEmpty()
                ? "resource:unknown"
                : "resource:" + resourceValues.stream().collect(Collectors.joining(spanWrapper.resourceSeparator()));
    }

    /**
     * Prefers an accessible constructor taking TenantStorage, passing the storage even when it is
     * null, and falls back to an accessible no-argument one. Every failure, a missing constructor
     * included, reaches the advised call as an IllegalArgumentException.
     */
    private ResourceTransformer instantiateTransformer(TenantStorage tenantStorage, SpanWrapperResource resourceDefinition) {
        try {
            Class<? extends ResourceTransformer> transformerType = resourceDefinition.transformer();
            Constructor<? extends ResourceTransformer> constructor = ConstructorUtils.getAccessibleConstructor(transformerType, TenantStorage.class);
            if (constructor == null) {
                constructor = ConstructorUtils.getAccessibleConstructor(transformerType);
                if (constructor == null) {
                    throw new IllegalArgumentException("Unable to instantiate resource transformer, no suitable constructor found");
                }
                return constructor.newInstance();
            } else {
                return constructor.newInstance(tenantStorage);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to instantiate resource transformer", e);
        }
    }

    /**
     * Pairs the names, the reflective Parameter objects and the runtime values by index. The names
     * array must therefore cover every parameter.
     */
    private List<MethodArgument> getMethodArguments(ProceedingJoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] paramNames = signature.getParameterNames();
        Parameter[] parameters = signature.getMethod().getParameters();
        Object[] paramValues = joinPoint.getArgs();

        return IntStream
                .range(0, parameters.length)
                .boxed()
                .map(i -> new MethodArgument(paramNames[i], parameters[i], paramValues[i]))
                .collect(Collectors.toList());
    }

    /**
     * Each argument becomes a SpEL variable under its parameter name, so a tag value of #orderId
     * reads that argument.
     */
    private StandardEvaluationContext getEvaluationContext(List<MethodArgument> methodArguments) {
        StandardEvaluationContext context = new StandardEvaluationContext();
        methodArguments.forEach(argument -> context.setVariable(argument.getParamName(), argument.getValue()));

        return context;
    }

    /**
     * A null result becomes the text null. Evaluation failures return the expression's own text,
     * but parse errors are thrown outside the try and reach the caller.
     */
    private String evaluateExpression(EvaluationContext context, String expression) {
        Expression exp = parser.parseExpression(expression);
        try {
            return String.valueOf(exp.getValue(context));
        } catch (SpelEvaluationException e) {
            return exp.getExpressionString();
        }
    }

    /**
     * Holds one argument's name, the Parameter used for annotation lookup, and the call's value.
     */
    @AllArgsConstructor
    @Getter
    private static class MethodArgument {
        private String paramName;
        private Parameter param;
        private Object value;
    }
}
