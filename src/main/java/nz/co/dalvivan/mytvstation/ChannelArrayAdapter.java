/*
 * Binds each ChannelInfo to a row with three labels: the channel name, the full path of its media
 * file and its status text. Rows handed back by the list are reused rather than inflated again.
 */
package nz.co.dalvivan.mytvstation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/*
 * Adapter for displaying items from a list of ChannelInfo objects.
 */
class ChannelArrayAdapter extends ArrayAdapter<ChannelInfo>
{
	private int viewResourceId;
	private LayoutInflater inflator;

	public ChannelArrayAdapter(Context context, int textViewResourceId, List<ChannelInfo> objects)
	{
		super(context, textViewResourceId, objects);
		viewResourceId = textViewResourceId;

		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			// Only a missing convertView costs an inflate. A reused row keeps its old views, and
			// every label is overwritten below for the new position.
			row = inflator.inflate(viewResourceId, parent, false);
		}

		TextView lblChannelName = (TextView) row.findViewById(R.id.channel_row_name);
		TextView lblChannelMediaFile = (TextView) row.findViewById(R.id.channel_row_media_filename);
		TextView lblChannelMediaStatus = (TextView) row.findViewById(R.id.channel_row_media_status);

		ChannelInfo ci = getItem(position);

		lblChannelName.setText(ci.Name);
		// fullpath() is called directly on MediaFilename, so each channel in the list needs a
		// Filename object set.
		lblChannelMediaFile.setText(ci.MediaFilename.fullpath());
		// %1$s formats MediaStatus through String.valueOf, so a null status shows as the text
		// "null" instead of throwing.
		lblChannelMediaStatus.setText(String.format("%1$s", ci.MediaStatus));

		return row;
	}
}
