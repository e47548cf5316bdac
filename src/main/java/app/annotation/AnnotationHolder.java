package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationHolder {
  /**
   * SOURCE retention means the marker is dropped at compile time and cannot be seen through
   * reflection.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceOnlyMarker {
  }
}
