/*
 * Fills one list row per BrowseItem for the browse dialog, reusing a recycled row when one is
 * given, and wraps folder names in brackets so folders stand apart from files.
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
 * Adapter for displaying items from a list of BrowseItem objects.
 */
class BrowseItemArrayAdapter extends ArrayAdapter<BrowseItem>
{
	private int viewResourceId;
	private LayoutInflater inflator;

	public BrowseItemArrayAdapter(Context context, int textViewResourceId, List<BrowseItem> objects)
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
			// A row is inflated only when convertView is null. Passing false for attachToRoot
			// leaves adding the row to the list itself.
			row = inflator.inflate(viewResourceId, parent, false);
		}

		TextView lblName = (TextView) row.findViewById(R.id.browse_item_row_name);

		BrowseItem bi = getItem(position);
		// For example, a folder named Movies shows as "[ Movies ]", while a file shows its name
		// unchanged.
		if (bi.IsFolder)
			lblName.setText(String.format("[ %s ]", bi.Name));
		else
			lblName.setText(bi.Name);

		return row;
	}
}
