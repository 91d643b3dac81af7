/*
 * An 18-by-18 template with its corners cut by four diagonals. x+y=5 and x+y=29 bound the top-left
 * and bottom-right corners, and x=y+12 and y=x+12 bound the other two. Cells beyond a diagonal are
 * empty.
 */
package com.ixdaro.fusiblebeads;

public class OctagonPegBoardTemplate extends PegBoardTemplate {
    public static final int WIDTH = 18;
    public static final int HEIGHT = 18;


    public int getWidth(){
        return WIDTH;
    }

    public int getHeight(){
        return HEIGHT;
    }

    public Bead.Type getBead(int x, int y){
        // Checked in order. For example, (0,5) sums to 5 and gives upperleft; (17,5) matches
        // x==y+12 and gives upperright; (17,12) sums to 29 and gives lowerright.
        return (x + y) == 5                     ? Bead.Type.upperleft :
              ((x + y) < 5                      ? Bead.Type.empty :
              ((x + y) == 29                    ? Bead.Type.lowerright :
              ((x + y) > 29                     ? Bead.Type.empty :
              ((y <= 5) && (x == (y + 12))      ? Bead.Type.upperright :
              ((y <= 5) && (x > (y + 12))       ? Bead.Type.empty :
              ((x <= 5) && (y == (x + 12))      ? Bead.Type.lowerleft :
              ((x <= 5) && (y > (x + 12))       ? Bead.Type.empty : Bead.Type.none)))))));
    }

    public boolean isCustom(){
        return false;
    }

}
