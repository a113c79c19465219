/*
 * Opens a new TCP connection to the configured host and port on every create() call and returns
 * only its output stream, so closing that stream closes the connection.
 */
package com.lanrofen.gateway.common.metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketStreamFactory {
    private final String host;
    private final int port;

    public SocketStreamFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public OutputStream create() throws IOException {
        Socket socket = new Socket(host, port);
        return socket.getOutputStream();
    }
}
