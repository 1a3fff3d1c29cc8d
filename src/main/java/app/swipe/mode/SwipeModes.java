package app.swipe.mode;

/**
 * Whether only one item or several items may be open at a time.
 */
public class SwipeModes {
    /**
     * Constant names keep this exact case, so valueOf lookups must match it.
     */
    public enum Mode{
        Single, Multiple
    }
}
