package com.lanretro.android.mid;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.support.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FingerprintStorage {
	private static final String TAG = "SymUtil_FingerprintStorage";
	public static final String MID_FILE_NAME = "mid.dat";

	// The folder names used by the V1/V2 and the V3 storage layouts
	private static final String SYMANTEC_PERSISTED_FOLDER = ".symantec_persisted";
	private static final String SYMANTEC_FOLDER = ".symantec";

	// The path where the V1 and V2 layouts put the MID file.
	private static final String DEPRECATED_MID_ROOT_DIR = String.format(Locale.US,
			"%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, SYMANTEC_PERSISTED_FOLDER);

	// The path where the V3 layout places the MID file.
	private static final String MID_ROOT_DIR = String.format(Locale.US,
			"%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, SYMANTEC_FOLDER);

	// The actual directory of the MID file.
	private final String mMidFileDir;

	// The application context
	private final Context mContext;

	public FingerprintStorage(Context context) {
		this(context, null);
	}

	public FingerprintStorage(Context context, String midFileDir) {
		// Get application context
		mContext = context.getApplicationContext();

		// An explicit directory skips migration entirely. Only the default V3 location pulls older
		// files forward.
		if (midFileDir != null) {
			mMidFileDir = midFileDir;
		} else {
			mMidFileDir = getV3MidDirPath(mContext);
			migrateMidFile();
		}
	}

	/**
	 * Migration runs only when no V3 file exists, so an existing V3 file is never overwritten. V1
	 * goes to V2 first, so a V1-only install reaches V3 in the same call.
	 */
	private void migrateMidFile() {
		// getMidFile creates the V3 directory as a side effect, even when there is nothing to
		// migrate.
		if (!getMidFile().exists()) {
			migrateMidFromV1ToV2();
			migrateMidFromV2ToV3();
		}
	}

	private void migrateMidFromV1ToV2() {
		String v2FilePath = String.format(Locale.US, "%s%s%s", getV2MidDirPath(mContext), File.separator, MID_FILE_NAME);
		File v2File = new File(v2FilePath);
		if (!v2File.exists()) {
			String v1FilePath = String.format(Locale.US, "%s%s%s", getV1MidDirPath(), File.separator, MID_FILE_NAME);
			File v1File = new File(v1FilePath);
			// The V1 file is copied rather than moved, and an existing V2 file is never replaced.
			if (v1File.exists()) {
				copyFile(v1File, v2File);
				DebugLog.verbose(TAG, String.format(Locale.US, "migrate mid file from [%s] to [%s]",
						v1File.getAbsolutePath(), v2File.getAbsoluteFile()));
			}
		}
	}

	private void migrateMidFromV2ToV3() {
		String v3FilePath = String.format(Locale.US, "%s%s%s", getV3MidDirPath(mContext), File.separator, MID_FILE_NAME);
		File v3File = new File(v3FilePath);
		if (!v3File.exists()) {
			String v2FilePath = String.format(Locale.US, "%s%s%s", getV2MidDirPath(mContext), File.separator, MID_FILE_NAME);
			File v2File = new File(v2FilePath);
			if (v2File.exists()) {
				// The V2 file is deleted only after a successful copy. A failed copy leaves it in
				// place.
				if (copyFile(v2File, v3File)) {
					DebugLog.verbose(TAG, String.format(Locale.US, "migrate mid file from [%s] to [%s]",
							v2File.getAbsolutePath(), v3File.getAbsoluteFile()));
					v2File.delete();
				}
			}
		}
	}

	/**
	 * Creates the destination's parent directories first. Returns true once every byte has been
	 * written. Errors are logged, not thrown, and a failed close after a full copy still returns
	 * true.
	 */
	private boolean copyFile(File src, File dst) {
		File dstDir = new File(dst.getParent());
		if (!dstDir.exists()) {
			dstDir.mkdirs();
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int length;
			while ((length = in.read(buf)) > 0) {
				out.write(buf, 0, length);
			}

			return true;
		} catch (IOException e) {
			Log.e(TAG, "IO Exception happened when copy file from " + src.getAbsolutePath() + " to "
					+ dst.getAbsolutePath() + " Error Message: " + e.getMessage());
			dst.delete();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "IO Exception happened when close input stream. Copy file from "
							+ src.getAbsolutePath() + " to "
							+ dst.getAbsolutePath() + " Error Message: " + e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "IO Exception happened when close output stream. Copy file from "
							+ src.getAbsolutePath() + " to "
							+ dst.getAbsolutePath() + " Error Message: " + e.getMessage());
				}
			}
		}
		return false;
	}

	/**
	 * Gets the final location for MID storage for the V1 layout.
	 *
	 * @return the V1 MID storage location
	 */
	public static String getV1MidDirPath() {
		// V1 uses one shared folder, V2 adds the package name, and V3 uses the two-segment prefix
		// under a different root.
		return String.format(Locale.US, "%s%s", DEPRECATED_MID_ROOT_DIR, File.separator);
	}

	/**
	 * Gets the final location for MID storage for the V2 layout.
	 *
	 * @return the V2 MID storage location
	 */
	public static String getV2MidDirPath(Context context) {
		return String.format(Locale.US, "%s%s%s", DEPRECATED_MID_ROOT_DIR, File.separator, context.getPackageName());
	}

	/**
	 * Gets the final location for MID storage for the V3 layout.
	 *
	 * @param context Context to pull the package information.
	 * @return the V3 MID storage location
	 */
	public static String getV3MidDirPath(Context context) {
		return String.format(Locale.US, "%s%s%s", MID_ROOT_DIR, File.separator,
				getCompanyApkPackage(context.getPackageName()));
	}

	/**
	 * Parse out the company apk package from the full application package.
	 * @param appPackage Full application package.
	 * @return Company apk package.
	 */
	public static String getCompanyApkPackage(String appPackage) {
		// Keeps the first two dot-separated word segments. For example, "com.example.app" gives
		// "com.example", so every app sharing that prefix shares one V3 directory. A name with no
		// such prefix throws.
		Pattern apkPattern = Pattern.compile("^(\\w+\\.\\w+)");
		Matcher apkMatcher = apkPattern.matcher(appPackage);
		if (apkMatcher.find()) {
			return apkMatcher.group(1);
		} else {
			throw new IllegalArgumentException(
					"Failed to parse company apk package from " +
							"full package name: " + appPackage);
		}
	}

	/**
	 * Gets MID storage file object, creating its directory if it does not exist.
	 *
	 * @return MID storage file object
	 */
	public File getMidFile() {
		File dir = new File(mMidFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File midFile = new File(mMidFileDir, MID_FILE_NAME);
		return midFile;
	}
}
