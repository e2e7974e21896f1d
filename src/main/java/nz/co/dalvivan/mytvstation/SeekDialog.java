/*
 * Dialog with a seek bar for choosing a playback position as a percentage of the channel's media.
 * The bar starts at the channel's MediaSeekPos, and SeekPercent and the label follow every change.
 * The button sets SetSeek and dismisses the dialog, so the owner can read SetSeek and SeekPercent
 * afterwards.
 */
package nz.co.dalvivan.mytvstation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
	/**
	 * Number of bar steps spanning 0 to 100 percent, which gives 0.01 percent per step.
	 */
	private static final int SEEK_BAR_RESOLUTION = 10000;

	private ChannelInfo channelInfo;
	private TextView txtSeekPosition;
	private Button btnSeek;

	public Boolean SetSeek = false;
	public double SeekPercent = 0.0;
	
	public SeekDialog(Context context, ChannelInfo channelInfo)
	{
		super(context);
		this.channelInfo = channelInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.seek_dialog);
		this.setTitle("Seek");

		txtSeekPosition = (TextView) this.findViewById(R.id.txtSeekPosition);
		btnSeek = (Button) this.findViewById(R.id.btnSeek);
		SeekBar sb = (SeekBar) this.findViewById(R.id.sbSeekPercent);

		btnSeek.setOnClickListener(this);
		
		updateProgressLabel(channelInfo.MediaSeekPos);

		sb.setOnSeekBarChangeListener(this);
		sb.setMax(SEEK_BAR_RESOLUTION);
		// Maps a percent to steps, e.g. 42.5 / 100 * 10000 = 4250. The listener is set first, so
		// this call also fires onProgressChanged and sets SeekPercent to the starting position
		// whenever that position is non-zero.
		sb.setProgress(Math.round((float)channelInfo.MediaSeekPos / 100 * SEEK_BAR_RESOLUTION));
		
		super.onCreate(savedInstanceState);
	}
	
	private void updateProgressLabel(double percent) {
		txtSeekPosition.setText(String.format("%.2f%s", percent, "%"));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The inverse mapping: progress 4250 gives 4250 / 10000 * 100 = 42.5 percent, shown as
		// "42.50%".
		double percent = (double)progress / SEEK_BAR_RESOLUTION * 100.0;
		SeekPercent = percent;
		
		updateProgressLabel(percent);
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onClick(View v)
	{
		SetSeek =true;
		this.dismiss();
	}
}
