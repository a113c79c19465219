package com.lanrofen.gateway.webapi.requestcollapse.hazelcast;

import com.hazelcast.map.IMap;

/**
 * A strategy for locking Map entries for the purposes of collapsing requests
 */
public interface MapLocker {

    /**
     * Locks the Map entry identified by {@code requestKey}
     * 
     * @param map The Map instance on which the lock will be obtained
     * @param requestKey The key used to lookup the Map entry to be locked
     */
    void lock(IMap map, String requestKey);

    /**
     * Unlocks the Map entry identified by {@code requestKey}
     * 
     * @param map The Map instance on which the lock will be released
     * @param requestKey The key used to lookup the Map entry to be unlocked
     */
    void unlock(IMap map, String requestKey);
}
