package com.lanrofen.gateway.webapi;

/**
 * Interface for classes which may need to replay buffered logs because the logging library was not
 * available or not configured when the class was initialized (e.g. Spring Boot)
 */
public interface DeferredLogging {

	/**
	 * Replay any logs that were buffered because the logging library was not available or not
	 * configured at application startup.
	 */
	void replayLogs();

}
