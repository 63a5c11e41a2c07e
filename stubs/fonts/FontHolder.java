// Stand-in for fonts.FontHolder: not served by any registry; only the members this app calls.
package fonts;

public class FontHolder {
    public Object callback;
}
