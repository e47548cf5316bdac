/*
 * Stand-in for the geo API that WelraRen asks for the device's country (the "pingo.geoapi.url"
 * property): it listens on 127.0.0.1 and looks the request's source address up in the table it is
 * given, answering {"CountryCode":..,"isEmbargo":..} for a known address and 404 for any other.
 */
package com.pritario.welraren;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class GeoApiServer {

  private final HttpServer server;
  private final Map<String, String> countryByAddress;
  private final Set<String> embargoed;

  public GeoApiServer(int port, Map<String, String> countryByAddress, Set<String> embargoed) throws IOException {
    this.countryByAddress = countryByAddress;
    this.embargoed = embargoed;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::locate);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/geolocationapi/location/countryembargoinformation";
  }

  public void stop() {
    server.stop(0);
  }

  private void locate(HttpExchange exchange) throws IOException {
    String country = countryByAddress.get(exchange.getRemoteAddress().getAddress().getHostAddress());
    if (country == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      byte[] body = ("{\"CountryCode\":\"" + country + "\",\"isEmbargo\":" + embargoed.contains(country) + "}")
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }
}
