// Stand-in for androidx.appcompat.widget.ActionMenuView (obfuscated shrunk fields): not served by any registry; only the members this app calls.
package androidx.appcompat.widget;

import widgets.OverflowPresenter;

public class ActionMenuView {
    public OverflowPresenter ㅢjpb;
}
