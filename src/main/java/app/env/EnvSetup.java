package app.env;

/**
 * Environment preparation before the WNS client starts. The client needs nothing prepared.
 */
public class EnvSetup {
    public static void setup() {
    }
}
