/*
 * Clears a drawable's state set by assigning one shared empty array; null icons are ignored.
 */
package br.com.renvelia.revendas.util;

import android.graphics.drawable.Drawable;

public class DrawableUtils
{
    static private final int[] EMPTY_STATE = new int[] {};
    static public void resetState(Drawable icon)
    {
        if(icon != null) icon.setState(EMPTY_STATE);
    }
}
