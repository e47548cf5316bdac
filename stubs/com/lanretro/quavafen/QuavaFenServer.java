/*
 * Stand-in for the licence-flow server (the "cc.server.url" property): it listens on 127.0.0.1 and
 * - serves the web app page that QuavaFenActivity's WebView loads (GET /quavafen/home/), which talks
 *   to the app through the JavaScript bridge: set-app-ready, get-product-properties,
 *   get-license-properties, set-license-properties and close-browser;
 * - answers the silent REST requests (POST /quavafen/silent/v2/activate for activate and onboard,
 *   /cloudconnect/silent/v2/RefreshServiceResponse, /quavafen/silent/<action>) with the jobs that
 *   the request's own fields call for, or with an HTTP error and its reason when they are missing.
 * It keeps each request it is sent in received. It issues no licence: a connect token that it hands
 * out is checked by the licence server, whose stand-in refuses every request.
 */
package com.lanretro.quavafen;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuavaFenServer {

  /** One silent request: its action, its Authorization header and its flat body. */
  public static final class Received {
    public final String action;
    public final String authorization;
    public final Map<String, String> body;

    Received(String action, String authorization, Map<String, String> body) {
      this.action = action;
      this.authorization = authorization;
      this.body = body;
    }
  }

  public final List<Received> received = new CopyOnWriteArrayList<>();
  private final HttpServer server;
  private final Gson gson = new Gson();

  public QuavaFenServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/quavafen/home/", this::page);
    server.createContext("/quavafen/silent/", this::silent);
    server.createContext("/cloudconnect/silent/", this::silent);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void page(HttpExchange exchange) throws IOException {
    send(exchange, 200, "text/html; charset=utf-8", PAGE);
  }

  private void silent(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      send(exchange, 405, "text/plain", "");
      return;
    }
    String path = exchange.getRequestURI().getPath();
    Map<String, String> body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
        new TypeToken<Map<String, String>>() {}.getType());
    if (body == null) {
      body = new LinkedHashMap<>();
    }
    String action = path.endsWith("/v2/activate") ? ("onboard".equals(body.get("Action")) ? "onboard" : "activate")
        : path.substring(path.lastIndexOf('/') + 1);
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    received.add(new Received(action, authorization, body));

    String key = body.getOrDefault("CCKey", "");
    String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
    String serial = body.getOrDefault("upgrade".equals(action) ? "UpgradeLicensePSN" : "LicensePSN", "");
    List<Map<String, Object>> jobs = new ArrayList<>();
    switch (action) {
      case "activate":
        if (key.isEmpty()) {
          error(exchange, 400, "no activation key was sent");
          return;
        }
        jobs.add(job("ACTIVATION", Map.of("ConnectToken", "ct-" + key)));
        break;
      case "onboard":
        if (key.isEmpty() && token.isEmpty()) {
          error(exchange, 401, "neither an activation key nor an access token was sent");
          return;
        }
        jobs.add(job("ACTIVATION", Map.of("ConnectToken", "ct-" + (key.isEmpty() ? token : key))));
        break;
      case "upgrade":
      case "RefreshServiceResponse":
        if (serial.isEmpty()) {
          error(exchange, 401, "no licence serial was sent");
          return;
        }
        // The licence on record is not carried over by itself: the local one is reset and the
        // user is taken through onboarding in the web app.
        if ("upgrade".equals(action)) {
          jobs.add(job("CLEANUP", Map.of()));
          jobs.add(job("LAUNCHCCTLOUD", Map.of("Action", "onboard")));
        }
        break;
      default:
        error(exchange, 404, "unknown action");
        return;
    }
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("action", action);
    reply.put("status", 0);
    reply.put("failReason", "");
    reply.put("retry", false);
    reply.put("guid", UUID.randomUUID().toString());
    reply.put("data", jobs);
    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply));
  }

  private static Map<String, Object> job(String name, Map<String, String> data) {
    Map<String, Object> job = new LinkedHashMap<>();
    job.put("Job", name);
    job.put("Required", true);
    job.put("Data", data);
    job.put("FailOver", false);
    return job;
  }

  private static void error(HttpExchange exchange, int httpStatus, String reason) throws IOException {
    send(exchange, httpStatus, "text/plain; charset=utf-8", reason);
  }

  private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  /** The web app: it asks the app for its product and licence properties through the bridge. */
  private static final String PAGE = """
      <!DOCTYPE html>
      <html>
      <head><meta name="viewport" content="width=device-width, initial-scale=1"><title>Activation</title></head>
      <body>
      <h3>Activation</h3>
      <p id="info">Loading…</p>
      <input id="key" placeholder="Activation key">
      <button id="done">Done</button> <button id="cancel">Cancel</button>
      <script>
      var SymEB = { Bridge: { last: 0, pending: {},
        call: function (name, args, done) {
          var id = String(++this.last);
          this.pending[id] = done;
          _JavaScriptCommunicator.onRequestFromJavaScript(name, JSON.stringify(args), id);
        },
        onResponseFromNative: function (encoded) {
          var response = JSON.parse(atob(encoded));
          var done = this.pending[response.callbackId];
          delete this.pending[response.callbackId];
          if (done) { done(response.code, response.data); }
        } } };
      var bridge = SymEB.Bridge;
      bridge.call('set-app-ready', [], function () {
        bridge.call('get-product-properties', [], function (code, product) {
          bridge.call('get-license-properties', [], function (code, licence) {
            document.getElementById('info').textContent =
                'Version ' + product.Version + ', language ' + product.Locale + ', country ' + licence.Country;
            document.getElementById('key').value = licence.CCKey || '';
          });
        });
      });
      document.getElementById('done').onclick = function () {
        bridge.call('set-license-properties', [{ CCKey: document.getElementById('key').value }], function () {
          bridge.call('close-browser', ['0']);
        });
      };
      document.getElementById('cancel').onclick = function () { bridge.call('close-browser', ['canceled']); };
      </script>
      </body>
      </html>
      """;
}
