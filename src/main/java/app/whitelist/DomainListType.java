/*
 * Captures the generic type HashMap<String, DomainWhiteList.Entry> so Gson can deserialize into
 * it.
 */
package app.whitelist;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class DomainListType extends TypeToken<HashMap<String, DomainWhiteList.Entry>> {

  public DomainListType(DomainWhiteList whiteList) {
  }
}
