/*
 * A RelativeLayout overlay that switches between a loading spinner, a failure panel with a retry
 * button and an empty-state message, all inflated from one layout. Callers open it with
 * startProgress and end with stopProgress, failedConnection or showEmpty. Flags record the failure
 * and empty states so that a later stopProgress never hides a message already shown.
 */
package com.valvirex.quranin.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.quranin.R;

public class PreloaderView extends RelativeLayout{
	
	private ProgressBar progressBar;
	private TextView txtProgressLabel;
	private Context context;
	private LinearLayout vPreloader;
	private RelativeLayout vFailedConnection;
	private Button btnRetry;
	/**
	 * isFailed is cleared only by the retry button that failedConnection(String, Runnable) sets
	 * up. isEmpty is only ever set to true, so once showEmpty runs, stopProgress leaves the
	 * overlay up.
	 */
	private boolean isProgress = false;
	private boolean isFailed = false;
	private boolean isEmpty = false;
	
	public PreloaderView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PreloaderView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    init();
	}

	public PreloaderView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.context = context;
	    init();
	}
	
	public void setLabel(String label){
		this.txtProgressLabel.setText(label);
	}
	
	public boolean isProgress(){
		return isProgress;
	}
	
	public void startProgress(){
		this.isProgress = true;
		this.vPreloader.setVisibility(View.VISIBLE);
		this.vFailedConnection.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fades out and hides the overlay only when it is visible and no failure or empty state is
	 * set. For example, after failedConnection this call only clears isProgress.
	 */
	public void stopProgress(){
		this.isProgress = false;
		if (!isEmpty){
			if (!isFailed){
				if (vPreloader.getVisibility() == View.VISIBLE){
					this.vPreloader.startAnimation(AnimationUtils.loadAnimation(context,
	                        R.anim.fade_out_real));
					this.vPreloader.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Unlike the two-argument form, this leaves the label text and any earlier retry listener as
	 * they were.
	 */
	public void failedConnection(){
		this.isFailed = true;
		this.vPreloader.setVisibility(View.VISIBLE);
		this.vFailedConnection.setVisibility(View.VISIBLE);
		this.btnRetry.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}
	
	public void failedConnection(String message, final Runnable action){
		this.isFailed = true;
		this.progressBar.setVisibility(View.GONE);
		this.vPreloader.setVisibility(View.VISIBLE);
		this.vFailedConnection.setVisibility(View.VISIBLE);
		this.txtProgressLabel.setVisibility(View.VISIBLE);
		this.txtProgressLabel.setText(message);
		this.btnRetry.setVisibility(View.VISIBLE);
		this.btnRetry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before the action runs so that the action's own startProgress and
				// stopProgress cycle can hide the overlay again.
				isFailed = false;
				action.run();
			}
		});
	}
	
	public void showEmpty(String message, String textAct, boolean isGoAction, final Runnable action, int drawable){
		this.isEmpty = true;
		this.vPreloader.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
		this.vFailedConnection.setVisibility(View.VISIBLE);
		// The retry button doubles as the action button. It is shown with textAct and wired to
		// action only when isGoAction is true.
		if (isGoAction){
			this.btnRetry.setVisibility(View.VISIBLE);
			this.btnRetry.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					action.run();
				}
			});
			this.btnRetry.setText(textAct);
		}else{
			this.btnRetry.setVisibility(View.GONE);
		}
		
		this.txtProgressLabel.setVisibility(View.VISIBLE);
		this.txtProgressLabel.setText(message);
	}
	
	public void textAlign(int gravity){
		this.setGravity(gravity);
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.preloaderview, this);
        // This one TextView carries both progress labels and failure or empty messages, although
        // its id belongs to the failure panel.
        txtProgressLabel = (TextView) findViewById(R.id.tvFailedConnection);
        
        progressBar = (ProgressBar) findViewById(R.id.progressBarPreloader);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        
        vPreloader = (LinearLayout) findViewById(R.id.preloaderView);
        vFailedConnection = (RelativeLayout) findViewById(R.id.vFailedConnection);
        vFailedConnection.setVisibility(View.GONE);        
	}
	
	/**
	 * Replaces any listener set by failedConnection or showEmpty, but unlike that retry it leaves
	 * isFailed set.
	 */
	public void setRetryRunnable(final Runnable runnable){
		this.btnRetry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runnable.run();
			}
		});
	}
	
	
	
}
