/*
 * When this instance registers with the service registry, gathers the qualifiers it advertises and
 * publishes them as instance metadata so requests can be routed to it. The capability registry
 * supplies the qualifiers for this application; two helpers then add host and stub flags according
 * to environment properties before the map is registered. Spring must call setEnvironment before
 * the event arrives, since both helpers read properties from it.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.netflix.appinfo.ApplicationInfoManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * Registers the qualifiers that this instance advertises with the service registry to ensure 
 * targeted routing.  
 * 
 *
 */
public class AdvertizedQualifierRegistrationListener
   implements ApplicationListener<InstanceRegisteredEvent>, EnvironmentAware
{
   private static final Logger LOGGER =
      LoggerFactory.getLogger(AdvertizedQualifierRegistrationListener.class);


   private ApplicationInfoManager applicationInfoManager;
   private WebApiApplicationInfo webApiApplicationInfo;
   private CapabilityQualifierRegistry capabilityQualifierRegistry;
   /**
    * Used only as the value of the hostQualifier entry, when same-host routing is switched on.
    */
   private String hostName;

   private Environment environment;


   public AdvertizedQualifierRegistrationListener(ApplicationInfoManager applicationInfoManager,
      WebApiApplicationInfo webApiApplicationInfo,
      CapabilityQualifierRegistry capabilityQualifierRegistry,
      String hostName)
   {
      this.applicationInfoManager = applicationInfoManager;
      this.webApiApplicationInfo = webApiApplicationInfo;
      this.capabilityQualifierRegistry = capabilityQualifierRegistry;
      this.hostName = hostName;
   }


   @Override
   public void setEnvironment(Environment environment)
   {
      this.environment = environment;
   }


   @Override
   public void onApplicationEvent(InstanceRegisteredEvent event)
   {
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("Handling {} with environment: {}", event, this.environment); //$NON-NLS-1$
      }
      
      LOGGER.info("Registering advertized qualifiers for the application");
      
      Qualifiers qualifiers =
         this.capabilityQualifierRegistry.findAdvertizedQualifiers(this.webApiApplicationInfo);
      // The helpers put extra keys into this map, so both must run before registerAppMetadata for
      // their entries to be published.
      Map<String, String> qualifierMap = qualifiers.toMap();
      addHostQualifierIfNeeded(qualifierMap);
      addServiceInvocationStubQualifierIfNeeded(qualifierMap);
      // Publishes the map as instance metadata; the log line that follows reads back the metadata
      // the manager holds.
      this.applicationInfoManager.registerAppMetadata(qualifierMap);
      LOGGER.info("Application instance metadata: {}", //$NON-NLS-1$ 
         this.applicationInfoManager.getInfo().getMetadata());
   }
   
   
   private void addHostQualifierIfNeeded(Map<String, String> qualifierMap)
   {
      // A missing property yields null, and Boolean.TRUE.equals treats null as false, so the host
      // qualifier is added only for an explicit true.
      Boolean routeToSameHost = 
         this.environment.getProperty("route.same-host", Boolean.class); //$NON-NLS-1$
      if (Boolean.TRUE.equals(routeToSameHost))
      {
         qualifierMap.put("hostQualifier", hostName);
      }
   }
   
   
   private void addServiceInvocationStubQualifierIfNeeded(Map<String, String> qualifierMap)
   {
      // Same rule as the host check: only an explicit true adds the entry, stored as the string
      // "true".
      Boolean stubServiceInvocationsEnabled = 
         this.environment.getProperty("stub.serviceinvocations.enabled", Boolean.class); //$NON-NLS-1$
      if (Boolean.TRUE.equals(stubServiceInvocationsEnabled))
      {
         qualifierMap.put("stubServiceInvocationQualifier", "true");
      }
   }

}
