/*
 * Hosts the peg board editor view and wires its two callbacks. Confirm saves and finishes.
 * Background selection opens a system image picker, and the chosen image is decoded into a Bitmap
 * and set as the model's editor background. Both confirm and back run beforeExit, which saves a
 * custom template and drops the background.
 */
package com.ixdaro.fusiblebeads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class PegBoardEditorActivity extends Activity {
    /**
     * onActivityResult matches this request code to recognise the picker's result.
     */
    private static final int SELECT_PHOTO = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peg_board_editor);
        findViewById(R.id.pegBoardEditorLayout).setBackgroundColor(Color.DKGRAY);
        ((PegBoardEditorView)findViewById(R.id.pegBoardEditor)).setConfirmListener(new PegBoardEditorView.IConfirmListener(){
            public void confirm(){
                beforeExit();
                finish();
            }
        });
        ((PegBoardEditorView)findViewById(R.id.pegBoardEditor)).setSelectBackgroundListener(new PegBoardEditorView.ISelectBackgroundListener(){
            public void selectBackground(){
                // The template is reset before the picker launches, so the reset happens even if
                // the user cancels.
                PegBoardModel.getInstance(PegBoardEditorActivity.this).resetPegBoardTemplate();
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case SELECT_PHOTO:
                if(resultCode == RESULT_OK){
                    try {
                        Uri selectedImage = imageReturnedIntent.getData();
                        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                        Bitmap image = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // decodeStream returns null for data it cannot decode; throwing here sends
                        // that case to the same toast as a failed stream or a missing Intent.
                        if(image == null) throw new IOException("Not an image: " + selectedImage);
                        PegBoardModel.getInstance(this).setEditorBackground(image);
                        // Redraws the editor so the new background appears.
                        findViewById(R.id.pegBoardEditor).invalidate();
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.background_error, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    public void onBackPressed(){
        beforeExit();
        super.onBackPressed();
    }

    private void beforeExit(){
        save();
        // Runs after save, so the background is dropped on every exit whatever the save did.
        PegBoardModel.getInstance(this).setEditorBackground(null);
    }

    private void save(){
        PegBoardTemplate template = PegBoardModel.getInstance(this).getPegBoardTemplate();
        if(template instanceof CustomPegBoardTemplate){
            // Trims one cell from every side. collapse(-1,-1) drops the last column and row, and
            // collapse(1,1) drops the first, so a 12x10 board is saved as 10x8.
            try{
                ((CustomPegBoardTemplate)template).collapse(-1, -1);
                ((CustomPegBoardTemplate)template).collapse(1,1);
                PegBoardTemplateManager.getInstance(this).saveTemplate((CustomPegBoardTemplate) template);
            }catch(IOException e){
                // Only an IOException shows this toast; any other exception propagates once the
                // finally block has run.
                Toast.makeText(this, R.string.template_save_fail, Toast.LENGTH_SHORT).show();
            }finally{
                // The template is reset whether or not saving succeeded.
                PegBoardModel.getInstance(this).resetPegBoardTemplate();
            }
        }
    }
}
