/*
 * An empty class with no members or behavior.
 */
package app.net.error;

public class ErrorHelper {
}
