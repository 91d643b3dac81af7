/*
 * Shows the ironed peg board image. When the model has no image yet, it first runs ironPegBoard on
 * a background thread behind a wait layout. The thread and the waiting instance are static, so an
 * activity recreated mid-run joins the same thread instead of starting another. When the thread
 * finishes, it calls back whichever instance last reached onStart. Leaving the screen, by back or
 * by tapping the image, clears the ironed image and the board before finishing.
 */
package com.ixdaro.fusiblebeads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IronedImageActivity extends Activity {
    //Member Variables
    private static Thread ironer = null;
    // The instance on the wait screen; a recreated activity takes it over from the old one.
    private static IronedImageActivity waiting = null;
    /**
     * Records a back press made while ironing runs; onStart resets it, and showMainView acts on it
     * once the thread reports back.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart(){
        super.onStart();
        backPressed = false;
        if(PegBoardModel.getInstance(this).getIronedImage() == null){
            setContentView(R.layout.please_wait);
            waiting = this;
            // Allows one thread at a time; the UI-thread callback sets the field back to null, so
            // a later run can start.
            if(ironer == null){
                ironer = new Thread("Beads ironer"){
                    public void run(){
                        // The finally block makes sure the wait screen is replaced even if ironing
                        // throws.
                        try{
                            PegBoardModel.getInstance(IronedImageActivity.this).ironPegBoard();
                        }finally{
                            runOnUiThread(new Runnable(){
                                public void run(){
                                    ironer = null;
                                    // Calls waiting rather than this instance, so a recreated
                                    // activity receives the result.
                                    waiting.showMainView();
                                }
                            });
                        }
                    }
                };
                ironer.start();
            }
        }else{
            showMainView();
        }
    }

    @Override
    public void onBackPressed(){
        // The running thread is not stopped; the request is only marked and carried out in
        // showMainView when ironing ends.
        if(ironer != null){
            backPressed = true;
        }else{
            PegBoardModel.getInstance(this).setIronedImage(null);
            PegBoardModel.getInstance(this).clearBoard();
            super.onBackPressed();
        }

    }

    private void showMainView(){
        if(backPressed){
            PegBoardModel.getInstance(this).setIronedImage(null);
            PegBoardModel.getInstance(this).clearBoard();
            finish();
        }else{
            setContentView(R.layout.activity_ironed_image);

            ((ImageView)findViewById(R.id.ironedImageView)).setImageBitmap(PegBoardModel.getInstance(this).getIronedImage());

            // A null file is shown as a failed save in the error color; otherwise the title is the
            // file name.
            if(PegBoardModel.getInstance(this).getIronedImageFile() == null){
                ((TextView)findViewById(R.id.imageTitle)).setText(R.string.save_fail);
                ((TextView)findViewById(R.id.imageTitle)).setTextColor(getResources().getColor(R.color.errorTextColor));
            }else{
                ((TextView)findViewById(R.id.imageTitle)).setText(PegBoardModel.getInstance(this).getIronedImageFile().getName());
                ((TextView)findViewById(R.id.imageTitle)).setTextColor(getResources().getColor(R.color.textColor));
            }

            findViewById(R.id.ironedImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PegBoardModel.getInstance(IronedImageActivity.this).setIronedImage(null);
                    PegBoardModel.getInstance(IronedImageActivity.this).clearBoard();
                    finish();
                }
            });
        }
    }
}
