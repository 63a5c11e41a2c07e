package app.browser;

/**
 * Second step of the hidden strings: each method hands back the text it is given.
 */
public final class StringUtils {

    public static String decrypt(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }

    public static String unwrap(String text) {
        return text;
    }

    public static String normalizeText(String text) {
        return text;
    }
}
