package d.e.spoc;

/**
 * Declares no members of its own.
 */
public class PollMarker implements d.b.b.m.a {
}
