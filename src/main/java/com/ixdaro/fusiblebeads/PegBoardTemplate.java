package com.ixdaro.fusiblebeads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/*
 * Abstract class used to define pegboard templates.
 * Each pegboard template must define an object of this 
 * class.
 */
public abstract class PegBoardTemplate {
	// Height of the pegboard in beads
	public abstract int getHeight();
	
	// Width of the pegboard in beads
	public abstract int getWidth();

	// True if this template was custom-created by the user,
	// false if it comes with the app.
	public abstract boolean isCustom();
	
	// Override will return a bead type for each position X,Y, where 
	// 0,0 is in the upper-left corner.
	public abstract Bead.Type getBead(int X, int Y);

	// Create a thumbnail for this board
	public Bitmap getThumbnail(Resources resources) {
		// If any exception is thrown while building the bitmap, including one from getBead, the
		// error icon is returned instead of a partial thumbnail.
		Bitmap thumbnail = null;
		
		try {
			// Size and borders of the thumbnail
			final int THUMBNAIL_WIDTH = 200;
			final int THUMBNAIL_HEIGHT = 200;
			// The bitmap is 220 x 220 pixels: a 200 x 200 client area inside a 10 pixel black
			// border on every side.
			final int THUMBNAIL_BORDER = 10;

			// Create a bitmap to draw on
			thumbnail = Bitmap.createBitmap(THUMBNAIL_WIDTH + 2 * THUMBNAIL_BORDER, THUMBNAIL_HEIGHT + 2 * THUMBNAIL_BORDER, Bitmap.Config.RGB_565);
		 
			// Create a canvas for drawing
			Canvas canvas = new Canvas(thumbnail);
	    	Paint paint = new Paint();
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(Color.BLACK);
	    	canvas.drawRect(0, 0, THUMBNAIL_WIDTH + 2 * THUMBNAIL_BORDER, THUMBNAIL_HEIGHT + 2 * THUMBNAIL_BORDER, paint);
	    	paint.setColor(Color.WHITE);
	    	// With anti-aliasing off, the edges of neighbouring pegs and triangles are not blended
	    	// into the black background.
	    	paint.setAntiAlias(false);
	    	
	    	// Size of the pegboard in beads
			float boardWidth = getWidth();
			float boardHeight = getHeight();
	    	
			// Aspect ratios of the board and the client area of the thumbnail image
	    	float boardRatio = boardWidth / boardHeight;
	    	// The client area is square, so this ratio is 1 and the branches below only compare
	    	// the board's width against its height.
	    	float clientRatio = (float)THUMBNAIL_WIDTH / (float)THUMBNAIL_HEIGHT;

			// Size of a single peg (in pixels, or whatever units we are using to draw)
	    	float pegSize;
	    	
	    	// Starting position of client area
	    	float clientLeft = THUMBNAIL_BORDER;
	    	// Only one of clientLeft or clientTop is offset below, which centres the board along
	    	// its shorter side. For a 29 x 20 board the ratio is 1.45, pegSize is 200/29 ≈ 6.9 and
	    	// clientTop is 10 + (200 - 137.9)/2 ≈ 41.
	    	float clientTop = THUMBNAIL_BORDER;
	    	
			// If the pegboard is wider than the client, then fit it to the
			// width (full height will not be used)
	    	if( boardRatio > clientRatio ) {
	    		// Peg width and height to fit into the client window
	        	pegSize = (THUMBNAIL_WIDTH / boardWidth);
	        	
	        	// Offset into client window
	        	clientTop += (THUMBNAIL_HEIGHT - (THUMBNAIL_WIDTH / boardRatio)) / 2.0f;
	    	} 
			// Else, if the pegboard is longer than the client, then fit it to the 
			// height (full width will not be used)
	    	else if( boardRatio < clientRatio ) {
	    		// Peg width and height to fit into the client window
	        	pegSize = (THUMBNAIL_HEIGHT / boardHeight);
	        	
	        	// Offset into client window
	        	clientLeft += (THUMBNAIL_HEIGHT - (THUMBNAIL_WIDTH * boardRatio)) / 2.0f;
	    	} 
	    	// Finally, if the pegboard is the same ratio as the client, then it 
			// will fit perfectly
			else {
	    		// Peg width and height to fit into the client window
	        	pegSize = (THUMBNAIL_HEIGHT / boardHeight);
	    	}
	    	
	        // The counters are floats so the pixel arithmetic stays in float; they are cast back
	        // to int for getBead.
	        for( float X = 0; X < boardWidth; X++ ) {
	        	for( float Y = 0; Y < boardHeight; Y++ ) {
	            	float left = clientLeft + X * pegSize;
	            	float top = clientTop + Y * pegSize;
	            	float right = left + pegSize;
	            	float bottom = top + pegSize;

	            	switch( getBead((int)X, (int)Y) ) {
	            	// For each corner type the named corner is left unfilled; upperleft, for
	            	// example, fills the lower-right half of the cell.
	            	case upperleft: drawTriangle(canvas, right, top, right, bottom, left, bottom, paint); break;
	            	case upperright: drawTriangle(canvas, left, top, right, bottom, left, bottom, paint); break;
	            	case lowerleft: drawTriangle(canvas, left, top, right, top, right, bottom, paint); break;
	            	case lowerright: drawTriangle(canvas, left, top, right, top, left, bottom, paint); break;
	            	case empty:
	            		break;
            		default:
    	            	canvas.drawRect(left, top, right, bottom, paint);

            			// The shared paint turns gray only for the centre dot and goes back to
            			// white, because every later cell in the loop draws with it.
            			paint.setColor(Color.GRAY);
        	        	canvas.drawCircle((left + right)/2.0f, (top + bottom)/2.0f, pegSize/5.0f, paint);
        	        	paint.setColor(Color.WHITE);
            		break;
	            	}
	        	}	             	
	        }
		} catch( Exception e) {
			thumbnail = BitmapFactory.decodeResource(resources, R.drawable.error_icon);
		}
        
		return thumbnail;
	}

	// Helper function to draw a triangle given the three corners
	private void drawTriangle(Canvas canvas, float X1, float Y1, float X2, float Y2, float X3, float Y3, Paint paint) {
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// Corners are truncated to whole pixels, so triangles line up with the pixel grid.
		path.moveTo((int)X1, (int)Y1);
		path.lineTo((int)X2, (int)Y2);
		path.lineTo((int)X3, (int)Y3);
		path.lineTo((int)X1, (int)Y1);
		path.close();
		canvas.drawPath(path, paint);		
	}
}
