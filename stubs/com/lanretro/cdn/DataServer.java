/*
 * Stand-in for the data server (CDN) that serves the product data files a product instance names.
 * It listens on 127.0.0.1, zips the files it is given, signs each zip the way ZipSignatureVerifier
 * checks (zip comment {"v1": JWS}, RS256 with its own private key, claim Base64SHA256File = Base64
 * SHA-256 of the zip with an empty comment) and answers GET and HEAD on /<env>/<name> with
 * Last-Modified and Content-Length. productInstance() writes the instance that names its zips.
 */
package com.lanretro.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataServer {

  private static final class Served {
    final byte[] zip;
    final long lastModified;

    Served(byte[] zip, long lastModified) {
      this.zip = zip;
      this.lastModified = lastModified;
    }
  }

  private final HttpServer server;
  private final String env;
  private final PrivateKey signingKey;
  private final Map<String, Served> files = new ConcurrentHashMap<>();
  private long lastModified;

  /** Serves the environment {@code env} (the app's "cdn.env") and signs with {@code signingKey}. */
  public DataServer(String env, PrivateKey signingKey) throws IOException {
    this.env = env;
    this.signingKey = signingKey;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  /** The URL of a served zip as a product instance names it, the environment left to the app. */
  public String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/$[ENV]$/" + name;
  }

  /** Zips {@code entries} (path to text), signs the zip and serves it as {@code name}, newer than before. */
  public synchronized void put(String name, Map<String, String> entries) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Map.Entry<String, String> entry : entries.entrySet()) {
        zip.putNextEntry(new ZipEntry(entry.getKey()));
        zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    // The zip ends with its comment length, 0 here: the signed form replaces it with the comment.
    byte[] unsigned = bytes.toByteArray();
    String jws = Jwts.builder()
        .claim("Base64SHA256File", Base64.getEncoder().encodeToString(sha256(unsigned)))
        .setExpiration(new Date(System.currentTimeMillis() + 86_400_000L))
        .signWith(signingKey)
        .compact();
    byte[] comment = new JSONObject().put("v1", jws).toString().getBytes(StandardCharsets.UTF_8);
    byte[] signed = new byte[unsigned.length + comment.length];
    System.arraycopy(unsigned, 0, signed, 0, unsigned.length - 2);
    signed[unsigned.length - 2] = (byte) comment.length;
    signed[unsigned.length - 1] = (byte) (comment.length >> 8);
    System.arraycopy(comment, 0, signed, unsigned.length, comment.length);
    // Last-Modified has whole seconds: each new version is at least a second newer.
    lastModified = Math.max(System.currentTimeMillis() / 1000 * 1000, lastModified + 1000);
    files.put(name, new Served(signed, lastModified));
  }

  /** The encoded product instance that names these resource and app config zips. */
  public String productInstance(List<String> resources, List<String> appConfig, String serialNumber)
      throws JSONException {
    JSONArray resourceUrls = new JSONArray();
    resources.forEach(name -> resourceUrls.put(url(name)));
    JSONArray appConfigUrls = new JSONArray();
    appConfig.forEach(name -> appConfigUrls.put(url(name)));
    JSONObject data = new JSONObject()
        .put("resources", resourceUrls)
        .put("appConfig", appConfigUrls)
        .put("Services", new JSONObject().put("OLP", new JSONObject()
            .put("productSerialNumber", serialNumber).put("connectToken", "")));
    byte[] payload = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    return new JSONObject()
        .put("payload", Base64.getEncoder().withoutPadding().encodeToString(payload)).toString();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String prefix = "/" + env + "/";
    Served served = path.startsWith(prefix) ? files.get(path.substring(prefix.length())) : null;
    String method = exchange.getRequestMethod();
    if (served == null || !("GET".equals(method) || "HEAD".equals(method))) {
      exchange.sendResponseHeaders(served == null ? 404 : 405, -1);
      exchange.close();
      return;
    }
    SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    exchange.getResponseHeaders().set("Content-Type", "application/zip");
    exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(served.lastModified)));
    if ("HEAD".equals(method)) {
      exchange.getResponseHeaders().set("Content-Length", String.valueOf(served.zip.length));
      exchange.sendResponseHeaders(200, -1);
    } else {
      exchange.sendResponseHeaders(200, served.zip.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(served.zip);
      }
    }
    exchange.close();
  }

  private static byte[] sha256(byte[] bytes) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
