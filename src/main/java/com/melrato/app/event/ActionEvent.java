package com.melrato.app.event;

/**
 * Asks the knowledge screen to switch tabs.
 */
public class ActionEvent {
    /**
     * 1: all knowledge points, 2: target knowledge points
     */
    public int action;
}
