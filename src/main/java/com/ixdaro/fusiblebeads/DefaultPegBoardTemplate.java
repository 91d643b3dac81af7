/*
 * A fixed 20-by-20 template whose getBead returns none for every coordinate, without any bounds
 * check.
 */
package com.ixdaro.fusiblebeads;

public class DefaultPegBoardTemplate extends PegBoardTemplate {
    public static final int WIDTH = 20;
    public static final int HEIGHT = 20;


    public int getWidth(){
        return WIDTH;
    }

    public int getHeight(){
        return HEIGHT;
    }

    public Bead.Type getBead(int x, int y){
        return Bead.Type.none;
    }

    public boolean isCustom(){
        return false;
    }
}
