package app.ping;

import app.core.SafeLog;

import d.b.b.r.z;

import java.io.UnsupportedEncodingException;

/**
 * Request that posts the encoded ping data as a form-urlencoded body and records the
 * status code of the response.
 */
public class PingRequest extends z {

  private static final String TAG = "PingClient";

  public final String body;
  public final int[] statusHolder;

  public PingRequest(PingHandler handler, int method, String url, d.b.b.n.b_2 listener,
      d.b.b.n.a errorListener, String body, int[] statusHolder) {
    // The handler argument is accepted here but is not kept.
    super(method, url, listener, errorListener);
    this.body = body;
    this.statusHolder = statusHolder;
  }

  // Request body: the encoded ping data
  @Override
  public byte[] f() {
    try {
      // Sends the ping as UTF-8 bytes, matching the charset declared in g.
      return body.getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
      SafeLog.error(TAG, "error while encoding ping data : " + e.getMessage());
      // A null body is returned if the encoding fails.
      return null;
    }
  }

  // Stores the response status code before parsing the response
  @Override
  public d.b.b.n<String> o(d.b.b.j response) {
    // The caller reads the status through statusHolder, so the array must have at least one slot.
    statusHolder[0] = response.a;
    return super.o(response);
  }

  // Content type of the request body
  @Override
  public String g() {
    // Matches the key=value&key=value form produced by PingController.insertPing.
    return "application/x-www-form-urlencoded; charset=utf-8";
  }
}
