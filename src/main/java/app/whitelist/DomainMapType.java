/*
 * Captures HashMap<String, DomainWhiteList.Entry> as a full generic type that Gson can deserialize
 * into.
 */
package app.whitelist;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class DomainMapType extends TypeToken<HashMap<String, DomainWhiteList.Entry>> {

  public DomainMapType(DomainWhiteList whiteList) {
  }
}
