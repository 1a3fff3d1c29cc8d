/*
 * The choices of where a smooth scroll may snap its target.
 */
package app.view.scroll;

public enum SnapPreference {
    START,
    END,
    CENTER,
    VISIBLE
}
