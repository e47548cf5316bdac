/*
 * Stand-in for the search suggestion server that AskSearchEngine asks (the "safesearch.suggestion.url"
 * property): it listens on 127.0.0.1 and answers GET /ss?limit=..&q=.. with [query, [word, ...]]: the
 * words of the list it is given that start with the query, at most limit of them; none for a query
 * that no word starts with.
 */
package com.pritario.feature.safesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SuggestionServer {

  private final HttpServer server;
  private final List<String> words;

  public SuggestionServer(int port, List<String> words) throws IOException {
    this.words = words;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/ss", this::suggest);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/ss?limit=4&li=ff&";
  }

  public void stop() {
    server.stop(0);
  }

  private void suggest(HttpExchange exchange) throws IOException {
    Map<String, String> params = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String query = params.getOrDefault("q", "");
    String found = words.stream()
        .filter(word -> !query.isEmpty() && word.startsWith(query))
        .limit(Long.parseLong(params.getOrDefault("limit", "10")))
        .map(SuggestionServer::quote)
        .collect(Collectors.joining(","));
    byte[] body = ("[" + quote(query) + ",[" + found + "]]").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
