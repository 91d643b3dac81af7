/*
 * Runs a bead peg board screen with a row of color buttons and a popup for mixing a custom color.
 * When the board model reports that its resources need rebuilding, a wait layout is shown and a
 * background thread creates the template manager and board model. The UI thread then inflates the
 * layout for the current orientation and wires the buttons. The PegBoardModel singleton holds the
 * selected bead, the color being mixed and whether the popup is open; the lifecycle methods and
 * popup listeners share this state. Recently chosen custom colors are kept most recent first,
 * capped at ten, and stored in a private file.
 */
package com.ixdaro.fusiblebeads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class FusibleBeadsActivity extends Activity implements OnClickListener {
	/**
	 * The file holds a version int followed by one int per color; loadCustomColorHistory rejects a
	 * version greater than CUSTOM_COLORS_FILE_VERSION.
	 */
	private final static String CUSTOM_COLORS_FILENAME = "custom_colors.dat";
	private final static int CUSTOM_COLORS_FILE_VERSION = 1;
	/**
	 * Equals the ten history buttons built in selectColor, so every kept color gets a button.
	 */
	private final static int MAX_CUSTOM_COLORS = 10;

	/**
	 * onClick walks all of these ids to highlight the clicked button and reset the others, so a
	 * new palette button must be added here and in both bead mapping methods.
	 */
	private final static int[] colorButtons = { R.id.buttonRed, R.id.buttonYellow, R.id.buttonBlue, R.id.buttonGreen, R.id.buttonOrange, R.id.buttonWhite, R.id.buttonPink, R.id.buttonBrown, R.id.buttonBlack, R.id.buttonCustom, R.id.buttonRemove };
	/**
	 * Non-null while the loader thread runs and cleared on the UI thread when it finishes. Being
	 * static, it stops a recreated activity from starting a second loader.
	 */
	private static Thread starter = null;
	/**
	 * The instance that shows the wait layout; a recreated activity takes it over, so the loader's
	 * completion reaches the one on screen.
	 */
	private static FusibleBeadsActivity waiting = null;
	/**
	 * Set when back is pressed during loading; showMainView then discards resources and finishes
	 * instead of building the screen.
	 */
	private boolean backPressed = false;
	/**
	 * Null until first needed; getCustomColors and addCustomColor load it lazily. The front of the
	 * list is the most recent color.
	 */
	private LinkedList<Integer> customColorHistory = null;

	/**
	 * The open color popup, or null. It is dismissed on pause while the model's
	 * isColorPopupShowing flag is kept, so the popup can be rebuilt later.
	 */
	private PopupWindow popupWindow = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown until onStart decides whether loading is needed.
		setContentView(R.layout.please_wait);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the editor or selection screen rebuilds the main
		// view for whatever template is current.
		loadMainView();
	}

	@Override
	public void onBackPressed() {
		// Back during loading is deferred: the flag is read when the loader's completion calls
		// showMainView.
		if (starter != null)
			backPressed = true;
		else {
			// The model's resources are discarded before the normal back handling closes the
			// activity.
			PegBoardModel.getInstance(this).discardResources();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_fusible_beads, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the window reference is cleared; the model flag stays true so onResume or the
		// board's size listener can show the popup again.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If we were modifying the custom color, redisplay the popup window.
		PegBoardView pegBoard = (PegBoardView) findViewById(R.id.pegBoard);
		// The popup is sized to the board, so it is reopened only once the board has a width.
		// Before layout the width is 0, and the size listener set in showMainView reopens it
		// instead.
		if (pegBoard != null && pegBoard.getWidth() > 0 && PegBoardModel.getInstance(this).isColorPopupShowing) {
			selectColor();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_select:
				Intent selectPegBoardActivityIntent = new Intent(this, SelectPegBoardActivity.class);
				startActivity(selectPegBoardActivityIntent);
				return true;
			case R.id.menu_create: {
				// The new template is made current before the editor starts, so the editor works
				// on it.
				CustomPegBoardTemplate newBoard = PegBoardTemplateManager.getInstance(this).createNewTemplate();
				PegBoardModel.getInstance(this).setPegBoardTemplate(newBoard);
				Intent pegBoardEditorActivityIntent = new Intent(this, PegBoardEditorActivity.class);
				startActivity(pegBoardEditorActivityIntent);
				return true;
			}
			case R.id.menu_delete: {
				PegBoardTemplate pegBoardTemplate = PegBoardModel.getInstance(this).getPegBoardTemplate();
				// Only custom templates are deleted; for others the item is consumed and nothing
				// changes.
				if (pegBoardTemplate instanceof CustomPegBoardTemplate) {
					PegBoardTemplateManager.getInstance(this).deleteTemplate((CustomPegBoardTemplate) pegBoardTemplate);
					// Falls back to the first template in the manager's list, which must therefore
					// not be empty.
					PegBoardModel.getInstance(this).setPegBoardTemplate(PegBoardTemplateManager.getInstance(this).getTemplates().get(0));
					// Reloads so the layout shows the fallback board.
					loadMainView();
				}
				return true;
			}
			case R.id.menu_edit: {
				Intent pegBoardEditorActivityIntent = new Intent(this, PegBoardEditorActivity.class);
				startActivity(pegBoardEditorActivityIntent);
				return true;
			}
			case R.id.menu_clear:
				// The board is emptied in the model and then the view is rebuilt to show it.
				PegBoardModel.getInstance(this).clearBoard();
				loadMainView();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The action bar prepares the menu while the loader thread runs; getInstance would then
		// draw the board on the UI thread. The menu is prepared again when it is opened.
		if (PegBoardModel.needsToRecreateResources())
			return super.onPrepareOptionsMenu(menu);

		// We can only delete or edit a custom peg board.
		menu.findItem(R.id.menu_edit).setEnabled(PegBoardModel.getInstance(this).getPegBoardTemplate().isCustom());
		menu.findItem(R.id.menu_delete).setEnabled(PegBoardModel.getInstance(this).getPegBoardTemplate().isCustom());

		return super.onPrepareOptionsMenu(menu);
	}

	public void onClick(View view) {
		// Any palette click closes an open popup and clears the flag, without adding the mixed
		// color to the history.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
			PegBoardModel.getInstance(this).isColorPopupShowing = false;
		}

		// Exactly one button ends up highlighted. For example, clicking red while custom was
		// selected resets the custom button to its plain pile image.
		for (int button : colorButtons) {
			if (button == view.getId()) {
				findViewById(button).setBackgroundColor(getResources().getColor(R.color.background));
				// A fresh Bead is created on each click, and it becomes the model's selected bead.
				PegBoardModel.getInstance(this).selectBead(getBeadFromButton(button));
			} else {
				findViewById(button).setBackgroundResource(android.R.drawable.btn_default);
				if (button == R.id.buttonCustom) {
					((ImageButton) findViewById(R.id.buttonCustom)).setImageResource(R.drawable.pile_custom);
				}
			}
		}

		// The popup opens after selectBead, so its Select button sets the color on this new custom
		// bead.
		if (view.getId() == R.id.buttonCustom) {
			selectColor();
		}
	}

	private void loadMainView() {
		// Reset the back flag for this load.
		backPressed = false;

		if (PegBoardModel.needsToRecreateResources()) {
			setContentView(R.layout.please_wait);
			// Set even when a loader is already running, so a recreated activity takes over and
			// receives the completion.
			waiting = this;

			// Only one loader runs at a time; a second call just waits for the running one.
			if (starter == null) {
				// Spawn a thread since this might take a while...
				starter = new Thread("MainUI starter") {
					public void run() {
						boolean error = false;
						boolean warning = false;
						// Prepare-fetch the PegBoard resources.
						try {
							// The instances are created here, off the UI thread, because building
							// them may take a while.
							PegBoardTemplateManager.getInstance(FusibleBeadsActivity.this);
							// A truncated board only produces a toast later; it does not stop
							// loading.
							warning |= PegBoardModel.getInstance(FusibleBeadsActivity.this).isTruncated();
						} catch (Throwable e) {
							// Loading failed; report it and quit.
							error = true;
						} finally {
							// Copied into final locals so the Runnable can read them.
							final boolean errorFlag = error;
							final boolean warningFlag = warning;
							// Completion work runs on the UI thread. Because starter is cleared
							// here, onBackPressed on the same thread sees a consistent value.
							runOnUiThread(new Runnable() {
								public void run() {
									starter = null;
									if (errorFlag) {
										// Uses waiting rather than the enclosing instance, which
										// may have been destroyed and replaced since the thread
										// started.
										Toast.makeText(waiting, R.string.out_of_memory, Toast.LENGTH_LONG).show();
										waiting.finish();
									} else {
										if (warningFlag) {
											Toast.makeText(waiting, R.string.truncated_warning, Toast.LENGTH_LONG).show();
										}
										waiting.showMainView();
									}
								}
							});
						}
					}
				};
				starter.start();
			}
		} else {
			showMainView();
		}
	}

	private void showMainView() {
		if (!backPressed) {
			PegBoardModel pegBoardModel = PegBoardModel.getInstance(this);
			// Each orientation has its own layout; both must contain every id in colorButtons plus
			// buttonSave and pegBoard.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setContentView(R.layout.activity_fusible_beads);
			else
				setContentView(R.layout.activity_fusible_beads_port);

			for (int button : colorButtons)
				findViewById(button).setOnClickListener(this);

			findViewById(R.id.buttonSave).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});

			// Highlights the button for the bead already selected in the model, so the selection
			// survives a rebuild or rotation.
			findViewById(getButtonFromBead(pegBoardModel.getSelectedBead())).setBackgroundColor(getResources().getColor(R.color.background));

			// A custom bead shows its own color on the custom button instead of the default image.
			if (getButtonFromBead(pegBoardModel.getSelectedBead()) == R.id.buttonCustom) {
				((ImageButton) findViewById(R.id.buttonCustom)).setImageBitmap(PegBoardModel.getInstance(this).createCustomColorBitmap(R.drawable.pile_mask1, R.drawable.pile_mask2, PegBoardModel.getInstance(this).getSelectedBead().getCustomColor()));
			}

			((PegBoardView) findViewById(R.id.pegBoard)).setOnSizeChangedListener(new PegBoardView.OnSizeChangedListener() {
				public void onSizeChanged(int w, int h, int oldw, int oldh) {
					// The popup == null check avoids opening a second popup when onResume has
					// already reopened it.
					if (w > 0 && h > 0 && PegBoardModel.getInstance(FusibleBeadsActivity.this).isColorPopupShowing && popupWindow == null) {
						selectColor();
					}
				}
			});
		} else {
			PegBoardModel.getInstance(this).discardResources();
			finish();
		}
	}

	/**
	 * Bead types without their own case, such as none, map to the remove button.
	 */
	private int getButtonFromBead(Bead bead) {
		switch (bead.getType()) {
			case red:
				return R.id.buttonRed;
			case yellow:
				return R.id.buttonYellow;
			case blue:
				return R.id.buttonBlue;
			case green:
				return R.id.buttonGreen;
			case white:
				return R.id.buttonWhite;
			case orange:
				return R.id.buttonOrange;
			case pink:
				return R.id.buttonPink;
			case brown:
				return R.id.buttonBrown;
			case black:
				return R.id.buttonBlack;
			case custom:
				return R.id.buttonCustom;
			default:
				return R.id.buttonRemove;
		}
	}

	/**
	 * Unknown ids and the remove button both give an empty bead.
	 */
	private Bead getBeadFromButton(int buttonViewId) {
		switch (buttonViewId) {
			case R.id.buttonRed:
				return new Bead(Bead.Type.red);
			case R.id.buttonYellow:
				return new Bead(Bead.Type.yellow);
			case R.id.buttonBlue:
				return new Bead(Bead.Type.blue);
			case R.id.buttonGreen:
				return new Bead(Bead.Type.green);
			case R.id.buttonWhite:
				return new Bead(Bead.Type.white);
			case R.id.buttonOrange:
				return new Bead(Bead.Type.orange);
			case R.id.buttonPink:
				return new Bead(Bead.Type.pink);
			case R.id.buttonBrown:
				return new Bead(Bead.Type.brown);
			case R.id.buttonBlack:
				return new Bead(Bead.Type.black);
			case R.id.buttonCustom:
				return new Bead(Bead.Type.custom);
			case R.id.buttonRemove:
				return new Bead(Bead.Type.none);
			default:
				return new Bead(Bead.Type.none);
		}
	}

	private void save() {
		Intent ironedImageActivityIntent = new Intent(this, IronedImageActivity.class);
		startActivity(ironedImageActivityIntent);
	}

	/**
	 * Reads the version, then whole ints while at least four bytes remain, ignoring any trailing
	 * partial bytes. For example, a 12-byte file yields the version and two colors. Any failure,
	 * such as a missing file on first run or a newer version, resets the history to the single
	 * default custom color.
	 */
	private void loadCustomColorHistory() {
		customColorHistory = new LinkedList<Integer>();
		DataInputStream dis = null;
		try {
			try {
				dis = new DataInputStream(openFileInput(CUSTOM_COLORS_FILENAME));
				int fileVersion = dis.readInt();
				if (fileVersion > CUSTOM_COLORS_FILE_VERSION)
					throw new IOException("Unsupported file version");

				while (dis.available() >= 4) {
					customColorHistory.add(dis.readInt());
				}
			} catch (Exception e) {
				// Set or reset to default.
				customColorHistory.clear();
				customColorHistory.add(Bead.DEFAULT_CUSTOM_COLOR);
			}
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes the version, then every color in list order. Errors are swallowed, so the history
	 * then lives only in memory until the next successful save.
	 */
	private void saveCustomColorHistory() {
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(openFileOutput(CUSTOM_COLORS_FILENAME, MODE_PRIVATE));
			dos.writeInt(CUSTOM_COLORS_FILE_VERSION);

			for (int color : customColorHistory) {
				dos.writeInt(color);
			}
			dos.flush();
		} catch (Exception e) {
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Trims the history to the cap before returning it as an array, which selectColor uses for the
	 * history buttons.
	 */
	private Integer[] getCustomColors() {
		if (customColorHistory == null)
			loadCustomColorHistory();

		while (customColorHistory.size() > MAX_CUSTOM_COLORS)
			customColorHistory.removeLast();

		return customColorHistory.toArray(new Integer[0]);
	}

	/**
	 * Keeps the history most recent first without duplicates. For example, adding B to [A, B, C]
	 * gives [B, A, C]. The list is saved after every add.
	 */
	private void addCustomColor(int color) {
		if (customColorHistory == null)
			loadCustomColorHistory();

		// The cast to Integer selects remove(Object); remove(int) would treat the color as a list
		// index.
		if (customColorHistory.contains(color))
			customColorHistory.remove((Integer) color);

		customColorHistory.addFirst(color);

		while (customColorHistory.size() > MAX_CUSTOM_COLORS)
			customColorHistory.removeLast();

		saveCustomColorHistory();
	}

	private void selectColor() {
		selectColor(false);
	}

	private void selectColor(boolean forSmallScreen) {
		// Inflate the color selection layout
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// The small layout is used only when the height check below finds the full layout too
		// cramped.
		final View popupView = layoutInflater.inflate(forSmallScreen ? R.layout.select_color_small : R.layout.select_color, null);

		// Make the "popup".
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final int[] historyButtons = { R.id.buttonHistory0, R.id.buttonHistory1, R.id.buttonHistory2, R.id.buttonHistory3, R.id.buttonHistory4, R.id.buttonHistory5, R.id.buttonHistory6, R.id.buttonHistory7, R.id.buttonHistory8, R.id.buttonHistory9 };
		final TextView red = (TextView) popupView.findViewById(R.id.textViewRed);
		final TextView green = (TextView) popupView.findViewById(R.id.textViewGreen);
		final TextView blue = (TextView) popupView.findViewById(R.id.textViewBlue);
		final SeekBar seekBarRed = (SeekBar) popupView.findViewById(R.id.seekBarRed);
		final SeekBar seekBarGreen = (SeekBar) popupView.findViewById(R.id.seekBarGreen);
		final SeekBar seekBarBlue = (SeekBar) popupView.findViewById(R.id.seekBarBlue);
		// initial selected color button...
		final Button selectButton = (Button) popupView.findViewById(R.id.buttonSelect);

		final Integer[] customColors = getCustomColors();

		// Slots past the stored history are shown in white, and clicking one selects white.
		for (int i = 0; i < historyButtons.length; ++i) {
			if (i < customColors.length) {
				// add the history colors to the history buttons, and register the listener
				popupView.findViewById(historyButtons[i]).setBackgroundColor(customColors[i]);
				popupView.findViewById(historyButtons[i]).setOnClickListener(new HistoryColorSelector(selectButton, seekBarRed, seekBarGreen, seekBarBlue, red, green, blue, customColors[i]));
			} else {
				// pad the history buttons with white and register some listeners
				popupView.findViewById(historyButtons[i]).setBackgroundColor(Color.WHITE);
				popupView.findViewById(historyButtons[i]).setOnClickListener(new HistoryColorSelector(selectButton, seekBarRed, seekBarGreen, seekBarBlue, red, green, blue, Color.WHITE));
			}
		}

		// One listener serves all three bars, because each change rebuilds the color from all
		// three progress values.
		ColorBarNotifier notifier = new ColorBarNotifier(selectButton, seekBarRed, seekBarGreen, seekBarBlue, red, green, blue);
		seekBarRed.setOnSeekBarChangeListener(notifier);
		seekBarGreen.setOnSeekBarChangeListener(notifier);
		seekBarBlue.setOnSeekBarChangeListener(notifier);

		// Moving the bars here does not write back to the model, because the notifier ignores
		// changes that are not from the user.
		setColorSliders(seekBarRed, seekBarGreen, seekBarBlue);

		selectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Select records the color in the history, applies it to the selected bead,
				// updates the custom button image and clears the popup state.
				popupWindow.dismiss();
				addCustomColor(PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor);
				PegBoardModel.getInstance(FusibleBeadsActivity.this).getSelectedBead().setCustomColor(PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor);
				((ImageButton) findViewById(R.id.buttonCustom)).setImageBitmap(PegBoardModel.getInstance(FusibleBeadsActivity.this).createCustomColorBitmap(R.drawable.pile_mask1, R.drawable.pile_mask2, PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor));
				popupWindow = null;
				PegBoardModel.getInstance(FusibleBeadsActivity.this).isColorPopupShowing = false;
			}
		});

		// Make the selected color...
		updateSelectedColor(selectButton, red, green, blue);

		// display the popup over the peg board
		View pegBoard = findViewById(R.id.pegBoard);
		popupWindow.setWidth(pegBoard.getWidth());
		popupWindow.setHeight(pegBoard.getHeight());
		// The negative offset equal to the board's height lifts the popup from below the board to
		// its top, so the popup covers the board exactly.
		popupWindow.showAsDropDown(pegBoard, 0, pegBoard.getHeight() * -1);

		// Lets onPause, onResume and the size listener know the popup should be reopened.
		PegBoardModel.getInstance(this).isColorPopupShowing = true;

		SlidingDrawer slidingDrawer = (SlidingDrawer) popupView.findViewById(R.id.slidingDrawer);
		// The drawer exists only in some layouts; its arrow image follows the open or closed
		// state.
		if (slidingDrawer != null) {
			final ImageView arrow = (ImageView) popupView.findViewById(R.id.arrow);
			slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				public void onDrawerOpened() {
					arrow.setImageResource(R.drawable.down);
				}
			});
			slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				public void onDrawerClosed() {
					arrow.setImageResource(R.drawable.up);
				}
			});
		}

		// If we are in a large screen layout, but one of the buttons is dominated by its height, then
		// change to the small layout.
		if (!forSmallScreen) {
			final LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.select_color_main_layout);
			ViewTreeObserver vto = layout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so this check runs only once per popup.
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// If the first history button is shorter than a seek bar, the popup is rebuilt
					// with the small layout. That call passes true, so it makes no further check.
					if (popupView.findViewById(historyButtons[0]).getHeight() < seekBarRed.getHeight()) {
						popupWindow.dismiss();
						selectColor(true);
					}
				}
			});
		}
	}

	private void setColorSliders(SeekBar red, SeekBar green, SeekBar blue) {
		// Each bar is set to its 0 to 255 channel value of the model's current color.
		red.setProgress(Color.red(PegBoardModel.getInstance(this).selectedColor));
		green.setProgress(Color.green(PegBoardModel.getInstance(this).selectedColor));
		blue.setProgress(Color.blue(PegBoardModel.getInstance(this).selectedColor));
	}

	private class ColorBarNotifier implements OnSeekBarChangeListener {
		private Button selectButton;
		private SeekBar red;
		private SeekBar green;
		private SeekBar blue;
		private TextView redValue;
		private TextView greenValue;
		private TextView blueValue;

		public ColorBarNotifier(Button selectButton, SeekBar red, SeekBar green, SeekBar blue, TextView redValue, TextView greenValue, TextView blueValue) {
			this.selectButton = selectButton;
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.redValue = redValue;
			this.greenValue = greenValue;
			this.blueValue = blueValue;
		}

		/**
		 * The fromUser guard keeps programmatic setProgress calls from overwriting the model's
		 * color. Alpha is always forced to 255, so mixed colors are opaque.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor = Color.argb(255, red.getProgress(), green.getProgress(), blue.getProgress());
				updateSelectedColor(selectButton, redValue, greenValue, blueValue);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	private class HistoryColorSelector implements OnClickListener {
		private Button selectButton;
		private SeekBar red;
		private SeekBar green;
		private SeekBar blue;
		private TextView redValue;
		private TextView greenValue;
		private TextView blueValue;
		private int color;

		public HistoryColorSelector(Button selectButton, SeekBar red, SeekBar green, SeekBar blue, TextView redValue, TextView greenValue, TextView blueValue, int color) {
			this.selectButton = selectButton;
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.redValue = redValue;
			this.greenValue = greenValue;
			this.blueValue = blueValue;
			this.color = color;
		}

		/**
		 * Sets the model color first; setColorSliders then moves the bars without firing a
		 * write-back, because those changes are not from the user.
		 */
		public void onClick(View view) {
			PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor = color;
			updateSelectedColor(selectButton, redValue, greenValue, blueValue);
			setColorSliders(red, green, blue);
		}
	}

	/**
	 * Also redraws the main custom button, so it previews the color while it is being mixed.
	 */
	private void updateSelectedColor(Button selectButton, TextView redValue, TextView greenValue, TextView blueValue) {
		selectButton.setBackgroundColor(PegBoardModel.getInstance(this).selectedColor);
		((ImageButton) findViewById(R.id.buttonCustom)).setImageBitmap(PegBoardModel.getInstance(this).createCustomColorBitmap(R.drawable.pile_mask1, R.drawable.pile_mask2, PegBoardModel.getInstance(this).selectedColor));

		int amountRed = Color.red(PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor);
		int amountGreen = Color.green(PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor);
		int amountBlue = Color.blue(PegBoardModel.getInstance(FusibleBeadsActivity.this).selectedColor);

		redValue.setText(Integer.toString(amountRed));
		greenValue.setText(Integer.toString(amountGreen));
		blueValue.setText(Integer.toString(amountBlue));

		// Dark colors get white text, light colors black text.
		if ((amountRed + amountGreen + amountBlue) < 382) {
			selectButton.setTextColor(Color.WHITE);
		} else {
			selectButton.setTextColor(Color.BLACK);
		}
	}
}
