// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.bean;

/** Kinds of the running information the player reports. */
public enum InfoCode {
    BufferedPosition,
    CurrentPosition
}
