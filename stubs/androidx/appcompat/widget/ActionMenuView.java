// Stand-in for androidx.appcompat.widget.ActionMenuView, whose fields are private to its library: only the members this app calls.
package androidx.appcompat.widget;

import widgets.OverflowPresenter;

public class ActionMenuView {
    public OverflowPresenter presenter;
}
