/*
 * Mutable text slot tagged with a kind that is fixed at construction.
 */
package app.browser3;

public final class TextHolder {

    public final int kind;
    public String text;

    public TextHolder(int kind) {
        this.kind = kind;
    }
}
