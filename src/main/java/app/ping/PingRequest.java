package app.ping;

import app.core.SafeLog;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * Request that posts the encoded ping data as a form-urlencoded body and records the
 * status code of the response.
 */
public class PingRequest extends StringRequest {

  private static final String TAG = "PingClient";

  public final String body;
  public final int[] statusHolder;

  public PingRequest(PingHandler handler, int method, String url, Response.Listener<String> listener,
      Response.ErrorListener errorListener, String body, int[] statusHolder) {
    // The handler argument is accepted here but is not kept.
    super(method, url, listener, errorListener);
    this.body = body;
    this.statusHolder = statusHolder;
  }

  // Request body: the encoded ping data
  @Override
  public byte[] getBody() {
    try {
      // Sends the ping as UTF-8 bytes, matching the charset declared in getBodyContentType.
      return body.getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
      SafeLog.error(TAG, "error while encoding ping data : " + e.getMessage());
      // A null body is returned if the encoding fails.
      return null;
    }
  }

  // Stores the response status code before parsing the response
  @Override
  public Response<String> parseNetworkResponse(NetworkResponse response) {
    // The caller reads the status through statusHolder, so the array must have at least one slot.
    statusHolder[0] = response.statusCode;
    return super.parseNetworkResponse(response);
  }

  // Content type of the request body
  @Override
  public String getBodyContentType() {
    // Matches the key=value&key=value form produced by PingController.insertPing.
    return "application/x-www-form-urlencoded; charset=utf-8";
  }
}
