/*
 * Starts the library's auto-configuration with and without an agent host and checks the
 * StatsDClient bean. With no host it is a no-op client; with a host it sends UDP packets, which
 * this test receives on local port 8125.
 */
package com.belvitro.artery.utils.tracing;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.timgroup.statsd.NoOpStatsDClient;
import com.timgroup.statsd.StatsDClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class DatadogConfigurationTest {

    /**
     * A service that takes the library: the configurations come from its auto-configuration.
     */
    @EnableAutoConfiguration
    static class Service {
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(Service.class);

    @Test
    void noAgentHostGivesNoOpClient() {
        runner.run(context -> assertInstanceOf(NoOpStatsDClient.class, context.getBean(StatsDClient.class)));
    }

    @Test
    void counterReachesAgentWithServiceAndNamespaceTags() throws Exception {
        // The socket is bound before the context starts, so no packet sent to port 8125 is missed.
        // The 10-second read timeout makes receive throw instead of hanging if nothing arrives.
        try (DatagramSocket agent = new DatagramSocket(8125)) {
            agent.setSoTimeout(10_000);
            runner.withPropertyValues("dd.agent.host=localhost", "dd.service.name=orders", "namespace=prod").run(context -> {
                context.getBean(StatsDClient.class).incrementCounter("orders.created");

                String received = "";
                // Packets are read until one carries this counter, so any other packet arriving
                // first on the port is skipped.
                while (!received.contains("belvitro.orders.created")) {
                    DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                    agent.receive(packet);
                    received = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                }
                // The counter goes out as a count of 1 under its prefixed name. It is tagged with
                // dd.service.name as service and namespace as kube_namespace.
                assertTrue(received.contains("belvitro.orders.created:1|c|#"), received);
                assertTrue(received.contains("service:orders"), received);
                assertTrue(received.contains("kube_namespace:prod"), received);
            });
        }
    }
}
