/*
 * Holds one peg cell's state, a bead type plus a packed ARGB color int; the shorter constructors
 * supply DEFAULT_CUSTOM_COLOR, and the no-argument one also uses type empty.
 */
package com.ixdaro.fusiblebeads;

import android.graphics.Color;

public class Bead{
    /**
     * Enum order is part of the saved format, because CustomPegBoardTemplate writes each cell as
     * its ordinal byte.
     */
    public enum Type{upperleft, upperright, lowerleft, lowerright, empty, none, green, yellow, pink, white, blue, orange, black, brown, red, custom};
    public static final int DEFAULT_CUSTOM_COLOR = Color.argb(255, 108, 0, 136);

    private Type type;
    private int customColor;

    public Bead(Type type, int customColor){
        this.type = type;
        this.customColor = customColor;
    }

    public Bead(Type type){
        this(type, DEFAULT_CUSTOM_COLOR);
    }

    public Bead(){
        this(Type.empty);
    }

    public void setType(Type type){
        this.type = type;
    }

    public Type getType(){
        return type;
    }

    public void setCustomColor(int color){
        customColor = color;
    }

    public int getCustomColor(){
        return customColor;
    }


}
