package com.ixdaro.fusiblebeads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/*
 * This class implements a custom view to allow
 * the user to design his/her own fusible bead pattern.
 *
 */
public class PegBoardView extends ZoomableView {
	private static final int BORDER = 10;
	/**
	 * The zoom is limited to between 1x and 5x, applied in init.
	 */
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 5.0f;
	private Paint paint = new Paint();
	private RectF clientRect = null;
	private OnSizeChangedListener onSizeChangedListener = null;
	
	// Listener to be implemented by classes that want to be notified of a size change
	public static interface OnSizeChangedListener {
		public void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
	}
    
	public PegBoardView(Context context) {
		super(context);
		init();
	}

	public PegBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PegBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Set the maximum and minimum zoom
		setMinZoom(MIN_ZOOM);
		setMaxZoom(MAX_ZOOM);
		
		// Set the paint background color
		paint.setColor(getResources().getColor(R.color.background));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Make sure the width and height are the same
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // The view is forced square, using the smaller of the two measured sides.
        int dimension = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());           
        setMeasuredDimension(dimension, dimension);		
	}

	@Override
	protected void onDrawScaled(Canvas canvas) {        
		// Nothing is drawn until onSizeChanged has computed clientRect.
		if( clientRect != null ) {
			// Draw the image
			canvas.drawBitmap(PegBoardModel.getInstance(getContext()).getBoardImage(), 
					PegBoardModel.getInstance(getContext()).getBoardRect(), 
					clientRect, paint);
		}
	}
	
	// Place the selected bead at the tapped peg.  A bead is only placed on a
	// peg position, and only if that position is clear or the selected bead
	// is clear (which removes the bead).
	@Override
	public void onMouseUpScaled(MotionEvent event) {
		PegBoardModel pegBoardModel = PegBoardModel.getInstance(getContext());
		
		// Get the position of this mouse click
		float X = event.getX();
		float Y = event.getY();
		
		// Perform an inverse transform, then keep normalizing
		// X and Y to get a peg selection
		X -= clientRect.left;
		Y -= clientRect.top;
		X = (X * pegBoardModel.getBoardRect().width()) / clientRect.width();
		Y = (Y * pegBoardModel.getBoardRect().height()) / clientRect.height();

		// Adjust for the border
		X -= BORDER + 1;
		Y -= BORDER + 1;
		// Round X and Y to the peg index (upper-left corner)
		X /= pegBoardModel.getPegWidth();
		Y /= pegBoardModel.getPegHeight();
		
		// Make X and Y an integer
		int iX = (int)Math.floor(X);
		int iY = (int)Math.floor(Y);
		
		// If this is a legal position on the board,
		// and the position is a peg,
		// and either the position is clear or the selected bead is clear,
		// then set the position to the selected bead
		if( iX >= 0 && iX < PegBoardModel.getInstance(getContext()).getWidth() && 
			iY >= 0 && iY < PegBoardModel.getInstance(getContext()).getHeight() &&
			pegBoardModel.getBead(iX, iY).getType().ordinal() > Bead.Type.empty.ordinal() &&
			( pegBoardModel.getBead(iX, iY).getType() == Bead.Type.none || 
			  pegBoardModel.getSelectedBead().getType() == Bead.Type.none
			)) {
			// The model is updated first, then that peg is redrawn into the board image, then the
			// view repaints.
			pegBoardModel.setBead(iX, iY, pegBoardModel.getSelectedBead());
			pegBoardModel.redrawBead(iX, iY);
			invalidate();
		}
	}

	// Convert from dp to pixels
	public static float convertDpToPixel(float dp, Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels scale with densityDpi / 160, so 10 dp at 320 dpi gives 20 pixels.
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

	/* Convert from  pixels to dp.  Will return a float but should typically be cast to an
	 * integer to be used for drawing.
	 */
	public static float convertPixelsToDp(float px, Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	// Register a listener to be notified of size change events
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Based on w and h, calculate a client rectangle, taking into account the
		// location of the peg board.
		clientRect = new RectF(BORDER, BORDER, w - BORDER, h - BORDER);

		// Get the size of the bitmap and its aspect ratio
		Rect boardRect = PegBoardModel.getInstance(getContext()).getBoardRect();
    	float imageRatio = (float)boardRect.width() / (float)boardRect.height();
		
    	// Get the size of the client area (drawable area) and its aspect ratio
    	float clientWidth = clientRect.width();
    	float clientHeight = clientRect.height();
    	float clientRatio =  clientWidth / clientHeight;

		// If the image is wider than the client, then fit it to the
		// width (so whitespace will be above and below)
    	if( imageRatio > clientRatio ) {
        	clientRect.top += (clientHeight - (clientWidth / imageRatio)) / 2.0f;
        	clientRect.bottom -= (clientHeight - (clientWidth / imageRatio)) / 2.0f;
    	} 
		// Else, if the image is longer than the client, then fit it to the 
		// height (so whitespace to the left and right)
    	else if( imageRatio < clientRatio ) {
        	clientRect.left += (clientWidth - (clientHeight * imageRatio)) / 2.0f;
        	clientRect.right -= (clientWidth - (clientHeight * imageRatio)) / 2.0f;
    	}
		// Else, if the image is the same ratio as the client, then it 
		// will fit perfectly
    	
    	// Notify any listeners of the size change
		if( onSizeChangedListener != null ) onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
	}
}
