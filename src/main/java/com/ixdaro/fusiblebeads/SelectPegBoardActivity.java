/*
 * Lists every template from the shared template manager as a grid of thumbnails. Tapping one hands
 * that template to the shared board model and closes the screen. The adapter and the click
 * listener both index the one list captured in onCreate, so a grid position always means the same
 * template in both.
 */
package com.ixdaro.fusiblebeads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows a thumbnail of every peg board template; picking one makes it the current board.
 */
public class SelectPegBoardActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_peg_board);

		final List<PegBoardTemplate> templates = PegBoardTemplateManager.getInstance(this).getTemplates();
		GridView thumbnailGrid = (GridView) findViewById(R.id.thumbnailGrid);
		thumbnailGrid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return templates.size();
			}

			public Object getItem(int position) {
				return templates.get(position);
			}

			public long getItemId(int position) {
				// The id is just the position, which stays stable while the captured list does not
				// change.
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused only when it is already an ImageView, so scrolling
				// does not build a new view for every cell.
				ImageView thumbnail = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(SelectPegBoardActivity.this);
				thumbnail.setAdjustViewBounds(true);
				thumbnail.setImageBitmap(templates.get(position).getThumbnail(getResources()));
				return thumbnail;
			}
		});

		// FusibleBeadsActivity.onStart finds the discarded board image and loads the new board.
		thumbnailGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The template is set before finish, so the board has already changed by the time
				// the previous activity comes back to the front.
				PegBoardModel.getInstance(SelectPegBoardActivity.this).setPegBoardTemplate(templates.get(position));
				finish();
			}
		});
	}
}
