// Stand-in for JLaTeXMath Android 1.x (not served): only the members this app calls.
package org.scilab.forge.jlatexmath.core;

/**
 * Empty space around a formula, in pixels.
 */
public class Insets {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
