/*
 * Mutable holder of HTTP connection and socket timeouts in milliseconds, defaulting to 1.5 seconds
 * for connecting and 90 seconds for the socket.
 */
package com.lanrofen.gateway.webapi.serviceclient;

public class HttpTimeouts {

	private Long connectionMillis = 1500L;
	private Long socketMillis = 90000L;
	
	
	public Long getConnectionMillis() {
		return connectionMillis;
	}

	
	public void setConnectionMillis(Long connectionMillis) {
		this.connectionMillis = connectionMillis;
	}

	
	public Long getSocketMillis() {
		return socketMillis;
	}

	
	public void setSocketMillis(Long socketMillis) {
		this.socketMillis = socketMillis;
	}
	
	
}
