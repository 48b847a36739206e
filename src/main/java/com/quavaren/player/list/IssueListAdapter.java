/*
 * Binds an array of LibraryItem to list rows showing title, description, date, a status icon and a
 * thumbnail. The thumbnail comes from a file under ResourceCache.ROOT on external storage. When
 * that file is missing, a ThumbnailLoadTask fetches it once per item, and its completion refreshes
 * the adapter so getView runs again and decodes the file.
 */
package com.quavaren.player.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.library.LibraryItem;
import com.quavaren.player.model.Counter;
import com.landrover.officialmagazine.R;

import java.io.File;

public final class IssueListAdapter extends ArrayAdapter
{
	private LibraryItem[] items;
	
	
	public IssueListAdapter(Context ctx, LibraryItem[] items)
	{
		super(ctx, R.layout.list_item, items);
		this.items = items;
	}

	
	/**
	 * Only the field changes; rows redraw after notifyDataSetChanged is called.
	 */
	public final void setItems(LibraryItem[] v)
	{
		this.items = null;
		this.items = v;
	}
	
	
	/**
	 * Counts the current items array, so the count follows setItems rather than the array given to
	 * the superclass.
	 */
	public final int getCount() 
	{
		return this.items.length;
	}
	

		public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(view == null)
		{
            LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.list_item, parent, false);
		}
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(this.items[position].title);
		TextView description = (TextView)view.findViewById(R.id.description);
		description.setText(this.items[position].description);
		TextView date = (TextView)view.findViewById(R.id.date);
		date.setText(this.items[position].date);
		// Status 3 shows the buy icon, 100 bought, 1 unlock, and every other value the lock icon.
		switch(this.items[position].status)
		{
			case 3:
				ImageView iv = ((ImageView)view.findViewById(R.id.status));
				iv.setImageResource(R.drawable.buy);
				break;
			case 100:
				iv = ((ImageView)view.findViewById(R.id.status));
				iv.setImageResource(R.drawable.bought);
				break;
			case 1:
				iv = ((ImageView)view.findViewById(R.id.status));
				iv.setImageResource(R.drawable.unlock);
				break;
			default:
				iv = ((ImageView)view.findViewById(R.id.status));
				iv.setImageResource(R.drawable.lock);
				break;
		}
		String resourcePath = "";
		// thumbnail location below the app folder on external storage
		resourcePath = this.items[position].id+"/other/0.thumb."+this.items[position].thumbSuffix;		
		// For id 42 and suffix 3, the path "42/other/0.thumb.3" is appended to the storage root
		// and ResourceCache.ROOT.
		File file = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT+resourcePath);
		if((file.exists()==false)||(file.length()<=0))
		{
			// the thumbnail doesn't exist are disk. an async task is needed to download it.
			ImageView cv = ((ImageView)view.findViewById(R.id.thumbnail));
			cv.setImageResource(android.R.drawable.ic_popup_sync);
			// thumbRequested is set so that later getView calls for the same item start no second
			// download while the file is still missing.
			if(!items[position].thumbRequested)
			{
				// The params are the url, the id, the resource index "0" and the suffix; the task
				// parses them back to numbers.
				new ThumbnailLoadTask(this).execute(new String[]{this.items[position].url, 
						Integer.toString(this.items[position].id),
						"0", Integer.toString(this.items[position].thumbSuffix)});
				items[position].thumbRequested = true;
			}
		}
		else
		{
			// load the thumbnail bitmap into the ImageView object
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full size with no density scaling, using RGB_565 at 2 bytes per pixel.
			options.inSampleSize = 1;
			options.inPurgeable = true;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Counter dC = new Counter();
			// The decoded file is the path that downloadOtherResource returns for index 0 and type
			// "thumb", with a new Counter for each call.
			String thumbPath = ResourceCache.downloadOtherResource(
					this.items[position].url, 
					this.items[position].id, 
					0, 
					"thumb", 
					this.items[position].thumbSuffix, 
					false, 
					dC);
			Bitmap bitmap = BitmapFactory.decodeFile(thumbPath, options);
			ImageView cv = ((ImageView)view.findViewById(R.id.thumbnail));
			cv.setImageBitmap(bitmap);
		}
		view.setId(this.items[position].id);
		return view;
	}
}
