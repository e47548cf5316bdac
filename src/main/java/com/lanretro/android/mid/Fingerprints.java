/*
 * Keeps a map from fingerprint kind to FingerprintInfo and converts it to and from JSON with Gson.
 * Only the map itself is serialized, so the JSON is a plain object keyed by the enum constants'
 * string forms and is not wrapped under the field's annotated name. fromJson logs any parse
 * failure and returns null instead of throwing.
 */
package com.lanretro.android.mid;

import android.util.Log;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A collection of fingerprints
 */
public final class Fingerprints {
	public static final String TAG = "Fingerprints";
	public static final Type mapType = new TypeToken<HashMap<FingerprintInfo.Type, FingerprintInfo>>() { }.getType();

	@SerializedName("1BBEA427-E625-4E48-8DAA-7DCD1FB627F7")
	public HashMap<FingerprintInfo.Type, FingerprintInfo> map;

	/**
	 * Deserializes from a JSON string
	 */
	public static Fingerprints fromJson(String json) {
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();

		try {
			Fingerprints fingerprints = new Fingerprints();
			// If json is null or empty, Gson returns null, so map ends up null rather than an
			// empty map.
			fingerprints.map = gson.fromJson(json, mapType);
			return fingerprints;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Serializes to a JSON string
	 */
	public static String toJson(Fingerprints fingerprints) {
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		// serializeNulls makes a FingerprintInfo with a null value still write that field as an
		// explicit JSON null.
		return builder.create().toJson(fingerprints.map);
	}

	public Fingerprints() {
		this.map = new HashMap<FingerprintInfo.Type, FingerprintInfo>();
	}

	public Fingerprints(Fingerprints fingerprints) {
		this.map = new HashMap<FingerprintInfo.Type, FingerprintInfo>();

		if (fingerprints == null) {
			throw new IllegalArgumentException();
		}

		this.map.clear();
		for (FingerprintInfo.Type type : fingerprints.map.keySet()) {
			// Each entry goes through FingerprintInfo's copy constructor, so later setters on this
			// copy leave the source's entries unchanged.
			this.map.put(type, new FingerprintInfo(fingerprints.map.get(type)));
		}
	}

	/**
	 * Returns true if at least one fingerprint is set
	 */
	public boolean isAnySet() {
		for (FingerprintInfo.Type type : this.map.keySet()) {
			if (true == this.map.get(type).isSet()) {
				return true;
			}
		}
		return false;
	}
}
