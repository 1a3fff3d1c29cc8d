/*
 * Holds an avatar's integer rotation, x and y position, height and width, with no logic.
 */
package com.melrato.app.bean.edit_user;

public class AvatarData {

    public int     rotate;
    public int     x;
    public int     y;
    public int     height;
    public int     width;
}
