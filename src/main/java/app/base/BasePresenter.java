/*
 * Declares the single start hook that every presenter implements.
 */
package app.base;

public interface BasePresenter {
    void start();
}
