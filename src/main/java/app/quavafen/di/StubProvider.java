package app.quavafen.di;

/**
 * Every call to get fails, so nothing can be obtained from this provider.
 */
public final class StubProvider implements e.l.e_2 {

  @Override
  public Object get() {
    // Throwing null raises a NullPointerException on every call.
    throw null;
  }
}
