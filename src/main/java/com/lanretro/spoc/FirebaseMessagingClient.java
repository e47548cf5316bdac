/*
 * Receives Firebase Cloud Messaging events and turns them into SPOC actions. A received message
 * must carry an entity and an integer channel. Its optional base64 payload has its whitespace
 * removed and is decoded, a flow-log line is written, and the helper sends a bump broadcast. A new
 * token is saved through the helper and then registered with the SPOC server straight away, on the
 * thread that delivers the callback.
 */
package com.lanretro.spoc;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretro.symlog.FlowLog;
import com.lanretro.util.Base64;

import app.text.StringHelpers;
import app.core.SafeLog;
import d.e.spoc.NetworkHelper;
import d.e.spoc.RegistrationRegistry;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseMessagingClient extends FirebaseMessagingService {


  private static final String TAG = "FCMClient";

  /**
   * Called if FCM message is not delivered for some reason.
   */
  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();

    Context context = getApplicationContext();

    NetworkHelper helper = new NetworkHelper(context);
    if (helper.isConnectedNotRoaming()) {
      Objects.requireNonNull(SPOC.getInstance());
      throw null;
    }


  }

  /**
   * Handles a received bump message and hands it on as a bump broadcast.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    // A message with an empty data map is dropped before any field is read.
    if (remoteMessage.getData() != null && remoteMessage.getData().isEmpty()) {
      SafeLog.debug(TAG, "FCM client receive empty data.");
      return;
    }
    String entity = remoteMessage.getData().get("entity");
    if (TextUtils.isEmpty(entity)) {
      SafeLog.error(TAG, "FCM message discarded, entityID is empty.");
      return;
    }

    String sChannel = remoteMessage.getData().get("channel");

    SafeLog.debug(TAG, "FCM client receive bump message, "
        + "entity:channel = " + entity + ":" + sChannel);
    int channel = 0;
    try {
      // A missing channel reaches parseInt as null, which also throws NumberFormatException, so
      // the message is dropped in that case as well.
      channel = Integer.parseInt(sChannel);
    } catch (NumberFormatException e) {
      StringHelpers.logWarningMessage("Invalid FCM message, parse channel to int failed: ", sChannel, TAG);
      return;
    }
    String sPayload = remoteMessage.getData().get("payload");
    // Stays null when no payload was sent or decoding failed; the bump is still broadcast in both
    // cases.
    byte[] payload = null;

    if (!TextUtils.isEmpty(sPayload)) {
      SafeLog.debug(TAG, "get valid payload");
      new NetworkHelper(getApplicationContext());
      // drop blanks and line breaks before base64 decoding
      if (sPayload != null) {
        // Removes every whitespace character, so a payload split over lines, such as "ab cd\n",
        // becomes "abcd" before decoding.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n|\r\n");
        Matcher m = p.matcher(sPayload);
        sPayload = m.replaceAll("");
      } else {
        sPayload = "";
      }
      StringHelpers.logDebugMessage("after delete blank chars, payload: ", sPayload, TAG);
      try {
        payload = Base64.decode(sPayload);
      } catch (Base64.Base64DecodingException e) {
        SafeLog.log(6, TAG, "base64decode exception", e);
      }
    }
    // flow log entry for the received bump
    FlowLog.Entity from = FlowLog.Entity.BACKEND_SPOC;
    FlowLog.Entity to = FlowLog.Entity.NMS_SPOC;
    String params = "channel:" + sChannel + ", entity:" + entity;
    FlowLog.ResponseType responseType = FlowLog.ResponseType.SUCCESS;
    // Double quotes become single quotes so the values cannot end the JSON string early. A value
    // longer than 1000 characters is cut to its first 999.
    String escapedParams = (params != null ? params : "").replace('"', '\'');
    // ts is in seconds: 12345 ms gives 12 after the integer division.
    SafeLog.info("psl.FlowLog", String.format(
        "FLOW: {\"ts\": %d, \"type\": \"RESPONSE\", \"from\": \"%s\", \"to\": \"%s\", \"action\": \"%s\", \"params\": \"%s\", \"response_type\": \"%s\"}",
        System.currentTimeMillis() / 1000L, from, to, "FCM bump received",
        escapedParams.length() > 1000 ? escapedParams.substring(0, 999) : escapedParams,
        responseType));

    Context context = getApplicationContext();
    NetworkHelper helper = new NetworkHelper(context);
    helper.sendBumpBroadcast(3, entity, channel,
        -1, payload);

  }

  @Override
  public void onNewToken(String accessToken) {
    super.onNewToken(accessToken);
    Context context = getApplicationContext();

    NetworkHelper sSpocStorage = new NetworkHelper(context);
    sSpocStorage.saveFcmToken(accessToken);

    RegistrationRegistry client = new RegistrationRegistry();
    FCMRegistrar fcmRegistrar = new FCMRegistrar(this, client);
    // Sends the request directly on this thread rather than through RegistrationTask; its boolean
    // result is ignored.
    fcmRegistrar.registerWithServer(accessToken);



  }
}
