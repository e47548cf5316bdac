/*
 * Reads the current process's ID from the first field of /proc/self/stat when constructed, and
 * leaves pid at -1 if the file cannot be opened or nothing is read. startTime keeps its default,
 * and a shared date format is exposed as a static field.
 */
package app.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;

/** Process ID of the current process, read from /proc/self/stat. */
public class ProcessId {

  public int pid = -1;

  public long startTime = 0;

  public ProcessId() {
    Reader r = null;
    try {
      StringBuilder b = new StringBuilder();
      r = new InputStreamReader(new FileInputStream("/proc/self/stat"), "UTF-8");
      // At most twelve characters are read; for text starting "1234 (app) S" the first space is at
      // index 4, so pid becomes 1234.
      char[] cbuf = new char[12];
      if (r.read(cbuf) > 0) {
        b.append(cbuf);
        // the pid is the first space separated field
        int space = b.indexOf(" ");
        String pidStr = space != -1 ? b.substring(0, space) : b.toString();
        pid = Integer.parseInt(pidStr);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (IOException e) {
          // don't log storage close exceptions.
        }
      }
    }
  }

  public static final SimpleDateFormat timeFormat =
      new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

}
