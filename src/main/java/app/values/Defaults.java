package app.values;

/** Default values read by WebViewController. */
public final class Defaults {
    public static int value;
}
