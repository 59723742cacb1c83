/*
 * Enables span wrapping unless artery-utils.tracing.enabled is set to something other than true; a
 * missing property counts as enabled. It turns on AspectJ auto-proxying with class-based proxies,
 * so beans without interfaces can be advised, and registers the aspect.
 */
package com.belvitro.artery.utils.tracing;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

@Configuration
@ConditionalOnProperty(name = "artery-utils.tracing.enabled", havingValue = "true", matchIfMissing = true)
@EnableAspectJAutoProxy(proxyTargetClass = true)
@Import(value = SpanWrapperAspect.class)
public class TracingConfiguration {

    public TracingConfiguration() {
        LoggerFactory.getLogger(TracingConfiguration.class).info("Custom tracing has been activated.");
    }

}
