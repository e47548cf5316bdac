package app.datafile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanretro.cdn.DataServer;
import com.lanretro.cdn.DataServerKey;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceHostRunner.class)
public class SignedZipDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadedZipPassesOnlyWhileItMatchesItsSignedHash() throws Exception {
        server = new DataServer("local", DataServerKey.get());
        server.put("resource.zip", Map.of("values/strings.json", "{\"title\":\"Safe Search\"}"));
        DataFile dataFile = new DataFileFactory(app).createDataFile(server.url("resource.zip").replace("$[ENV]$", "local"));

        assertTrue(new FileDownloader(new HttpConnector()).updateDataFile(dataFile, true));
        File zip = dataFile.getTempFile();
        ZipSignatureVerifier verifier = new ZipSignatureVerifier(app);
        assertTrue(verifier.verifyZipSignature(zip));

        // One byte of the entry's data changes after signing; the signature itself still verifies.
        byte[] bytes = Files.readAllBytes(zip.toPath());
        bytes[30 + "values/strings.json".length() + 2] ^= 1;
        Files.write(zip.toPath(), bytes);
        assertFalse(verifier.verifyZipSignature(zip));
    }
}
