/*
 * Holds one device fingerprint: its kind, an optional string value and a reason code that records
 * how the value reached its current state. Both value-less constructors start with a null value
 * and code 1. setValue keeps the code in step with the value, while setReasonCode can override it
 * afterwards. Gson reads and writes each field under the opaque key in its SerializedName
 * annotation, so changing an annotation breaks reading JSON written with the old key.
 */
package com.lanretro.android.mid;

import com.google.gson.annotations.SerializedName;

/**
 * Device identifier
 */
public final class FingerprintInfo {
	@SerializedName("72C1296E-ED1C-4F04-B3FF-49A0A071BB44")
	private Type type;

	@SerializedName("3F3AD144-3B94-47EB-8645-01E452FE1E6B")
	private int reasonCode; // 0: value set; 1: initial state; 2: value set to null

	@SerializedName("2AADA20F-F576-4246-9977-F33F1AE945C2")
	private String value;

	public FingerprintInfo() {
		this(Type.UNDEFINED);
	}

	public FingerprintInfo(Type type) {
		this.type = type;
		this.value = null;
		this.reasonCode = 1;
	}

	public FingerprintInfo(FingerprintInfo fingerprintInfo) {
		this.type = fingerprintInfo.type;
		this.value = fingerprintInfo.value;
		this.reasonCode = fingerprintInfo.reasonCode;
	}

	public enum Type {
		// Raw fingerprint
		UNDEFINED,
		ANDROID_ID,
		SERIAL_NO,
		PHONE_ID,
		WIFI_MAC,
		BLUETOOTH_MAC,

		// SHA1-based fingerprint
		SERIAL_NO_SHA1,
		PHONE_ID_SHA1,
		WIFI_MAC_SHA1,
		BLUETOOTH_MAC_SHA1,
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public Type getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * An empty string counts as unset, even though setValue("") records reason code 0.
	 */
	public boolean isSet() {
		return value != null && value.length() > 0;
	}

	public FingerprintInfo setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
		return this;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public FingerprintInfo setValue(String value) {
		this.value = value;
		this.reasonCode = (value == null) ? 2 : 0;

		return this;
	}

	@Override
	public String toString() {
		// For example, ANDROID_ID holding "x" after setValue prints as ANDROID_ID[x]0.
		return type + "[" + value + "]" + reasonCode;
	}
}
