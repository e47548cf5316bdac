/*
 * Declares a class whose only member is an empty public no-argument constructor.
 */
package app.support;

public class SupportRecord {

  public SupportRecord() {
  }

}
