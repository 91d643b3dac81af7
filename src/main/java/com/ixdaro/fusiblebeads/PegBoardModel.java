/*
 * Holds one shared pegboard grid of beads and renders it to bitmaps: a cached board image built
 * from overlapping bead tiles, and an "ironed" image of melted beads that is also saved as a PNG.
 * Callers get the model through getInstance, which redraws the cached board whenever it is missing
 * or marked dirty by clearBoard, while redrawBead repaints a single cell in place. Both renderers
 * decode one bitmap per bead type and pin bitmaps and canvases to the default density, so pixel
 * sizes match the mortar constants. If the full board bitmap cannot be allocated, trailing rows
 * and columns are cropped and getWidth and getHeight shrink to match.
 */
package com.ixdaro.fusiblebeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PegBoardModel {
	/**
	 * Each bead image is this many pixels larger than the peg step, so neighbouring tiles overlap
	 * by a strip; width 15 is left 11 plus right 4, and height 15 is top 11 plus bottom 4.
	 */
	public static final int NORMAL_MORTAR_LEFT = 11;
	public static final int NORMAL_MORTAR_TOP = 11;
	public static final int NORMAL_MORTAR_RIGHT = 4;
	public static final int NORMAL_MORTAR_BOTTOM = 4;
	public static final int NORMAL_MORTAR_WIDTH = 15;
	public static final int NORMAL_MORTAR_HEIGHT = 15;

	/**
	 * Besides being the first selection, its image size sets the peg step that both renderers and
	 * getPegWidth use.
	 */
	public static final Bead DEFAULT_BEAD = new Bead(Bead.Type.red);

	/**
	 * Melted counterparts: the inset trimmed from each side of a melted bead where it fuses with a
	 * neighbour; left 2 plus right 3 gives width 5, and top 3 plus bottom 2 gives height 5.
	 */
	public static final int MELTED_MORTAR_LEFT = 2;
	public static final int MELTED_MORTAR_TOP = 3;
	public static final int MELTED_MORTAR_RIGHT = 3;
	public static final int MELTED_MORTAR_BOTTOM = 2;
	public static final int MELTED_MORTAR_WIDTH = 5;
	public static final int MELTED_MORTAR_HEIGHT = 5;

	/**
	 * The single shared model, created on the first getInstance call.
	 */
	private static PegBoardModel instance = null;

	PegBoardTemplate pegBoardTemplate;

	/**
	 * Indexed [column][row], because the first index scales x by peg width and the second scales
	 * y; it is allocated at the full template size even when the view is cropped.
	 */
	private Bead[][] pegboard;
	private Bead selectedBead = DEFAULT_BEAD;
	/**
	 * Rendered board cached between calls; null makes getInstance redraw and reallocate it.
	 */
	private Bitmap boardImage = null;
	private Rect boardRect = null;
	/**
	 * Given the background colour in the constructor; used both to clear board areas and to draw
	 * bead bitmaps.
	 */
	private Paint paint = new Paint();
	private Bitmap ironedImage = null;
	private File ironedImageFile = null;
	private Context context = null;
	/**
	 * Set by clearBoard and cleared by drawBoard; getInstance redraws while it is true.
	 */
	private boolean boardDirty = false;
	/**
	 * Count of trailing columns, and equally trailing rows, left out because a full-size board
	 * bitmap could not be allocated; subtracted in getWidth and getHeight.
	 */
	private int croppedBoard = 0;

	public int selectedColor = Bead.DEFAULT_CUSTOM_COLOR;
	public boolean isColorPopupShowing = false;

	private Bitmap editorBackgroundImage = null;

	/**
	 * Private, so instances come only from getInstance; the background paint colour is read
	 * through this first context only.
	 */
	private PegBoardModel(Context context) {
		this.context = context;
		paint.setColor(context.getResources().getColor(R.color.background));
		setPegBoardTemplate(new DefaultPegBoardTemplate());
	}

	public static PegBoardModel getInstance(Context context) {
		if (instance == null) {
			instance = new PegBoardModel(context);
		}
		// Replaced on every call so later resource decoding uses the latest caller's context.
		instance.context = context;
		// The first caller after creation, a discard or a clear pays for the full render here.
		if (needsToRecreateResources()) {
			instance.drawBoard();
		}

		return instance;
	}

	/**
	 * Allocates the grid at the full template size and drops the cached board image and its crop,
	 * so the next getInstance() redraws at the new size.
	 */
	public void setPegBoardTemplate(PegBoardTemplate template) {
		pegBoardTemplate = template;
		pegboard = new Bead[pegBoardTemplate.getWidth()][pegBoardTemplate.getHeight()];
		discardResources();
		// Reset before clearBoard so the whole grid is filled, not a size left over from an
		// earlier crop.
		croppedBoard = 0;
		clearBoard();
	}

	public void resetPegBoardTemplate() {
		setPegBoardTemplate(pegBoardTemplate);
	}

	public PegBoardTemplate getPegBoardTemplate() {
		return pegBoardTemplate;
	}

	public int getWidth() {
		// Counts only visible columns; a template 29 wide with croppedBoard 2 gives 27.
		return pegBoardTemplate.getWidth() - croppedBoard;
	}

	public int getHeight() {
		return pegBoardTemplate.getHeight() - croppedBoard;
	}

	public static boolean needsToRecreateResources() {
		return instance == null || instance.boardImage == null || instance.boardDirty;
	}

	/**
	 * Drops only the cached image; the next getInstance allocates a new one, which may crop
	 * differently.
	 */
	public void discardResources() {
		boardImage  = null;
	}

	public Bitmap getBoardImage() {
		return boardImage;
	}

	public Rect getBoardRect() {
		return boardRect;
	}

	public Bead getBead(int i, int j) {
		return pegboard[i][j];
	}

	public void setBead(int i, int j, Bead bead) {
		pegboard[i][j] = bead;
	}

	public Bitmap getIronedImage() {
		return ironedImage;
	}

	public void setIronedImage(Bitmap image) {
		ironedImage = image;
	}

	public File getIronedImageFile() {
		return ironedImageFile;
	}

	public void setIronedImageFile(File file) {
		ironedImageFile = file;
	}

	public void selectBead(Bead bead) {
		selectedBead = bead;
	}

	public Bead getSelectedBead() {
		return selectedBead;
	}

	public float getPegWidth() {
		// The step between pegs: the default bead image width minus the 15-pixel overlap, so a
		// 75-pixel image gives 60. The image is decoded again on each call.
		return setBitmapDensity(getBeadImage(DEFAULT_BEAD)).getWidth()-NORMAL_MORTAR_WIDTH;
	}

	public float getPegHeight() {
		return setBitmapDensity(getBeadImage(DEFAULT_BEAD)).getHeight()-NORMAL_MORTAR_HEIGHT;
	}

	public boolean isTruncated() {
		return croppedBoard > 0;
	}

	public void ironPegBoard() { // Iron the beads into a picture

		ironedImage = createIronedImage();
		ironedImageFile = null;
		// When rendering fails, the error icon stands in for the picture and no file is written,
		// so ironedImageFile stays null.
		if (ironedImage == null) {
			ironedImage = setBitmapDensity(BitmapFactory.decodeResource(context.getResources(), R.drawable.error_icon));
		}
		else {
			try {
				// Saves into a folder named after the app under the public Pictures directory,
				// creating it first if needed.
				File  dataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getResources().getText(R.string.app_name).toString());
				
				if (dataDir.isDirectory() == false) {
					dataDir.mkdirs();
				}
				
				int imageIndex = 0;
				
				// Picks the first unused name: FusibleBeads0.png, then FusibleBeads1.png and so
				// on, because the index is incremented after it is read.
				do {
					ironedImageFile = new File(dataDir, "FusibleBeads" + imageIndex++ + ".png");
				} while (ironedImageFile.exists());
				
				OutputStream output = new FileOutputStream(ironedImageFile);
				try {
					ironedImage.compress(CompressFormat.PNG, 100, output);
				}
				finally {
					output.close();
				}
				// Asks the media scanner to index the new file so that gallery apps list it.
				MediaScannerConnection.scanFile(context, new String[] { ironedImageFile.getAbsolutePath() }, null, null);
			}
			catch (Exception e) {
				// Any failure while saving keeps the ironed image but clears the file, which
				// callers can detect as null.
				ironedImageFile = null;
			}
		}
	}


	public void clearBoard() { // Remove all beads from pegboard
		// Covers only the uncropped area; when called from setPegBoardTemplate croppedBoard is 0,
		// so every cell gets a new Bead built from the template's bead at the same position.
		for (int i = 0; i < getWidth(); i++) {
			for (int j = 0; j < getHeight(); j++) {
				pegboard[i][j] = new Bead(pegBoardTemplate.getBead(i, j));
			}
		}
		boardDirty = true;
	}

	private Options getBitmapOptions() {
		Options bitmapOptions = new Options();
		// Equal source and target densities stop the decoder from scaling resources for the
		// screen, so bitmaps keep their stored pixel sizes.
		bitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		bitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		return bitmapOptions;
	}

	private void drawBoard() {
		Bitmap beadPeg = setBitmapDensity(getBeadImage(DEFAULT_BEAD));
		int pegWidth = beadPeg.getWidth()-NORMAL_MORTAR_WIDTH;
		int pegHeight = beadPeg.getHeight()-NORMAL_MORTAR_HEIGHT;

		// An existing bitmap is reused on a dirty redraw; only a first or discarded board is
		// allocated, possibly cropped.
		if (boardImage == null) {
			boardImage = setBitmapDensity(createOffscreenBitmap(pegWidth, pegHeight));
		}
		boardRect = new Rect(0, 0, boardImage.getWidth(), boardImage.getHeight());
		Canvas bitmapCanvas = setCanvasDensity(new Canvas(boardImage));
		bitmapCanvas.drawRect(boardRect, paint);

		for (int i = 0; i < getWidth(); i++) {
			for (int j = 0; j < getHeight(); j++) {
				Bitmap bead = setBitmapDensity(getBeadImage(pegboard[i][j]));
				Rect beadSrc = new Rect(0, 0, bead.getWidth(), bead.getHeight());
				// Every bead is scaled to the default bead size and placed one step apart, so it
				// overlaps its right and lower neighbours by 15 pixels; columns go left to right
				// and rows top to bottom, so the later bead is painted over that strip.
				Rect beadDst = new Rect(i * pegWidth, j * pegHeight, (i * pegWidth) + beadPeg.getWidth(), (j * pegHeight)
						+ beadPeg.getHeight());
				bitmapCanvas.drawBitmap(bead, beadSrc, beadDst, paint);
			}
		}
		boardDirty = false;
	}

	private Bitmap createOffscreenBitmap(int pegWidth, int pegHeight) { // try to create a really big bitmap to draw a really big peg board
		Bitmap bitmap = null;

		croppedBoard = 0;
		try {
			// Full size is the count of cells times the step plus one 15-pixel overlap; 29 columns
			// with a 60-pixel step give 29*60+15 = 1755 pixels.
			bitmap = Bitmap.createBitmap(getWidth() * pegWidth + PegBoardModel.NORMAL_MORTAR_WIDTH, getHeight() * pegHeight + PegBoardModel.NORMAL_MORTAR_HEIGHT, Bitmap.Config.ARGB_8888);
		}
		catch (Throwable t) {
			croppedBoard = 0;
			// Each failure drops one column and one row through croppedBoard, so 29 columns become
			// 28 and 1695 pixels; if every size up to the smaller template side fails, null is
			// returned.
			while (croppedBoard < Math.min(pegBoardTemplate.getWidth(), pegBoardTemplate.getHeight())) {
				try {
					bitmap = Bitmap.createBitmap(getWidth() * pegWidth + PegBoardModel.NORMAL_MORTAR_WIDTH, getHeight() * pegHeight + PegBoardModel.NORMAL_MORTAR_HEIGHT, Bitmap.Config.RGB_565);
					break;
				}
				catch (Throwable tt) {bitmap = null;}
				croppedBoard++;
			}
		}

		return bitmap;
	}

	/**
	 * Repaints cell (i, j) on the cached board without a full redraw, rebuilding the 15-pixel
	 * overlap strips in the same stacking order as drawBoard; boardImage must already exist, so
	 * drawBoard has to have run first.
	 */
	public void redrawBead(int i, int j) {
		Canvas bitmapCanvas = setCanvasDensity(new Canvas(boardImage));
		Bitmap beadPeg = setBitmapDensity(getBeadImage(DEFAULT_BEAD));
		int pegWidth = beadPeg.getWidth()-NORMAL_MORTAR_WIDTH;
		int pegHeight = beadPeg.getHeight()-NORMAL_MORTAR_HEIGHT;

		// On the left or top edge there is no neighbour to restore the strip from, so it is
		// cleared to the background.
		if (i == 0) {
			Rect removeOtherBead = new Rect(i * pegWidth, j * pegHeight, (i * pegWidth) + PegBoardModel.NORMAL_MORTAR_WIDTH, (j * pegHeight) + pegHeight);
			bitmapCanvas.drawRect(removeOtherBead, paint);
		}
		if (j == 0) {
			Rect removeOtherBead = new Rect(i * pegWidth, j * pegHeight, (i * pegWidth) + pegWidth, (j * pegHeight) + PegBoardModel.NORMAL_MORTAR_HEIGHT);
			bitmapCanvas.drawRect(removeOtherBead, paint);
		}

		// Paints the left neighbour's right 15-pixel slice, without its bottom overlap, over this
		// cell's left strip, replacing what the old bead left there.
		if (i > 0) {
			Bitmap bead = setBitmapDensity(getBeadImage(pegboard[i - 1][j]));
			Rect currentBead = new Rect(bead.getWidth()-PegBoardModel.NORMAL_MORTAR_WIDTH, 0, bead.getWidth(), bead.getHeight()-PegBoardModel.NORMAL_MORTAR_HEIGHT);
			Rect previousBead = new Rect(i * pegWidth, j * pegHeight, (i * pegWidth) + PegBoardModel.NORMAL_MORTAR_WIDTH, (j * pegHeight) + pegHeight);
			bitmapCanvas.drawBitmap(bead, currentBead, previousBead, paint);
		}
		// Same for the neighbour above: its bottom 15-pixel slice, without its right overlap, goes
		// over this cell's top strip.
		if (j > 0) {
			Bitmap bead = setBitmapDensity(getBeadImage(pegboard[i][j - 1]));
			Rect currentBead = new Rect(0, bead.getHeight()-PegBoardModel.NORMAL_MORTAR_HEIGHT, bead.getWidth()-PegBoardModel.NORMAL_MORTAR_WIDTH, bead.getHeight());
			Rect previousBead = new Rect(i * pegWidth, j * pegHeight, (i * pegWidth) + pegWidth, (j * pegHeight) + PegBoardModel.NORMAL_MORTAR_HEIGHT);
			bitmapCanvas.drawBitmap(bead, currentBead, previousBead, paint);
		}
		// The bead itself at its own image size, drawn after the earlier neighbours so it sits on
		// top of them, as it does in drawBoard.
		Bitmap bead = setBitmapDensity(getBeadImage(pegboard[i][j]));
		Rect beadSrc = new Rect(0, 0, bead.getWidth(), bead.getHeight());
		Rect beadDst = new Rect(i * pegWidth, j * pegHeight, (i * pegWidth) + bead.getWidth(), (j * pegHeight) + bead.getHeight());
		bitmapCanvas.drawBitmap(bead, beadSrc, beadDst, paint);
		// Neighbours that drawBoard paints later, to the right, below and diagonally below-right,
		// get their overlapping left, top or corner 15-pixel slices painted back over this bead.
		if (i < getWidth() - 1) {
			bead = setBitmapDensity(getBeadImage(pegboard[i + 1][j]));
			Rect currentBead = new Rect(0, 0, PegBoardModel.NORMAL_MORTAR_WIDTH, bead.getHeight());
			Rect nextBead = new Rect((i + 1) * pegWidth, j * pegHeight, ((i + 1) * pegWidth) + PegBoardModel.NORMAL_MORTAR_WIDTH, (j * pegHeight) + bead.getHeight());
			bitmapCanvas.drawBitmap(bead, currentBead, nextBead, paint);
		}
		if (j < getHeight() - 1) {
			bead = setBitmapDensity(getBeadImage(pegboard[i][j + 1]));
			Rect currentBead = new Rect(0, 0, bead.getWidth(), PegBoardModel.NORMAL_MORTAR_HEIGHT);
			Rect nextBead = new Rect(i * pegWidth, (j + 1) * pegHeight, (i * pegWidth) + bead.getWidth(), ((j + 1) * pegHeight) + PegBoardModel.NORMAL_MORTAR_HEIGHT);
			bitmapCanvas.drawBitmap(bead, currentBead, nextBead, paint);
		}
		if (i < getWidth() - 1 && j < getHeight() - 1) {
			bead = setBitmapDensity(getBeadImage(pegboard[i + 1][j + 1]));
			Rect currentBead = new Rect(0, 0, PegBoardModel.NORMAL_MORTAR_WIDTH, PegBoardModel.NORMAL_MORTAR_HEIGHT);
			Rect nextBead = new Rect((i + 1) * pegWidth, (j + 1) * pegHeight, ((i + 1) * pegWidth) + PegBoardModel.NORMAL_MORTAR_WIDTH, ((j + 1) * pegHeight) + PegBoardModel.NORMAL_MORTAR_HEIGHT);
			bitmapCanvas.drawBitmap(bead, currentBead, nextBead, paint);
		}
	}

	/**
	 * Decodes a new bitmap on every call with no caching; empty cells get a fully transparent 75
	 * by 75 bitmap, and custom beads are recoloured from two masks.
	 */
	private Bitmap getBeadImage(Bead bead) { // return bead bitmap based on base type and color
		Bitmap beadImage;

		switch (bead.getType()) {
		case upperleft:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.upperleft, getBitmapOptions());
			break;

		case upperright:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.upperright, getBitmapOptions());
			break;

		case lowerleft:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.lowerleft, getBitmapOptions());
			break;

		case lowerright:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.lowerright, getBitmapOptions());
			break;

		case empty: // This is a transparancy cell
			beadImage = Bitmap.createBitmap(75, 75, Bitmap.Config.ARGB_8888);
			break;
			
		case none: // This is an open spot on the pegboard
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.peg, getBitmapOptions());
			break;

		case green:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.green, getBitmapOptions());
			break;

		case yellow:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.yellow, getBitmapOptions());
			break;

		case pink:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pink, getBitmapOptions());
			break;

		case white:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.white, getBitmapOptions());
			break;

		case blue:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue, getBitmapOptions());
			break;

		case orange:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.orange, getBitmapOptions());
			break;

		case black:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.black, getBitmapOptions());
			break;

		case brown:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.brown, getBitmapOptions());
			break;

		case red:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.red, getBitmapOptions());
			break;

		case custom:
			beadImage = createCustomColorBitmap(R.drawable.peg_mask1,R.drawable.peg_mask2,bead.getCustomColor());
			break;

		default: // This shouldn't happen
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.peg, getBitmapOptions());
			break;
		}

		return beadImage;
	}

	private Bitmap createIronedImage() { // Create a Bitmap of the ironed (melted) pegboard
		Bitmap bitmap = null;
		try {
			// A fresh default Paint instead of the background-coloured field, and the bitmap is
			// never filled, so cells of type none stay transparent.
			Paint paint = new Paint();
			Bitmap beadPeg = setBitmapDensity(getBeadIronedImage(DEFAULT_BEAD));
			// The step between melted beads is the default melted image size minus 5.
			int pegWidth = beadPeg.getWidth()-MELTED_MORTAR_WIDTH;
			int pegHeight = beadPeg.getHeight()-MELTED_MORTAR_HEIGHT;
			bitmap = setBitmapDensity(Bitmap.createBitmap(getWidth() * pegWidth + MELTED_MORTAR_WIDTH, getHeight()
				* pegHeight + MELTED_MORTAR_HEIGHT, Bitmap.Config.ARGB_8888));
			Canvas bitmapCanvas = setCanvasDensity(new Canvas(bitmap));
	
			for (int i = 0; i < getWidth(); i++) {
				for (int j = 0; j < getHeight(); j++) {
					if (pegboard[i][j].getType() != Bead.Type.none) {
						Bitmap bead = setBitmapDensity(getBeadIronedImage(pegboard[i][j]));
	
						// The source rectangle starts trimmed by the melted inset on every side,
						// and each inset is undone below where that side has no bead to fuse with.
						int currentBeadX = MELTED_MORTAR_LEFT;
						int currentBeadX2 = bead.getWidth()-MELTED_MORTAR_RIGHT;
						int currentBeadY = MELTED_MORTAR_TOP;
						int currentBeadY2 = bead.getHeight()-MELTED_MORTAR_BOTTOM;
	
						int thisBeadDstWidth = bead.getWidth() - MELTED_MORTAR_LEFT - MELTED_MORTAR_RIGHT;
						int thisBeadDstHeight = bead.getHeight() - MELTED_MORTAR_TOP - MELTED_MORTAR_BOTTOM;
	
						// A side counts as open at the board edge or when the neighbour's type
						// ordinal is at or below that of none; the bead's full, uncut edge is then
						// copied.
						if (i == 0 || pegboard[i - 1][j].getType().ordinal() <= Bead.Type.none.ordinal()) {
							currentBeadX -= MELTED_MORTAR_LEFT;
						}
						if (j == 0 || pegboard[i][j - 1].getType().ordinal() <= Bead.Type.none.ordinal()) {
							currentBeadY -= MELTED_MORTAR_TOP;
						}
						if (i == getWidth() - 1 || pegboard[i + 1][j].getType().ordinal() <= Bead.Type.none.ordinal()) {
							currentBeadX2 += MELTED_MORTAR_RIGHT;
						}
						if (j == getHeight() - 1 || pegboard[i][j + 1].getType().ordinal() <= Bead.Type.none.ordinal()) {
							currentBeadY2 += MELTED_MORTAR_BOTTOM;
						}
	
						Rect beadSrc = new Rect(currentBeadX, currentBeadY, currentBeadX2, currentBeadY2);
						// The destination is the source rectangle shifted one step per cell; with
						// a 32-pixel image the step is 27, so an inner bead copies x 2..29 to
						// i*27+2..i*27+29 and meets its neighbours exactly, while a bead at i = 0
						// copies 0..29 to 0..29.
						Rect beadDst = new Rect(i * thisBeadDstWidth + currentBeadX, j * thisBeadDstHeight
								+ currentBeadY, i * thisBeadDstWidth + currentBeadX2, j * thisBeadDstHeight
								+ currentBeadY2);
						bitmapCanvas.drawBitmap(bead, beadSrc, beadDst, paint);
					}
				}
			}
		}
		catch (Exception e) { bitmap = null; }
		return bitmap;
	}

	/**
	 * Only colour and custom types have melted images; corner, empty and none types, and anything
	 * else, get a transparent 32 by 32 bitmap.
	 */
	private Bitmap getBeadIronedImage(Bead bead) { // return the melted bead bitmap for each bead color
		Bitmap beadImage;

		switch (bead.getType()) {
		case upperleft:
		case upperright:
		case lowerleft:
		case lowerright:
		case empty:
		case none: // This shouldn't happen
			beadImage = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888); // This returns a transparency bitmap
			break;

		case green:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_green, getBitmapOptions());
			break;

		case yellow:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_yellow, getBitmapOptions());
			break;

		case pink:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_pink, getBitmapOptions());
			break;

		case white:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_white, getBitmapOptions());
			break;

		case blue:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_blue, getBitmapOptions());
			break;

		case orange:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_orange, getBitmapOptions());
			break;

		case black:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_black, getBitmapOptions());
			break;

		case brown:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_brown, getBitmapOptions());
			break;

		case red:
			beadImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.melt_red, getBitmapOptions());
			break;
			
		case custom:
			beadImage = createCustomColorBitmap(R.drawable.melt_mask1,R.drawable.melt_mask2,bead.getCustomColor());
			break;


		default:
			beadImage = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888); // This returns a transparency bitmap
			break;
		}

		return beadImage;
	}
	
	/**
	 * Prints the bitmap size to standard output on each call, then tags the bitmap with the
	 * default density so that drawing it onto a default-density canvas copies pixels one to one.
	 */
	private Bitmap setBitmapDensity (Bitmap bitmap) {
		System.out.println(bitmap.getWidth()+":"+bitmap.getHeight());
		
		bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT); //This makes the bitmap independent of the screen density 
		return bitmap;
	}
	
	private Canvas setCanvasDensity (Canvas canvas) {
		canvas.setDensity(DisplayMetrics.DENSITY_DEFAULT); //This makes the canvas independent of the screen density 
		return canvas;
	}


	/**
	 * Copies mask1, replaces every pixel exactly equal to opaque red with color, then draws mask2
	 * over it as shading; the result has mask1's size, and width and height stay 32 if mask1
	 * cannot be decoded.
	 */
	public Bitmap createCustomColorBitmap(int mask1, int mask2, int color) {
		Bitmap beadImage;
		int width = 32;
		int height = 32;
		
		try {
			try {
				Bitmap bmpmask1 = setBitmapDensity(BitmapFactory.decodeResource(context.getResources(), mask1, getBitmapOptions()));
				width = bmpmask1.getWidth();
				height = bmpmask1.getHeight();
				beadImage = setBitmapDensity(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			
				Canvas canvas = new Canvas(beadImage);
				canvas.drawBitmap(bmpmask1, 0, 0, paint);
				
				// Replace all red pixels with the selected bead color
				for (int w=0; w<width; w++)
					for (int h=0; h<beadImage.getHeight(); h++)
						if (beadImage.getPixel(w, h) == Color.RED)
							beadImage.setPixel(w, h, color); 
				
				// Now overlay the shading picture
				Bitmap bmpmask2 = setBitmapDensity(BitmapFactory.decodeResource(context.getResources(), mask2, getBitmapOptions()));
				canvas.drawBitmap(bmpmask2, 0, 0, paint);
				
			}
			catch (Exception e) {
				// If the recolouring fails, the error icon is scaled into a bitmap of mask1's
				// size, or 32 by 32.
				beadImage = setBitmapDensity(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
				Bitmap errorImage = setBitmapDensity(BitmapFactory.decodeResource(context.getResources(), R.drawable.error_icon, getBitmapOptions()));
				Canvas canvas = new Canvas(beadImage);
				canvas.drawBitmap(errorImage, new Rect(0,0,errorImage.getWidth(),errorImage.getHeight()), new Rect(0,0,width,height), paint);
			}
		}
		catch (Exception e) {
			// Drawing the error image failed too; fall back to an empty bitmap
			beadImage = setBitmapDensity(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}

		return beadImage;
	}
	
	/**
	 * This image is only stored and returned; no rendering in this class draws it.
	 */
	public void setEditorBackground (Bitmap bitmap) {
		editorBackgroundImage = bitmap;
	}
	
	public Bitmap getEditorBackground () {
		return editorBackgroundImage;
	}
	
}
