/*
 * Full-screen activity that streams the URI passed in its intent's "uri" extra through a VideoView
 * built in code, with a banner ad placed ahead of it in the layout's child order. The views are
 * built in onAttachedToWindow rather than in onCreate. Playback starts once the media is prepared
 * and is stopped on pause and on stop. Completion or a playback error shows a toast and finishes
 * the activity.
 */
package nz.co.dalvivan.mytvstation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Player extends Activity
{
	LinearLayout layout;
	VideoView vvMain;
	AdView adView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
        //	follow the device's orientation sensor
  		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
  		setVolumeControlStream (AudioManager.STREAM_MUSIC);
  		
		// Window features must be requested before setContentView, so this call and the fullscreen
		// flag come first.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
	    getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
        setContentView(R.layout.player);
    }

	@Override
    public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		MapUi();
		
		// The view tree exists once the window is attached, so MapUi can find LinearLayout01 here,
		// and the URI is set only after the VideoView has been built.
		String uri = getIntent().getExtras().getString("uri");

		Uri video = Uri.parse(uri);

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getBaseContext(), R.string.media_loading, Toast.LENGTH_LONG).show();				
			}
		});				

		vvMain.setVideoURI(video);
    }	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// vvMain stays null until onAttachedToWindow has built it, so this guard skips the start
		// before then.
		if (vvMain != null)
		{
			vvMain.start();
		}
	}

	@Override
	protected void onPause()
	{
		Stop();
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		Stop();
		super.onStop();
	}
	
	private void Stop()
	{
		if (vvMain != null)
		{
			vvMain.stopPlayback();
		}
	}
	
	private void MapUi()
	{		
		layout = (LinearLayout) findViewById(R.id.LinearLayout01);
		
		vvMain = new VideoView(this);
	    
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		
		vvMain.setLayoutParams(lp);
		
		vvMain.setKeepScreenOn(true);
		
		// Playback begins only once the stream is prepared, not when the URI is set.
		vvMain.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
		    @Override
		    public void onPrepared(MediaPlayer mp)
		    {
		    	vvMain.start();
		    }
		});

		vvMain.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
		    @Override
		    public void onCompletion(MediaPlayer mp)
		    {
		    	Player.this.runOnUiThread(new Runnable()
		    		{
		    			public void run()
		    			{
		    				Toast.makeText(Player.this.getApplicationContext(), "Streaming ended", Toast.LENGTH_SHORT).show();
		    				finish();
		    			}
		    		});		    	
		    }
		});

		vvMain.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
		    public boolean onError(MediaPlayer mp, int what, int extra)
			{
			    final String err_streaming = "Streaming error [" + String.valueOf(what) + "," + String.valueOf(extra) + "], please try again";
			    			    
			    Player.this.runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(Player.this.getApplicationContext(), err_streaming, Toast.LENGTH_LONG).show();
						}
					});
			    
			    finish();
			    // Returning true marks the error as handled, so the completion listener does not
			    // also run.
			    return true;
			}
		});
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		LinearLayout.LayoutParams adLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		adView.setLayoutParams(adLp);
		
		layout.addView(adView);
		layout.addView(vvMain);
		AdRequest ar = new AdRequest();
		ar.setTesting(false);
		adView.loadAd(ar);
	}
	
	  @Override
	  protected void onDestroy()
	  {
		  adView.destroy();
		  super.onDestroy();
	  }
}
