/*
 * Boots a Spring context with no web server, calls one @SpanWrapper method and increments one
 * counter through the StatsDClient bean, then prints the spans the MockTracer recorded. The tracer
 * is registered globally before the context starts. The spans are printed only after the try block
 * has closed the context.
 */
package com.belvitro.artery.example;

import com.belvitro.artery.utils.tracing.SpanWrapper;
import com.belvitro.artery.utils.tracing.SpanWrapperResource;
import com.belvitro.artery.utils.tracing.SpanWrapperTag;
import com.timgroup.statsd.StatsDClient;

import io.opentracing.mock.MockTracer;
import io.opentracing.util.GlobalTracer;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * A service that takes the library: the auto-configuration gives it the tracing aspect and the
 * StatsDClient bean. MockTracer stands in for the Datadog tracer and agent.
 */
@SpringBootApplication
public class ExampleApplication {

    @Component
    public static class OrderService {

        /**
         * #ids refers to the ids argument, so for find("eu", List.of(1, 2)) the order.count tag is
         * 2.
         */
        @SpanWrapper(operationName = "orders.find", serviceName = "orders",
                tags = @SpanWrapperTag(key = "order.count", value = "#ids.size()"))
        public String find(@SpanWrapperResource String region, @SpanWrapperResource(resourceSeparator = ",") List<Integer> ids) {
            return region + ids;
        }
    }

    public static void main(String[] args) {
        MockTracer tracer = new MockTracer();
        // registerIfAbsent leaves an already registered global tracer in place, so this tracer
        // records spans only if none was registered before.
        GlobalTracer.registerIfAbsent(tracer);

        SpringApplication application = new SpringApplication(ExampleApplication.class);
        application.setWebApplicationType(WebApplicationType.NONE);
        try (ConfigurableApplicationContext context = application.run(args)) {
            // The call goes through the context's bean rather than a new OrderService, which is
            // what lets the aspect wrap find in a span.
            System.out.println("found " + context.getBean(OrderService.class).find("eu", List.of(1, 2)));
            context.getBean(StatsDClient.class).incrementCounter("orders.found");
        }
        tracer.finishedSpans().forEach(span -> System.out.println("span " + span.operationName() + " " + span.tags()));
    }
}
