package app.support;

import java.util.Hashtable;

/** Supported locales and their version codes. */
public class LocaleVersions {

  /** Lock shared with {@link CleanupTask}. */
  public static Object lock = new Object();

  /**
   * Hashtable lookups are synchronized and case-sensitive, and a null key or value throws. Keys
   * are matched exactly, so "de_DE" and "de" are separate entries that happen to share a value.
   * Entries for one language share the part before the dot.
   */
  public static final Hashtable<String, String> LANGUAGE_VERSIONS =
      new Hashtable<>();

  static {
    // "default" is an ordinary key; this class does no fallback to it by itself.
    LANGUAGE_VERSIONS.put("default", "00.03");
    LANGUAGE_VERSIONS.put("ar", "01.01"); // Arabic (عربي)
    LANGUAGE_VERSIONS.put("cs", "05.01"); // Czech - Čeština
    LANGUAGE_VERSIONS.put("da", "06.01"); // Danish - Dansk
    LANGUAGE_VERSIONS.put("de", "07.01"); // German
    LANGUAGE_VERSIONS.put("de_AT", "07.03"); // German (Austria)
    LANGUAGE_VERSIONS.put("de_CH", "07.02"); // German (Switzerland)
    LANGUAGE_VERSIONS.put("de_DE", "07.01"); // German (Germany)
    LANGUAGE_VERSIONS.put("de_LI", "07.05"); // German (Liechtenstein)
    LANGUAGE_VERSIONS.put("de_LU", "07.04"); // German (Luxembourg)
    LANGUAGE_VERSIONS.put("el", "08.01"); // Greek - Ελληνικά
    LANGUAGE_VERSIONS.put("en", "09.01"); // English
    LANGUAGE_VERSIONS.put("en_AU", "09.03"); // English (Australia)
    LANGUAGE_VERSIONS.put("en_BE", "09.0a"); // English (Belgium)
    LANGUAGE_VERSIONS.put("en_CA", "09.04"); // English (Canada)
    LANGUAGE_VERSIONS.put("en_GB", "09.02"); // English (United Kingdom)
    LANGUAGE_VERSIONS.put("en_IE", "09.06"); // English (Ireland)
    LANGUAGE_VERSIONS.put("en_IN", "09.10"); // English (India)
    LANGUAGE_VERSIONS.put("en_JM", "09.08"); // English (Jamaica)
    LANGUAGE_VERSIONS.put("en_NZ", "09.05"); // English (New Zealand)
    LANGUAGE_VERSIONS.put("en_PH", "09.0d"); // English (Philippines)
    LANGUAGE_VERSIONS.put("en_SG", "09.12"); // English (Singapore)
    LANGUAGE_VERSIONS.put("en_TT", "09.0b"); // English (Trinidad)
    // A base language and its main country map to the same value, so looking up either gives the
    // same code.
    LANGUAGE_VERSIONS.put("en_US", "09.01"); // English (United States)
    LANGUAGE_VERSIONS.put("en_US_POSIX", "09.01"); // English (United States-Computer)
    LANGUAGE_VERSIONS.put("en_ZA", "09.07"); // English (South Africa)
    LANGUAGE_VERSIONS.put("en_ZW", "09.0c"); // English (Zimbabwe)
    LANGUAGE_VERSIONS.put("es", "0a.01"); // Spanish (Español)
    LANGUAGE_VERSIONS.put("es_ES", "0a.01"); // Spanish (España)
    LANGUAGE_VERSIONS.put("es_US", "0a.15"); // Spanish (United States)
    LANGUAGE_VERSIONS.put("fi", "0b.01"); // Finnish - Suomi
    LANGUAGE_VERSIONS.put("fr", "0c.01"); // French (Français)
    LANGUAGE_VERSIONS.put("fr_BE", "0c.02"); // French (Belgium)
    LANGUAGE_VERSIONS.put("fr_CA", "0c.03"); // French (Canada)
    LANGUAGE_VERSIONS.put("fr_CH", "0c.04"); // French (Switzerland)
    LANGUAGE_VERSIONS.put("fr_FR", "0c.01"); // French (France)
    LANGUAGE_VERSIONS.put("fr_LU", "0c.05"); // French (Luxembourg)
    LANGUAGE_VERSIONS.put("fr_MC", "0c.06"); // French (Monaco)
    // Java Locale reports Hebrew as "iw", so the key must stay in that form to match.
    LANGUAGE_VERSIONS.put("iw", "0d.01"); // Hebrew (עברית)
    LANGUAGE_VERSIONS.put("hr", "1a.01"); // Croatian - Hrvatski
    LANGUAGE_VERSIONS.put("hu", "0e.01"); // Hungarian - Magyar
    // Java Locale reports Indonesian as "in", so the key uses that form.
    LANGUAGE_VERSIONS.put("in", "21.01"); // Indonesian (Bahasa Indonesia)
    LANGUAGE_VERSIONS.put("it", "10.01"); // Italian (Italiano)
    LANGUAGE_VERSIONS.put("it_CH", "10.02"); // Italian (Switzerland)
    LANGUAGE_VERSIONS.put("it_IT", "10.01"); // Italian (Italy)
    LANGUAGE_VERSIONS.put("ja", "11.01"); // Japanese
    LANGUAGE_VERSIONS.put("ja_JP", "11.01"); // Japanese (Japan)
    LANGUAGE_VERSIONS.put("ko", "12.01"); // Korean
    LANGUAGE_VERSIONS.put("ko_KR", "12.01"); // Korean (South Korea)
    LANGUAGE_VERSIONS.put("nb", "14.01"); // Norwegian (Bokmål)
    LANGUAGE_VERSIONS.put("nb_NO", "14.01"); // Norwegian (Bokmål-Norway)
    LANGUAGE_VERSIONS.put("nl", "13.01"); // Dutch (Nederlands)
    LANGUAGE_VERSIONS.put("nl_BE", "13.02"); // Dutch (Belgium)
    LANGUAGE_VERSIONS.put("nl_NL", "13.01"); // Dutch (Netherlands)
    LANGUAGE_VERSIONS.put("pl", "15.01"); // Polish - Polski
    LANGUAGE_VERSIONS.put("pl_PL", "15.01"); // Polish - Polski
    LANGUAGE_VERSIONS.put("pt", "16.01"); // Portuguese (Português)
    LANGUAGE_VERSIONS.put("pt_BR", "16.01"); // Portuguese (Brazil)
    LANGUAGE_VERSIONS.put("pt_PT", "16.02"); // Portuguese (Portugal)
    LANGUAGE_VERSIONS.put("ro", "18.01"); // Romanian - Română
    LANGUAGE_VERSIONS.put("ru", "19.01"); // Russian (Русский)
    LANGUAGE_VERSIONS.put("ru_RU", "19.01"); // Russian (Russia)
    LANGUAGE_VERSIONS.put("sk", "1b.01"); // Slovak - Slovenčina
    LANGUAGE_VERSIONS.put("sr", "1a.01"); // Serbian - Srpski
    LANGUAGE_VERSIONS.put("sv", "1d.01"); // Swedish (Svenska)
    LANGUAGE_VERSIONS.put("sv_SE", "1d.01"); // Swedish (Sweden)
    LANGUAGE_VERSIONS.put("th", "1e.01"); // Thai (ไทย)
    LANGUAGE_VERSIONS.put("tr", "1f.01"); // Turkish (Türkçe)
    LANGUAGE_VERSIONS.put("tr_TR", "1f.01"); // Turkish (Turkey)
    LANGUAGE_VERSIONS.put("uk", "22.01"); // Ukrainian
    LANGUAGE_VERSIONS.put("zh", "04.02"); // Chinese (中国)
    LANGUAGE_VERSIONS.put("zh_CN", "04.02"); // Chinese (China mainland)
    LANGUAGE_VERSIONS.put("zh_HANS", "04.02"); // Chinese (Simplified)
    LANGUAGE_VERSIONS.put("zh_HANS_CN", "04.02"); // Chinese (Simplified - China mainland)
    LANGUAGE_VERSIONS.put("zh_HANT", "04.01"); // Chinese (Traditional)
    LANGUAGE_VERSIONS.put("zh_HANT_TW", "04.01"); // Chinese (Traditional - Taiwan)
    LANGUAGE_VERSIONS.put("zh_TW", "04.01"); // Chinese (Taiwan)
  }

  public static class LocaleVersionsHolder {
  }

  /**
   * Read by CleanupTask while it holds the shared lock.
   */
  public boolean enabled = true;

}
