package app.ping;

/**
 * This class contains the network constraints that the user has specified
 */
public class PingConstraints {
  /**
   * Default set of constraints that don't impose any restriction on the network.
   */
  public static final PingConstraints DEFAULT = (new Builder()).build();
  /**
   * All three flags default to false, so DEFAULT imposes no constraint.
   */
  public final boolean unmetered;
  public final boolean notRoaming;
  public final boolean batteryNotLow;

  /**
   * Copies the builder's values, so changing the builder after build does not affect the instance
   * already built.
   */
  private PingConstraints(PingConstraints.Builder builder) {
    unmetered = builder.unmetered;
    notRoaming = builder.notRoaming;
    batteryNotLow = builder.batteryNotLow;
  }

  /**
   * The builder class for creating instances of PingConstraints objects.
   */
  public static final class Builder {
    /**
     * Public fields that the caller sets directly before calling build.
     */
    public boolean batteryNotLow;
    public boolean notRoaming;
    public boolean unmetered;

    public Builder() {
    }

    /**
     * Builds a PingConstraints instance based on the specified settings.
     *
     * @return The PingConstraint instance
     */
    public PingConstraints build() {
      return new PingConstraints(this);
    }
  }
}
