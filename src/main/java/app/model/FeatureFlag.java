/*
 * A mutable on/off holder, false until something sets it.
 */
package app.model;

public class FeatureFlag {
    public boolean enabled;
}
