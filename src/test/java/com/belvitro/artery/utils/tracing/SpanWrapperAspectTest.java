/*
 * Builds a fresh context per test from the library's auto-configuration plus an OrderService bean,
 * and inspects the spans SpanWrapperAspect records in a globally registered MockTracer. The tests
 * pin how service.name, resource.name and custom tags come from the annotation and the resource
 * arguments, how an exception is tagged and rethrown, how a transformer gets the TenantStorage
 * bean, and that disabling tracing removes the aspect.
 */
package com.belvitro.artery.utils.tracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvitro.artery.tenant.TenantStorage;

import io.opentracing.mock.MockSpan;
import io.opentracing.mock.MockTracer;
import io.opentracing.util.GlobalTracer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

// Public, as transformer classes nested in it must be public for the aspect to construct them.
public class SpanWrapperAspectTest {

    /**
     * One tracer is shared by every test and context, and the static block registers it globally.
     */
    private static final MockTracer TRACER = new MockTracer();
    /**
     * This is an anonymous instance, so the transformer can check by identity that it received
     * this exact bean.
     */
    private static final TenantStorage TENANT_STORAGE = new TenantStorage() {
    };

    static {
        // registerIfAbsent keeps any tracer registered earlier in the same JVM, in which case
        // spans would not reach TRACER.
        GlobalTracer.registerIfAbsent(TRACER);
    }

    /**
     * A service that takes the library: the configurations come from its auto-configuration.
     */
    @EnableAutoConfiguration
    static class Service {
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(Service.class)
            .withBean(OrderService.class);

    public static class OrderService {

        /**
         * With only serviceSuffix set, service.name is the suffix alone, -db. The resource
         * arguments are joined with / after resource:, each with its own separator: eu, 1,2 and
         * 7+8 give resource:eu/1,2/7+8.
         */
        @SpanWrapper(operationName = "orders.find", serviceSuffix = "-db",
                tags = @SpanWrapperTag(key = "order.count", value = "#ids.size()"))
        public String find(@SpanWrapperResource String region, @SpanWrapperResource(resourceSeparator = ",") List<Integer> ids,
                @SpanWrapperResource(resourceSeparator = "+") int[] codes) {
            return region + ids;
        }

        /**
         * resourceName overrides the resource arguments, giving resource:fixed. A tag expression
         * naming no parameter is stored as its raw text instead of failing the call.
         */
        @SpanWrapper(operationName = "orders.named", serviceName = "orders", resourceName = "fixed",
                tags = @SpanWrapperTag(key = "broken", value = "#missing.length()"))
        public void named(@SpanWrapperResource String region) {
        }

        /**
         * With no resource argument and no resourceName, the resource is resource:unknown.
         */
        @SpanWrapper(operationName = "orders.plain")
        public void plain(String notAResource) {
        }

        @SpanWrapper(operationName = "orders.failing")
        public void failing() {
            throw new IllegalStateException("boom");
        }

        /**
         * transformer replaces the default joining with TenantTransformer, which the aspect builds
         * with the TenantStorage bean.
         */
        @SpanWrapper(operationName = "orders.tenant")
        public void tenant(@SpanWrapperResource(transformer = TenantTransformer.class) String id) {
        }
    }

    public static class TenantTransformer implements ResourceTransformer {

        private final TenantStorage tenantStorage;

        /**
         * The aspect fills this parameter, and the prefix shows whether it received the test's
         * bean.
         */
        public TenantTransformer(TenantStorage tenantStorage) {
            this.tenantStorage = tenantStorage;
        }

        @Override
        public String transform(Object resource, String resourceSeparator) {
            return (tenantStorage == TENANT_STORAGE ? "tenant-" : "no-tenant-") + resource;
        }
    }

    /**
     * Fails unless exactly one span finished with the given name. It then clears the tracer so
     * that the next call in the same test is checked on its own.
     */
    private static Map<String, Object> onlySpanTags(String operationName) {
        List<MockSpan> spans = TRACER.finishedSpans();
        assertEquals(1, spans.size());
        assertEquals(operationName, spans.get(0).operationName());
        Map<String, Object> tags = spans.get(0).tags();
        TRACER.reset();
        return tags;
    }

    /**
     * Clears spans left by an earlier test, since TRACER is static.
     */
    @BeforeEach
    void resetTracer() {
        TRACER.reset();
    }

    @Test
    void annotatedMethodGivesSpanWithServiceResourceAndTags() {
        runner.run(context -> {
            assertEquals("eu[1, 2]", context.getBean(OrderService.class).find("eu", List.of(1, 2), new int[] {7, 8}));

            Map<String, Object> tags = onlySpanTags("orders.find");
            assertEquals("-db", tags.get("service.name"));
            assertEquals("resource:eu/1,2/7+8", tags.get("resource.name"));
            // Tag values are stored as strings, so ids.size() of 2 becomes "2".
            assertEquals("2", tags.get("order.count"));
        });
    }

    @Test
    void resourceNameServiceNameAndTagBranches() {
        runner.run(context -> {
            OrderService service = context.getBean(OrderService.class);

            service.named("eu");
            Map<String, Object> tags = onlySpanTags("orders.named");
            assertEquals("orders", tags.get("service.name"));
            assertEquals("resource:fixed", tags.get("resource.name"));
            assertEquals("#missing.length()", tags.get("broken"));

            service.plain("eu");
            assertEquals("resource:unknown", onlySpanTags("orders.plain").get("resource.name"));
        });
    }

    @Test
    void exceptionIsRethrownAndTaggedOnSpan() {
        runner.run(context -> {
            IllegalStateException thrown = assertThrows(IllegalStateException.class,
                    () -> context.getBean(OrderService.class).failing());

            Map<String, Object> tags = onlySpanTags("orders.failing");
            assertEquals("boom", thrown.getMessage());
            // The exception reaches the caller unchanged. The span holds error true plus the
            // exception's class name, its message and the stack trace text.
            assertEquals(true, tags.get("error"));
            assertEquals(IllegalStateException.class.getName(), tags.get("error.type"));
            assertEquals("boom", tags.get("error.message"));
            assertTrue(((String) tags.get("error.stack")).contains("boom"));
        });
    }

    @Test
    void transformerGetsTenantStorageBean() {
        // withBean adds TenantStorage only for this run.
        runner.withBean(TenantStorage.class, () -> TENANT_STORAGE).run(context -> {
            context.getBean(OrderService.class).tenant("42");

            assertEquals("resource:tenant-42", onlySpanTags("orders.tenant").get("resource.name"));
        });
    }

    @Test
    void disabledTracingGivesNoAspectAndNoSpan() {
        // With tracing disabled, the auto-configuration registers no aspect, so the call runs
        // unwrapped and records no span.
        runner.withPropertyValues("artery-utils.tracing.enabled=false").run(context -> {
            assertTrue(context.getBeansOfType(SpanWrapperAspect.class).isEmpty());
            context.getBean(OrderService.class).plain("eu");

            assertTrue(TRACER.finishedSpans().isEmpty());
        });
    }
}
