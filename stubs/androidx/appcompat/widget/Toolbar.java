// Stand-in for androidx.appcompat.widget.Toolbar (obfuscated shrunk fields): not served by any registry; only the members this app calls.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView ㅏjpb;
}
