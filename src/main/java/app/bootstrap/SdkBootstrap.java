package app.bootstrap;

import android.content.Context;

import app.core.SafeLog;

import com.lanretro.android.mid.FingerprintStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Starts the SDK's shared parts once per process and holds this device's local machine ID (MID): the
 * one kept in the MID file of FingerprintStorage, or a new random one that is then stored there.
 */
public final class SdkBootstrap {
    private static SdkBootstrap instance;

    private final String localMid;

    private SdkBootstrap(Context context) {
        File midFile = new FingerprintStorage(context).getMidFile();
        String mid = read(midFile);
        if (mid.isEmpty()) {
            mid = UUID.randomUUID().toString();
            write(midFile, mid);
        }
        this.localMid = mid;
    }

    /** Later calls keep the first instance. */
    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new SdkBootstrap(context.getApplicationContext());
        }
    }

    public static synchronized SdkBootstrap getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SdkBootstrap.start not called");
        }
        return instance;
    }

    public String getLocalMid() {
        return localMid;
    }

    /** A missing or unreadable file gives "". */
    private static String read(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int length = in.read(bytes);
            return length <= 0 ? "" : new String(bytes, 0, length, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            SafeLog.warn("SdkBootstrap", "MID file not read: " + e);
            return "";
        }
    }

    /** Where the file can't be written, the MID lasts for this process only. */
    private static void write(File file, String mid) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mid.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            SafeLog.warn("SdkBootstrap", "MID file not written: " + e);
        }
    }
}
