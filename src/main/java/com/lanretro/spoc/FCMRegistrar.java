/*
 * Sends the device's registration array to the SPOC server by HTTP POST, and remembers the last
 * array the server accepted so an unchanged array is not sent again. registerWithServer builds the
 * array through the registry and compares its text form with the copy kept in the helper's
 * preferences. It then posts the protobuf bytes, and stores the new text only after a 200 response
 * and a cleanly closed stream. RegistrationTask runs the same method off the main thread and turns
 * its boolean into a RegisterStatus for a RegisterCallback.
 */
package com.lanretro.spoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.spoc.messages.Spoc;

import app.text.StringHelpers;
import app.core.SafeLog;
import d.e.spoc.NetworkHelper;
import d.e.spoc.RegistrationRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class FCMRegistrar {
  public final Context context;
  public final RegistrationRegistry fcmClient;
  /**
   * Supplies both the preferences holding the last accepted array and the HTTP connections; it is
   * built from the context in the constructor.
   */
  public NetworkHelper storage;

  public FCMRegistrar(Context context, RegistrationRegistry fcmClient) {
    this.context = context;
    this.fcmClient = fcmClient;
    this.storage = new NetworkHelper(context);

  }

  private static final String REGISTER_URL = "/register";
  private static final String TAG = "FCMRegistrar";
  private static final String PREFERENCE_KEY_SERVER_REG_ARRAY = "server_registration_array";
  /**
   * Used only as the connect timeout: 30 * 1000 = 30000 ms. No read timeout is set here.
   */
  private static final int TIMEOUT_MS = 30 * 1000;

  /**
   * Registers the SPOC entities with the server and returns whether it succeeded.
   */
  public boolean registerWithServer(String accessToken) {
    // A null registry makes registration fail at once with false, before any array is built or any
    // request is sent.
    if (fcmClient == null) {
      SafeLog.debug(TAG, "Register Fcm-Spoc error: Fcm Client Not work");
      return false;
    }

    Spoc.SpocRegistrationArray arr
        = fcmClient.buildRegistrationArray(context, accessToken);
    // A null or empty array counts as failure, so nothing is sent and the stored copy stays as it
    // was.
    if (arr == null || arr.getRegistrationCount() == 0) {
      SafeLog.error(TAG, "Register Fcm-Spoc: No entity.");
      return false;
    }

    arr.toString();
    String regArray = arr.toString();
    String savedRegArray = storage.getPreferences().getString(PREFERENCE_KEY_SERVER_REG_ARRAY, "");
    // The text form stands for the array's contents. Equal text means the server already accepted
    // this array, so the method reports success without a request.
    boolean needRegister = !savedRegArray.equals(regArray);
    if (!needRegister) {
      SafeLog.info(TAG, "No need to re-register");
      return true;
    }
    SafeLog.info(TAG, "Need to register");

    // Send the registration array to the SPOC server.
    PropertyManager pm = new PropertyManager();
    // The register path is appended to the configured server base, giving base + "/register".
    String serverUrl = pm.getProperty("spoc.server") + REGISTER_URL;
    StringHelpers.logDebugMessage("SPOC server:", serverUrl, TAG);
    boolean result = false;
    boolean statusOk = false;
    HttpURLConnection urlConnection = null;
    OutputStream outStream = null;
    try {
      urlConnection = storage.openConnection(serverUrl);
      urlConnection.setRequestMethod("POST");
      urlConnection.setDoOutput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setConnectTimeout(TIMEOUT_MS);
      urlConnection.setRequestProperty("content-type", "application/x-protobuf");
      urlConnection.setRequestProperty("Accept", "application/x-protobuf");
      String userAgent = pm.getUserAgent();
      urlConnection.setRequestProperty("User-Agent", userAgent);
      SafeLog.debug(TAG, "User-Agent: " + userAgent);
      outStream = urlConnection.getOutputStream();
      outStream.write(arr.toByteArray());
      // getResponseCode completes the request and waits for the reply. Only exactly 200 counts as
      // success; any other 2xx code leaves statusOk false.
      int statusCode = urlConnection.getResponseCode();
      SafeLog.debug(TAG, "SPOC response status code: " + statusCode);
      if (statusCode == 200) {
        statusOk = true;
      }
    } catch (MalformedURLException e) {
      SafeLog.log(6, TAG, "sendRegistrationIdToServer MalformedURLException", e);
    } catch (IOException e) {
      SafeLog.log(6, TAG, "sendRegistrationIdToServer IOException", e);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
      // If the output stream was never obtained, for example because opening the connection threw,
      // result stays false.
      if (outStream != null) {
        try {
          outStream.close();
          // the registration only counts once the stream closed cleanly
          result = statusOk;
        } catch (IOException e) {
          SafeLog.log(6, TAG, "outStream close IOException", e);
        }
      }
    }

    // The array is saved only after success, so a failed attempt is retried on the next call
    // because the stored text still differs.
    if (result) {
      SharedPreferences.Editor editor = storage.getPreferences().edit();
      editor.putString(PREFERENCE_KEY_SERVER_REG_ARRAY, arr.toString());
      editor.apply();
    }
    return result;
  }

  public enum RegisterStatus {
    WORKING(1),
    NOT_WORKING(2),
    EXPIRED(3),
    WAITING_BUMP(4);

    private final int mValue;

    RegisterStatus(int value) {
      mValue = value;
    }

    public int getValue() {
      return mValue;
    }

    /**
     * Maps the numeric codes back, the reverse of getValue: valueOf(3) gives EXPIRED, and any code
     * outside 1 to 4 throws IllegalArgumentException.
     */
    public static RegisterStatus valueOf(int value) {
      switch (value) {
        case 1:
          return WORKING;
        case 2:
          return NOT_WORKING;
        case 3:
          return EXPIRED;
        case 4:
          return WAITING_BUMP;
        default:
          throw new IllegalArgumentException(StringHelpers.concatStringInt("Un-supported status: ", value));

      }
    }
  }

  // gathers the asynctask callback to a point
  public interface RegisterCallback {
    void onStatusChanged(RegisterStatus status);
  }

  /**
   * {@link AsyncTask} subclass to register the SPOC.
   */
  public class RegistrationTask extends AsyncTask<String, Void, Boolean> {
    public RegisterCallback callback;

    public RegistrationTask(@NonNull RegisterCallback callback) {
      this.callback = callback;
    }

    /**
     * Runs on a background thread. The first argument is the access token, so execute must be
     * given at least one string.
     */
    @Override
    public Boolean doInBackground(String... args) {
      String accessToken = args[0];
      return registerWithServer(accessToken);
    }

    /**
     * Runs on the main thread after the background call: true reports WORKING and false reports
     * NOT_WORKING, so the callback gets one status per run.
     */
    @Override
    public void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (result) {
        callback.onStatusChanged(RegisterStatus.WORKING);
      } else {
        callback.onStatusChanged(RegisterStatus.NOT_WORKING);
      }
    }
  }


}
