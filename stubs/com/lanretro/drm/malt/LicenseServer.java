/*
 * Stand-in for the licence servers (the "sas.servers" property): it listens on 127.0.0.1, keeps the
 * path and query of each request it is sent in requests, and refuses every one with 403, so no
 * licence is ever activated or renewed through it.
 */
package com.lanretro.drm.malt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {

  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public LicenseServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::refuse);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void refuse(HttpExchange exchange) throws IOException {
    requests.add(exchange.getRequestURI().toString());
    exchange.sendResponseHeaders(403, -1);
    exchange.close();
  }
}
