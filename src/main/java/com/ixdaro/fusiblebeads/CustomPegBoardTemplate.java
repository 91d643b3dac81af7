/*
 * Holds an editable, resizable grid of bead types and reads or writes it as a binary stream. The
 * stream holds an int version, an int width and an int height, then one byte per cell with its
 * Bead.Type ordinal, written column by column. The grid is stored [x][y], so getWidth is the outer
 * array length. expand and collapse replace the array with a larger or smaller copy, and when they
 * grow or trim on the left or top they shift the content.
 */
package com.ixdaro.fusiblebeads;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomPegBoardTemplate extends PegBoardTemplate {
    /**
     * Starts 1x1; the constructor sets that single cell to none.
     */
    private Bead.Type[][] board = new Bead.Type[1][1];
    private String filename;


    public CustomPegBoardTemplate(String filename){
        this.filename = filename;

        board[0][0] = Bead.Type.none;
    }

    public String getFileName(){
        return filename;
    }

    private static final int FILE_VERSION = 1;
    public void load(FileInputStream inputStream) throws IOException{
        DataInputStream in = new DataInputStream(inputStream);
        try {
            int version = in.readInt();
            // Files with a newer version are refused; files with this version or older are read
            // with the same layout.
            if(version > FILE_VERSION) throw new IOException("Can't handle file version " + version + ", can only handle up to " + FILE_VERSION);
            int width = in.readInt();
            int height = in.readInt();
            board = new Bead.Type[width][height];

            for(int x = 0; x < width; x++){
                for(int y = 0; y < height; y++){
                    // read() returns -1 at end of stream, so a truncated file or a byte beyond the
                    // enum's range fails this lookup; the catch below rewraps that as an
                    // IOException.
                    board[x][y] = Bead.Type.values()[in.read()];
                }
            }
        }  catch(IOException e){
           throw e;
        }catch(Exception e){
            throw new IOException(e.toString());
        }finally{
            // Closing the DataInputStream also closes the FileInputStream it wraps.
            in.close();
        }
    }

    public void save(FileOutputStream outputStream) throws IOException{

        DataOutputStream out = new DataOutputStream(outputStream);
        try {
            out.writeInt(FILE_VERSION);
            out.writeInt(getWidth());
            out.writeInt(getHeight());
            for(int x = 0; x < getWidth(); x++){
                for(int y = 0; y < getHeight(); y++){
                    // writeByte keeps the low 8 bits of the ordinal, matching the single-byte read
                    // in load.
                    out.writeByte(board[x][y].ordinal());
                }
            }
            out.flush();
        }finally{
            out.close();
        }

    }

    public void expand(int x, int y){
        Bead.Type[][] newboard = new  Bead.Type[getWidth() + Math.abs(x)][getHeight() + Math.abs(y)];
        for(int xx = 0; xx < getWidth() + Math.abs(x); xx++){
            for(int yy = 0; yy < getHeight() + Math.abs(y); yy++){
                newboard[xx][yy] = Bead.Type.empty;
            }
        }
        // A negative amount grows on the left or top, so old cells shift by that much; a positive
        // amount only adds at the far side. Example: a 3x2 board with expand(-1, 2) becomes 4x4,
        // old (0,0) lands at (1,0), and column 0 and rows 2 to 3 stay empty.
        x = x < 0 ? x * -1 : 0;
        y = y < 0 ? y * -1 : 0;
        for(int xx = 0; xx < getWidth(); xx++){
            for(int yy = 0; yy < getHeight(); yy++){
                newboard[xx + x][yy+ y] = board[xx][yy];
            }
        }
        board = newboard;
    }

    public void collapse(int x, int y){
        Bead.Type[][] newboard = new  Bead.Type[getWidth() - Math.abs(x)][getHeight() - Math.abs(y)];
        // A negative amount trims from the right or bottom (offset 0), and a positive amount trims
        // from the left or top. Example: 10x8 with collapse(1,-1) becomes 9x7, and old (1,0)
        // becomes new (0,0).
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        for(int xx = 0; xx < newboard.length; xx++){
            for(int yy = 0; yy < newboard[0].length; yy++){
                newboard[xx][yy] = board[xx + x][yy+ y];
            }
        }
        board = newboard;
    }

    public void setBead(int x, int y, Bead.Type type){
        board[x][y] = type;
    }

    public boolean isCustom(){
        return true;
    }


    public int getWidth(){
        return board.length;
    }

    public int getHeight(){
        return board[0].length;
    }

    public Bead.Type getBead(int x, int y){
        return board[x][y];
    }
}
