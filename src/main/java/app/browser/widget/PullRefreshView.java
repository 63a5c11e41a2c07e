package app.browser.widget;

/**
 * Marks the X5 web view: BrowserActivity takes {@code contentView instanceof PullRefreshView} to mean X5 mode.
 */
public interface PullRefreshView {
}
