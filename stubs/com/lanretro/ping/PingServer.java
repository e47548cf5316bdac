/*
 * Stand-in for the ping server that PingWorker uploads to (the "ping.server.url" property): it listens
 * on 127.0.0.1, takes each form-encoded ping POSTed to /ping and keeps it, decoded, in received.
 */
package com.lanretro.ping;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PingServer {

  public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public PingServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ping", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    int status = 405;
    if ("POST".equals(exchange.getRequestMethod())) {
      status = 415;
      if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> ping = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
          int eq = pair.indexOf('=');
          if (eq > 0) {
            ping.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
          }
        }
        received.add(ping);
        status = 200;
      }
    }
    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }
}
