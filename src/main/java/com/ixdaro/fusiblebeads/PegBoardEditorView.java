/*
 * Provides an editor for the outline of a custom peg board: the board is a grid of CELL_SIZE-pixel
 * cells centred in a zoomable view, and tapping a cell cycles it through the bead shapes its
 * neighbours allow. The template and clientRect are shared state that must change together: every
 * time the template grows or shrinks, the matching edge of clientRect moves by one cell, so
 * drawing and hit testing stay aligned. After each tap the grid grows at the edge that was touched
 * and then sheds surplus empty border rows and columns. Zoom limits are recomputed from the new
 * size. In unscaled screen space the view draws a letterboxed background image underneath and two
 * icons on top, which report taps to the confirm and select-background listeners. clientRect
 * exists only after onSizeChanged, so taps and board drawing do nothing useful before the first
 * layout.
 */
package com.ixdaro.fusiblebeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PegBoardEditorView extends ZoomableView
{
    /**
     * Side length of one grid cell in scaled pixels; every conversion between cell indices and
     * clientRect coordinates multiplies or divides by it.
     */
    private static final int CELL_SIZE = 32;

    /**
     * One paint is shared by all drawing and is recoloured before each shape, so every draw call
     * sets its colour first.
     */
    private Paint paint = new Paint();
    /**
     * Pixel bounds of the whole template grid in scaled space; null until onSizeChanged runs, or
     * when no custom template was loaded.
     */
    private RectF clientRect = null;
    private RectF confirmDstRect = null;
    private Bitmap confirmIcon = null;
    private Rect confirmSrcRect = null;
    private RectF backgroundDstRect = null;
    private Bitmap backgroundIcon = null;
    private Rect backgroundSrcRect = null;
    private CustomPegBoardTemplate template = null;
    private IConfirmListener confirmListener = null;
    private ISelectBackgroundListener selectBackgroundListener = null;
    /**
     * Full view bounds, used by onPreDrawUnscaled for the background fill and the image fit.
     */
    private RectF size = null;
    
    public PegBoardEditorView(Context context)
    {
        super(context);
        init();
    }
    
    public PegBoardEditorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PegBoardEditorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        // Zoom is pinned to 1 until onSizeChanged knows the board size and setScaleProperties
        // widens the range.
        restrictMove(false);
        setMinZoom(1);
        setMaxZoom(1);
        
        paint.setColor(getResources().getColor(R.color.background));

        PegBoardTemplate tmpl = PegBoardModel.getInstance(getContext()).getPegBoardTemplate();
        // Only custom templates can be edited; any other template leaves template null, and
        // onDrawScaled then shows the error icon instead of a grid.
        if(tmpl instanceof CustomPegBoardTemplate)
        {
            // Surround the template with an empty border so cells can be added at the edges
            template = (CustomPegBoardTemplate)tmpl;
            template.expand(-1, -1);
            template.expand(1, 1);
        }
        
        // Any exception while decoding or measuring leaves both the icon and its source rect null,
        // and onPostDrawUnscaled then skips drawing that icon.
        try
        {
            confirmIcon = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.confirm);
            confirmSrcRect = new Rect(0, 0, confirmIcon.getWidth(), confirmIcon.getHeight());
        }
        catch(Exception ex)
        {
            confirmIcon = null;
            confirmSrcRect = null;
        }

        try
        {
            backgroundIcon = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.background);
            backgroundSrcRect = new Rect(0, 0, backgroundIcon.getWidth(), backgroundIcon.getHeight());
        }
        catch(Exception ex)
        {
            backgroundIcon = null;
            backgroundSrcRect = null;
        }
    }
    
    public void setConfirmListener(IConfirmListener listener)
    {
        confirmListener = listener;
    }
    
    public void setSelectBackgroundListener(ISelectBackgroundListener listener)
    {
        selectBackgroundListener = listener;
    }
    
    /**
     * Highlights a cell with half-transparent white when at least one neighbour has a full edge
     * facing it, which marks where a new bead could attach; otherwise it returns 0, a fully
     * transparent colour, so the cell fill draws nothing visible.
     */
    private int getBackgroundColor(int x, int y)
    {
        int color = 0;
        for(Side side : Side.values())
        {
            if (hasEdge(getNeighborBead(x, y, side), getOpposite(side)))
            {
                color = Color.argb(127, 255, 255, 255);
                break;
            }
        }
        
        return color;
    }
    
    /**
     * The corners are truncated to whole pixels before the path is built.
     */
    private void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, Paint paint)
    {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo((int)x1, (int)y1);
        path.lineTo((int)x2, (int)y2);
        path.lineTo((int)x3, (int)y3);
        path.lineTo((int)x1, (int)y1);
        path.close();
        canvas.drawPath(path, paint);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        size = new RectF(0, 0, w, h);
        
        if(template != null)
        {
            // Centres the grid: for a 5x4 template in a 480x800 view, the grid is 160x128 px, with
            // left = (480-160)/2 = 160 and top = (800-128)/2 = 336.
            int width = template.getWidth() * CELL_SIZE;
            int height = template.getHeight() * CELL_SIZE;
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            clientRect = new RectF(left, top, left + width, top + height);
        }
        
        // Icon squares are a tenth of the shorter side, with a margin a tenth of that; in a
        // 480x800 view the size is 48 and the margin 4.8, so the confirm icon spans (427.2, 747.2)
        // to (475.2, 795.2) in the bottom-right corner and the background icon spans 4.8 to 52.8
        // in the top-left corner.
        float confirmSize = Math.min(w, h) / 10f;
        float confirmMargin = confirmSize / 10;
        confirmDstRect = new RectF(
            w - confirmSize - confirmMargin, 
            h - confirmSize - confirmMargin, 
            w - confirmMargin, 
            h - confirmMargin);
        backgroundDstRect = new RectF(
            confirmMargin, 
            confirmMargin, 
            confirmSize + confirmMargin,
            confirmSize + confirmMargin);

        // The board size is now known, so the zoom range can be computed.
        setScaleProperties();
    }
    
    @Override
    public void onMouseUpScaled(MotionEvent ev)
    {
        if(clientRect == null || template == null) return;
        
        float x = ev.getX();
        float y = ev.getY();
        
        x -= clientRect.left;
        y -= clientRect.top;
        
        // Converts the touch point to cell indices; floor rather than a plain cast keeps points
        // just left of or above the grid negative (-0.5 becomes -1, not 0), so they fail the
        // bounds check. For example, x = 200 with left = 160 gives 40/32 = 1.25, which is column
        // 1.
        x /= CELL_SIZE;
        y /= CELL_SIZE;
        
        int xx = (int)Math.floor(x);
        int yy = (int)Math.floor(y);
        
        if(xx >= 0 && xx < template.getWidth() && yy >=0 && yy < template.getHeight())
        {
            List<Bead.Type> options = getCellOptions(xx, yy);
            // With a single option there is nothing to cycle to, so fixed cells ignore taps.
            if(options.size() > 1)
            {
                // getCellOptions always includes the current bead in the general case, so indexOf
                // finds it and the next option is chosen, wrapping from the last option back to
                // the first.
                int index = options.indexOf(template.getBead(xx, yy)) + 1;
                
                if(index >= options.size())
                {
                    index = 0;
                }
                
                template.setBead(xx, yy, options.get(index));
                
                // Grows the grid first, then repeatedly trims surplus empty rings until one pass
                // removes nothing, so an empty border always surrounds the beads.
                expand(xx, yy);
                
                while(collapse());
                
                // The board size may have changed, so the minimum zoom that fits it is recomputed.
                setScaleProperties();

                invalidate();
            }
        }
    }
    
    @Override
    public void onMouseUpUnscaled(MotionEvent ev)
    {
        // Both icons are tested independently in screen coordinates; an icon only responds when
        // its listener is set, matching the condition under which it is drawn.
        if(confirmDstRect != null && confirmListener != null &&
            confirmDstRect.contains(ev.getX(), ev.getY()))
        {
            confirmListener.confirm();
        }

        if(backgroundDstRect != null && selectBackgroundListener != null &&
            backgroundDstRect.contains(ev.getX(), ev.getY()))
        {
            selectBackgroundListener.selectBackground();
        }
    }
    
    /**
     * Runs when the tapped cell lies on the outer ring. It adds a row or column beyond that edge,
     * or both at a corner, so the edited cell is no longer on the border. Growing on the left or
     * top shifts every cell index by one, so clientRect grows outward on that side to keep
     * existing cells at the same screen position.
     */
    private void expand(int x, int y)
    {
        if (x == 0 && y == 0)
        {
            template.expand(-1, -1);
            clientRect.left -= CELL_SIZE; 
            clientRect.top -= CELL_SIZE;
        }
        else if (x == 0)
        {
            template.expand(-1, 0);
            clientRect.left -= CELL_SIZE; 
        }
        else if (y == 0)
        {
            template.expand(0, -1);
            clientRect.top -= CELL_SIZE;
        }
        
        // The right and bottom checks use the width and height after any left or top growth above;
        // for x = 0 the right check can only match a one-column grid.
        if (x == template.getWidth() - 1 && y == template.getHeight() - 1)
        {
            template.expand(1, 1);
            clientRect.right += CELL_SIZE;
            clientRect.bottom += CELL_SIZE;
        }
        else if (x == template.getWidth() - 1)
        {
            template.expand(1, 0);
            clientRect.right += CELL_SIZE;
        }
        else if (y == template.getHeight() - 1)
        {
            template.expand(0, 1);
            clientRect.bottom += CELL_SIZE;
        }
    }
    
    /**
     * Checks the second column and row from each side; when one is entirely empty, the grid
     * already has two empty lines on that side, so it shrinks by one there and moves that
     * clientRect edge inward by a cell. Returns whether anything was removed, so the caller loops
     * until every side has exactly one empty line.
     */
    private boolean collapse()
    {
        boolean collapse = false;
        
        if(isColumnEmpty(1))
        {
            template.collapse(1, 0);
            clientRect.left += CELL_SIZE;
            collapse = true;
        }
        
        if(isRowEmpty(1))
        {
            template.collapse(0, 1);
            clientRect.top += CELL_SIZE;
            collapse = true;
        }
        
        // Uses the width and height as they stand after any trimming earlier in this pass.
        if(isColumnEmpty(template.getWidth() - 2))
        {
            template.collapse(-1, 0);
            clientRect.right -= CELL_SIZE;
            collapse = true;
        }
        
        if(isRowEmpty(template.getHeight() - 2))
        {
            template.collapse(0, -1);
            clientRect.bottom -= CELL_SIZE;
            collapse = true;
        }
        
        return collapse;
    }
    
    /**
     * True when every cell in column x is empty; x must be a valid column index of the template.
     */
    private boolean isColumnEmpty(int x)
    {
        for(int y = 0; y < template.getHeight(); y++)
        {
            if(template.getBead(x, y) != Bead.Type.empty)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * True when every cell in row y is empty; y must be a valid row index.
     */
    private boolean isRowEmpty(int y)
    {
        for(int x = 0; x < template.getWidth(); x++)
        {
            if(template.getBead(x, y) != Bead.Type.empty)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * The minimum zoom fits the board plus one spare cell in both directions, and is never above
     * 1. For example, a 960 px wide board in a 480 px view gives 480/(960+32) ≈ 0.48. Without a
     * board the zoom stays fixed at 1.
     */
    private void setScaleProperties()
    {
        if(clientRect != null)
        {
            float min = getWidth() / (clientRect.width() + CELL_SIZE);
            min = Math.min(min, getHeight() /  (clientRect.height() + CELL_SIZE));
            min = Math.min(min, 1);
            setMinZoom(min);
            setMaxZoom(5f);
        }
        else
        {
            setMinZoom(1f);
            setMaxZoom(1f);
        }
    }
    
    @Override
    protected void onDrawScaled(Canvas canvas)
    {
        if(template != null && clientRect != null)
        {
            for(int x = 0; x < template.getWidth(); x++)
            {
                for(int y = 0; y < template.getHeight(); y++)
                {
                    float pegleft = clientRect.left + x * CELL_SIZE;
                    float pegtop = clientRect.top  + y * CELL_SIZE;
                    float pegright = pegleft + CELL_SIZE;
                    float pegbottom = pegtop + CELL_SIZE;
                    
                    // Paints the highlight (or transparent) cell background first, then the bead
                    // shape on top in white.
                    paint.setColor(getBackgroundColor(x, y));
                    canvas.drawRect(pegleft, pegtop, pegright, pegbottom, paint);
                    
                    paint.setColor(Color.WHITE);
                    
                    switch(template.getBead(x, y))
                    {
                        // The name is the corner left uncovered: upperleft fills the triangle
                        // below the diagonal from top-right to bottom-left, which matches hasEdge
                        // giving it the bottom and right sides. The other three corner types
                        // follow the same pattern.
                        case upperleft:
                            drawTriangle(canvas, pegright, pegtop, pegright, pegbottom, pegleft, pegbottom, paint);
                            break;
                        case upperright:
                            drawTriangle(canvas, pegleft, pegtop, pegright, pegbottom, pegleft, pegbottom, paint);
                            break;
                        case lowerleft:
                            drawTriangle(canvas, pegleft, pegtop, pegright, pegtop, pegright, pegbottom, paint);
                            break;
                        case lowerright:
                            drawTriangle(canvas, pegleft, pegtop, pegright, pegtop, pegleft, pegbottom, paint);
                            break;
                        case empty:
                            break;
                        // Any other non-empty type, such as none, fills the whole cell and gets a
                        // grey peg dot with a radius of 0.2 cells (6.4 px).
                        default:
                            canvas.drawRect(pegleft, pegtop, pegright, pegbottom, paint);
                            
                            paint.setColor(Color.GRAY);
                            canvas.drawCircle(
                                (pegleft + pegright) / 2,
                                (pegtop + pegbottom) / 2, 
                                CELL_SIZE * 0.2f, 
                                paint);
                            break;
                    }
                }
            }

            // Draws width+1 vertical and height+1 horizontal lines so both outer edges of the grid
            // are closed.
            paint.setColor(Color.DKGRAY);
            for(float x = 0; x <= template.getWidth(); x+=1)
            {
                canvas.drawLine(
                    clientRect.left + x * CELL_SIZE, 
                    clientRect.top, 
                    clientRect.left + x * CELL_SIZE, 
                    clientRect.bottom, 
                    paint);
            }
            for(float y = 0; y <= template.getHeight(); y+=1)
            {
                canvas.drawLine(
                    clientRect.left, 
                    clientRect.top + y * CELL_SIZE, 
                    clientRect.right, 
                    clientRect.top + y * CELL_SIZE, 
                    paint);
            }
        }
        else
        {
            // Without an editable board, draws the error icon scaled to fit the view while keeping
            // its aspect ratio. For example, a 100x50 icon (ratio 2) in a 400x400 view is 200 px
            // tall, with (400-200)/2 = 100 px of margin above and below.
            Bitmap error = BitmapFactory.decodeResource(getResources(), R.drawable.error_icon);
            Rect srcRect = new Rect(0, 0, error.getWidth(), error.getHeight());
            float errorRatio = (float)error.getWidth() / (float)error.getHeight();
            float clientRatio = (float)getWidth() / (float)getHeight();
            Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
            if(errorRatio > clientRatio)
            {
                dstRect.top += (getHeight() - getWidth() / errorRatio) / 2;
                dstRect.bottom -= (getHeight() - getWidth() / errorRatio) / 2;
            }
            else if(errorRatio < clientRatio)
            {
                dstRect.left += (getWidth() - getHeight() * errorRatio) / 2;
                dstRect.right -= (getWidth() - getHeight() * errorRatio) / 2;
            }
            
            canvas.drawBitmap(error, srcRect, dstRect, paint);
        }
    }
    
    @Override
    protected void onPreDrawUnscaled(Canvas canvas)
    {
        // Drawn before the scaled board: a dark grey fill, then the editor background image fitted
        // inside the view with its aspect ratio kept.
        Bitmap backgroundImage = PegBoardModel.getInstance(getContext()).getEditorBackground();

        paint.setColor(Color.DKGRAY);
        canvas.drawRect(size, paint);
           
        if(backgroundImage != null)
        {
            RectF dstRect = new RectF(size);
            RectF srcRect = new RectF(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
           
            float screenRatio = size.width() / size.height();
            float imageRatio = srcRect.width() / srcRect.height();
            
            // A wider image spans the full width and is centred vertically. For example, a
            // 1000x500 image on a 500x1000 screen is 250 px tall with top = (1000-250)/2 = 375. A
            // taller image spans the full height and is centred horizontally.
            if(imageRatio > screenRatio)
            {
                dstRect.top = (size.height() - (srcRect.height() * size.width() / srcRect.width())) / 2;
                dstRect.bottom = dstRect.top + (srcRect.height() * size.width() / srcRect.width());
            }
            else
            {
                dstRect.left = (size.width() - (srcRect.width() * size.height() / srcRect.height())) / 2;
                dstRect.right = dstRect.left + (srcRect.width() * size.height() / srcRect.height());
            }
            

            canvas.drawBitmap(
                backgroundImage,
                new Rect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight()),
                dstRect,
                paint);
        }
    }
        
    @Override
    protected void onPostDrawUnscaled(Canvas canvas)
    {
        // Icons are drawn on top of the board in screen space, each only when its bitmap loaded,
        // its position is known and its listener is set.
        if(confirmIcon != null && confirmSrcRect != null &&
            confirmDstRect != null && confirmListener != null)
        {
            canvas.drawBitmap(confirmIcon, confirmSrcRect, confirmDstRect, paint);
        }
        
        if( backgroundIcon != null && backgroundSrcRect != null &&
            backgroundDstRect != null && selectBackgroundListener != null)
        {
            canvas.drawBitmap(backgroundIcon, backgroundSrcRect, backgroundDstRect, paint);
        }
    }
    
    /**
     * Sides of a cell, used for neighbour lookup and for checking whether edges match.
     */
    private enum Side { right, left, top, bottom };

    private Side getOpposite(Side side)
    {
        Side opposite;
        switch(side)
        {
            case right: opposite = Side.left; break;
            case left: opposite = Side.right; break;
            case top: opposite = Side.bottom; break;
            // Also covers bottom, which maps to top.
            default: opposite = Side.top; break;
        }
        
        return opposite;
    }
    
    /**
     * True when the bead covers the whole given side of its cell. Empty covers no side, each
     * corner type covers the two sides away from its named corner, and every other type covers all
     * four sides.
     */
    private boolean hasEdge(Bead.Type bead, Side side)
    {
        boolean result = false;
        
        switch(bead)
        {
            case empty:
                break;
            case upperleft:
                if(side == Side.bottom || side == Side.right)  result = true;
                break;
            case upperright:
                if(side == Side.bottom || side == Side.left)  result = true;
                break;
            case lowerleft:
                if(side == Side.top || side == Side.right)  result = true;
                break;
            case lowerright:
                if(side == Side.top || side == Side.left)  result = true;
                break;
            default:
                result = true;
                break;
        }
        
        return result;
    }
    
    private Bead.Type getNeighborBead(int x, int y, Side side)
    {
        switch (side)
        {
            case right:
                x++;
                break;
            case left:
                x--;
                break;
            case top:
                y--;
                break;
            case bottom:
                y++;
                break;
        }
        
        // Positions outside the grid count as empty, so border cells have no edge coming from
        // beyond the board.
        return x >= 0 && y >= 0 && x < template.getWidth() && y < template.getHeight()
            ? template.getBead(x, y) 
            : Bead.Type.empty;
    }
    
    /**
     * Lists the bead types a tap can cycle through for a cell, in cycling order.
     */
    private List<Bead.Type> getCellOptions(int x, int y)
    {
        ArrayList<Bead.Type> options = new ArrayList<Bead.Type>();

        // A 3x3 grid is one bead plus its border. The centre offers only none, so the last bead
        // cannot be removed. The corners offer only empty, so corner taps do nothing, and the
        // side-middle cells toggle between empty and none.
        if(template.getWidth() == 3 && template.getHeight() == 3)
        {
            if(x == 1 && y == 1)
            {
                options.add(Bead.Type.none);
            }
            else
            {
                if(x == y || (x == 0 && y == 2) || (x == 2 && y == 0))
                {
                    options.add(Bead.Type.empty);
                }
                else
                {
                    options.add(Bead.Type.empty);
                    options.add(Bead.Type.none);
                }
            }  
        }
        else
        {
            options.addAll(Arrays.asList(
                Bead.Type.empty,
                Bead.Type.none,
                Bead.Type.upperleft,
                Bead.Type.upperright,
                Bead.Type.lowerleft,
                Bead.Type.lowerright));

            // Keeps empty always, and keeps any other shape only if on at least one side both it
            // and the neighbour have a full edge, so a new shape must share a whole side with an
            // existing bead. For example, with full neighbours to the left and above, upperleft
            // (bottom and right edges) is removed while lowerright (top and left edges) stays.
            Iterator<Bead.Type> it = options.iterator();
            while(it.hasNext())
            {
                Bead.Type bead = it.next();
                boolean hasNeighborEdge = false;
                
                for(Side side : Side.values())
                {
                    Bead.Type neighbor = getNeighborBead(x, y, side);
                    
                    if(hasEdge(bead, side) && hasEdge(neighbor, getOpposite(side)))
                    {
                        
                        hasNeighborEdge = true;
                        break;
                    }
                }
    
                if(!hasNeighborEdge && bead != Bead.Type.empty)
                {
                    it.remove();
                }
            }
            
            // Keeps the current bead even when it no longer fits, so onMouseUpScaled can find its
            // position and move on from it.
            if(!options.contains(template.getBead(x, y)))
            {
                options.add(template.getBead(x, y));
            }
            
            // Orders the list as empty, then none, then the corner shapes sorted by how many sides
            // they share with neighbours, most first. In the example above, lowerright (2 shared
            // sides) comes before lowerleft and upperright (1 each).
            Collections.sort(options, new Comparator<Bead.Type>()
            {
                @Override
                public int compare(Bead.Type bead1, Bead.Type bead2)
                {
                    int result = -1;

                    if(bead1 != Bead.Type.empty)
                    {
                        if(bead2 == Bead.Type.empty)
                        {
                            result = 1;
                        }
                        else if(bead1 != Bead.Type.none)     
                        {
                            if(bead2 != Bead.Type.none)
                            {
                                int sides1 = 0;
                                int sides2 = 0;
                                
                                for(Side side : Side.values())
                                {
                                    boolean hasNeighborEdge = 
                                        hasEdge(getNeighborBead(x, y, side), getOpposite(side));
                                        
                                    if(hasEdge(bead1, side) && hasNeighborEdge)
                                    {
                                        sides1++;
                                    }
                                    if(hasEdge(bead2, side) && hasNeighborEdge)
                                    {
                                        sides2++;
                                    }
                                }
                                
                                result = sides2 - sides1;
                            }
                            else
                            {
                                result = 1;
                            }
                        }
                    }
                    
                    return result;
                }
            });
        }
        
        return options;
    }
    
    /**
     * Called when the confirm icon is tapped; the icon is only shown while a listener is set.
     */
    public interface IConfirmListener
    {
        void confirm();
    }
    
    /**
     * Called when the background icon is tapped; the icon is only shown while a listener is set.
     */
    public interface ISelectBackgroundListener
    {
        void selectBackground();
    }
}
