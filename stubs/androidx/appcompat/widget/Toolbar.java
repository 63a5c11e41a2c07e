// Stand-in for androidx.appcompat.widget.Toolbar, whose fields are private to its library: only the members this app calls.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView menuView;
}
