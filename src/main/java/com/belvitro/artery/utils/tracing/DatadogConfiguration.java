/*
 * Supplies the application's StatsD metrics client as a Spring bean. When no agent host is
 * configured, the bean is a no-op client, so metric calls do nothing. Otherwise metrics go to the
 * agent host on port 8125, prefixed with belvitro and carrying constant tags built from the
 * optional service name and namespace. All three properties default to empty, so none of them is
 * required.
 */
package com.belvitro.artery.utils.tracing;

import com.timgroup.statsd.NoOpStatsDClient;
import com.timgroup.statsd.NonBlockingStatsDClientBuilder;
import com.timgroup.statsd.StatsDClient;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DatadogConfiguration {

    @Value("${dd.agent.host:}")
    private String datadogAgentHost;
    @Value("${dd.service.name:}")
    private String datadogServiceName;
    @Value("${namespace:}")
    private String namespace;

    @Bean
    public StatsDClient statsDClient() {
        if (StringUtils.isBlank(datadogAgentHost)) {
            return new NoOpStatsDClient();
        }
        return new NonBlockingStatsDClientBuilder()
                .prefix("belvitro")
                .hostname(datadogAgentHost)
                .port(8125)
                .constantTags(getTags())
                .build();
    }

    /**
     * Blank values add no tag. For example, service name orders with a blank namespace gives just
     * service:orders, and if both are blank the array is empty.
     */
    private String[] getTags() {
        var tags = new ArrayList<String>();
        if (!StringUtils.isBlank(datadogServiceName)) {
            tags.add("service:" + datadogServiceName);
        }
        if (!StringUtils.isBlank(namespace)) {
            tags.add("kube_namespace:" + namespace);
        }
        return tags.toArray(new String[0]);
    }
}
