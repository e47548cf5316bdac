/*
 * Factory whose get never returns a value: throwing null raises a NullPointerException.
 */
package app.quavafen.di;

import dagger.internal.Factory;

public final class StubProvider implements Factory<Object> {

  @Override
  public Object get() {
    throw null;
  }
}
