/*
 * Runs one repeating heartbeat per service instance on a single scheduler thread. Each NewService
 * is kept so that a failed heartbeat can register it again. add(NewService) schedules through
 * add(String) and then stores the registration; remove cancels the heartbeat and forgets the
 * registration. Each heartbeat passes the instance's TTL check with the discovery ACL token. If
 * that fails with an OperationException that the settings and predicate accept, the stored service
 * is registered again with the same token.
 */
package com.lanrofen.gateway.webapi.webmvc.autoconfigure;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.OperationException;
import com.ecwid.consul.v1.agent.model.NewService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.consul.discovery.ConsulDiscoveryProperties;
import org.springframework.cloud.consul.discovery.ReregistrationPredicate;
import org.springframework.cloud.consul.discovery.TtlScheduler;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;

/**
 * A TtlScheduler whose heartbeats, and the re-registrations after a failed one, carry the
 * discovery ACL token. Spring Cloud Consul's own scheduler sends its heartbeats without one.
 */
public class AclTokenAwareTtlScheduler extends TtlScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AclTokenAwareTtlScheduler.class);

    /**
     * Concurrent maps, because the heartbeat thread reads registeredServices while add and remove
     * change it from the caller's thread.
     */
    private final Map<String, ScheduledFuture<?>> serviceHeartbeats = new ConcurrentHashMap<>();
    private final Map<String, NewService> registeredServices = new ConcurrentHashMap<>();
    /**
     * A single thread runs every heartbeat in turn, so a slow agent call delays the heartbeats of
     * other instances.
     */
    private final TaskScheduler scheduler = new ConcurrentTaskScheduler(Executors.newSingleThreadScheduledExecutor());
    private final AclTokenAwareHeartbeatProperties heartbeatProperties;
    private final ConsulDiscoveryProperties discoveryProperties;
    private final ConsulClient client;
    private final ReregistrationPredicate reregistrationPredicate;

    public AclTokenAwareTtlScheduler(AclTokenAwareHeartbeatProperties heartbeatProperties, ConsulDiscoveryProperties discoveryProperties,
            ConsulClient client, ReregistrationPredicate reregistrationPredicate) {
        super(heartbeatProperties, discoveryProperties, client, reregistrationPredicate);
        this.heartbeatProperties = heartbeatProperties;
        this.discoveryProperties = discoveryProperties;
        this.client = client;
        this.reregistrationPredicate = reregistrationPredicate;
    }

    @Override
    public void add(NewService service) {
        add(service.getId());
        // Stored after scheduling, so it replaces any earlier registration with the same id.
        registeredServices.put(service.getId(), service);
    }

    /**
     * A second add for the same instance replaces, and cancels, the heartbeat scheduled before.
     */
    @Override
    public void add(String instanceId) {
        // The period is the configured heartbeat interval in milliseconds. Spring's
        // scheduleAtFixedRate with a period only runs the first beat as soon as it can.
        ScheduledFuture<?> task = scheduler.scheduleAtFixedRate(new AclTokenAwareHeartbeatTask(instanceId),
                heartbeatProperties.computeHeartbeatInterval().toMillis());
        ScheduledFuture<?> previousTask = serviceHeartbeats.put(instanceId, task);
        if (previousTask != null) {
            // cancel(true) also interrupts the earlier beat if it is running, so two tasks never
            // keep beating for one id.
            previousTask.cancel(true);
        }
    }

    @Override
    public void remove(String instanceId) {
        // An unknown id finds no task and changes nothing.
        ScheduledFuture<?> task = serviceHeartbeats.remove(instanceId);
        if (task != null) {
            task.cancel(true);
        }
        registeredServices.remove(instanceId);
    }

    private class AclTokenAwareHeartbeatTask implements Runnable {

        private final String serviceId;
        private final String checkId;

        AclTokenAwareHeartbeatTask(String serviceId) {
            this.serviceId = serviceId;
            // Consul names the TTL check of a service registered with one "service:<id>".
            this.checkId = serviceId.startsWith("service:") ? serviceId : "service:" + serviceId;
        }

        @Override
        public void run() {
            try {
                // The check passes with no note; the ACL token from the discovery settings
                // authorises the call.
                client.agentCheckPass(checkId, null, discoveryProperties.getAclToken());
                LOGGER.debug("Sending consul heartbeat for: {}", checkId);
            } catch (OperationException e) {
                // Other OperationExceptions are caught and dropped, and the task stays scheduled
                // for its next beat.
                if (heartbeatProperties.isReregisterServiceOnFailure() && reregistrationPredicate.isEligible(e)) {
                    LOGGER.warn(e.getMessage());
                    // Missing when the instance was added by id only, or after remove.
                    NewService service = registeredServices.get(serviceId);
                    if (service != null) {
                        LOGGER.info("Re-register {}", service);
                        client.agentServiceRegister(service, discoveryProperties.getAclToken());
                    } else {
                        LOGGER.warn("The service to re-register is not found.");
                    }
                }
            }
        }
    }
}
