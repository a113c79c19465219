/*
 * Holds Hazelcast client settings as a plain bean: a license key, group credentials, a TCP/IP
 * member list, connection retry settings and an invocation timeout, with defaults only where a
 * field is initialized. Two getters derive seconds from millisecond values by integer division, so
 * fractions of a second are dropped. Group and Connection are nested beans reached through the
 * matching getters.
 */
package com.lanrofen.gateway.webapi.caching;

public class HazelcastClientProperties
{
   /**
    * SpEL expression over the cache operation's root object; it is true only when the native cache
    * behind the first cache of the operation reports its context as active.
    */
   public static final String CLIENT_ACTIVE_SPEL = "#root.caches[0].nativeCache.context.active == true";

   private String licenseKey;
   private Group group;
   private String networkTcpipMembers;
   /**
    * Starts as a default Connection, so getConnection returns the defaults below until
    * setConnection replaces them.
    */
   private Connection connection = new Connection();
   /**
    * Defaults to 3000 ms, which getInvocationTimeoutSecondsText reports as "3".
    */
   private int invocationTimeoutMillis = 3000;
   

   public String getLicenseKey()
   {
      return licenseKey;
   }

   public void setLicenseKey(String licenseKey)
   {
      this.licenseKey = licenseKey;
   }

   public Group getGroup()
   {
      return group;
   }

   public void setGroup(Group group)
   {
      this.group = group;
   }

   public String getNetworkTcpipMembers()
   {
      return networkTcpipMembers;
   }

   public void setNetworkTcpipMembers(String networkTcpipMembers)
   {
      this.networkTcpipMembers = networkTcpipMembers;
   }

   public Connection getConnection()
   {
      return connection;
   }

   public void setConnection(Connection connection)
   {
      this.connection = connection;
   }

   public int getInvocationTimeoutMillis()
   {
      return invocationTimeoutMillis;
   }
   

   /**
    * Integer division truncates: 3000 gives "3", 2500 gives "2", and anything under 1000 gives
    * "0".
    */
   public String getInvocationTimeoutSecondsText()
   {
      return String.valueOf(invocationTimeoutMillis/1000);
   }

   public void setInvocationTimeoutMillis(int invocationTimeoutMillis)
   {
      this.invocationTimeoutMillis = invocationTimeoutMillis;
   }


   public static class Group
   {
      private String name;
      private String password;


      public String getName()
      {
         return name;
      }

      public void setName(String name)
      {
         this.name = name;
      }

      public String getPassword()
      {
         return password;
      }

      public void setPassword(String password)
      {
         this.password = password;
      }

   }
   
   
   public static class Connection
   {
      private int timeout = 5000;
      /**
       * Defaults give two attempts spaced 3000 ms apart.
       */
      private int attemptLimit = 2;
      private int attemptPeriod = 3000;

      
      public int getTimeout()
      {
         return timeout;
      }
      
      public void setTimeout(int timeout)
      {
         this.timeout = timeout;
      }
      
      public int getAttemptLimit()
      {
         return attemptLimit;
      }
      
      public void setAttemptLimit(int attemptLimit)
      {
         this.attemptLimit = attemptLimit;
      }
      
      public int getAttemptPeriod()
      {
         return attemptPeriod;
      }
      
      public void setAttemptPeriod(int attemptPeriod)
      {
         this.attemptPeriod = attemptPeriod;
      }
      
      /**
       * The product is taken before dividing, so the defaults give 2 * 3000 / 1000 = 6, while 3
       * attempts of 1500 give 4500 / 1000 = 4.
       */
      public int getAttemptDurationSeconds()
      {
         return (attemptLimit * attemptPeriod) / 1000;
      }
      
   }

}
