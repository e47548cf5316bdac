/*
 * Declares an empty Callback interface and two marker annotations with source retention, so
 * neither annotation is visible at runtime.
 */
package app.whitelist;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WhiteListContracts {

  public interface Callback {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceRetained {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceMarker {
  }
}
