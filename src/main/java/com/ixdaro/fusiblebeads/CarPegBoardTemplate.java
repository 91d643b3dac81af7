/*
 * Describes a fixed peg layout, 20 cells wide and 9 tall, as a literal grid. In the grid, empty
 * marks cells outside the shape, none marks plain pegs inside it, and the four corner types mark
 * the diagonal edge cells. Rows 0 to 2 form a top block that widens by one cell on each side per
 * row. Rows 3 to 6 span the full width. Rows 7 and 8 split into two separate blocks that narrow
 * downward. Width and height are read from the array, so editing the grid changes them.
 */
package com.ixdaro.fusiblebeads;

public class CarPegBoardTemplate extends PegBoardTemplate {
    /**
     * The grid is row-major: the outer index is y, with the top row first, and the inner index is
     * x. Every row holds 20 entries. Row 0, for example, has upperleft at x=6 and upperright at
     * x=13, none between them and empty elsewhere.
     */
    private Bead.Type[][] cartemplate = {
            {Bead.Type.empty,       Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.upperleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.upperright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty}        ,
            {Bead.Type.empty,       Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.upperleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.upperright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty}        ,
            {Bead.Type.empty,       Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.upperleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.upperright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty}        ,
            {Bead.Type.upperleft,   Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.upperright}   ,
            {Bead.Type.none,        Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none}         ,
            {Bead.Type.none,        Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none}         ,
            {Bead.Type.lowerleft,   Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.lowerright}   ,
            {Bead.Type.empty,       Bead.Type.empty,        Bead.Type.empty,        Bead.Type.lowerleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.lowerright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.lowerleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.none,         Bead.Type.lowerright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty}        ,
            {Bead.Type.empty,       Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.lowerleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.lowerright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.lowerleft,    Bead.Type.none,         Bead.Type.none,         Bead.Type.lowerright,   Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty,        Bead.Type.empty}
    };

    /**
     * Reads only row 0, so every other row must have the same length or getBead throws for the
     * missing cells.
     */
    public int getWidth(){
        return cartemplate[0].length;
    }

    /**
     * The number of rows, 9.
     */
    public int getHeight(){
        return cartemplate.length;
    }

    /**
     * Indexes [y][x], the reverse of CustomPegBoardTemplate's [x][y]. getBead(0,3) gives
     * upperleft, getBead(3,7) gives lowerleft and getBead(11,7) gives lowerleft. Coordinates
     * outside 20x9 throw ArrayIndexOutOfBoundsException.
     */
    public Bead.Type getBead(int x, int y){
        return cartemplate[y][x];
    }

    /**
     * Reports a built-in layout; the editor's save step checks for the CustomPegBoardTemplate type
     * rather than reading this flag.
     */
    public boolean isCustom(){
        return false;
    }
}
