/*
 * Binds a list of GridItem objects to grid cells, reusing inflated views through a GridViewHolder
 * kept in each row's tag. Cover bitmaps are decoded from disk on demand and cached on the item. A
 * missing cover file starts a ThumbnailLoader whose completion refreshes the whole adapter, so
 * getView runs again and finds the file. Clicks, long clicks and taps on the hidden marker carry
 * the item id as the view id and go to the single GridListener set by setListener.
 */
package com.quavaren.player.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavaren.player.download.ResourceCache;
import com.landrover.officialmagazine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GridAdapter extends ArrayAdapter
{
	Context context;
	List items = new ArrayList();
	int layoutResId;
	public GridListener listener;

	/**
	 * Requires the context to be an Activity, as does the inflater lookup in getView.
	 */
	private String getResourceString(int resource)
	{
		return ((Activity)this.context).getString(resource);
	}
	
	/**
	 * Positions at or above the item count are ignored; the new state shows only after the next
	 * getView for that position.
	 */
	public final void updateItemStatus(int position, int status)
	{
		if(position < this.items.size()) ((GridItem)this.items.get(position)).setState(status);
	}
	
	public final void setListener(GridListener v)
	{
		this.listener = v;
	}
	
	/**
	 * Shared by every cell; each listener forwards the clicked view's id to listener, which must
	 * be set before the first click.
	 */
	View.OnClickListener clickListener = new ItemClickListener(this);
	
	View.OnLongClickListener longClickListener = new ItemLongClickListener(this);
	
	View.OnClickListener hiddenClickListener = new HiddenClickListener(this);
		
	/**
	 * items refers to the same list handed to the superclass, so items.get(position) reads the
	 * caller's list.
	 */
	public GridAdapter(Context context, List data)
	{
		super(context, R.layout.gridview_cell, data);
		this.layoutResId = R.layout.gridview_cell;
		this.context = context;
		this.items = data;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		GridViewHolder holder = null;

		if(row == null)
		{
			LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
			row = inflater.inflate(this.layoutResId, parent, false);
			holder = new GridViewHolder();
			holder.imageView = (ImageView)row.findViewById(R.id.item_image);
			holder.titleView = (TextView)row.findViewById(R.id.item_title);
			holder.dateView = (TextView)row.findViewById(R.id.item_date);
			holder.leftButton = (Button)row.findViewById(R.id.buttonLeft);
			holder.rightButton = (Button)row.findViewById(R.id.buttonRight);
			holder.hiddenImageView = (ImageView)row.findViewById(R.id.imageHidden);
			// alternate the background by the grid row the cell falls in
			DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
	        float cellWidth = this.context.getResources().getDimension(R.dimen.gridview_cell_width);
	        // Column count and row parity are computed only when a new view is inflated. For
	        // example, a 1080 px screen with 300 px cells gives 3 columns, so position 4 falls in
	        // row 4/3+1 = 2 and gets the even background. A recycled view keeps the background
	        // chosen when it was first built.
	        int columnCount = (int)(metrics.widthPixels / cellWidth); 
			int column = (int)((position / columnCount) + 1);
	        RelativeLayout layout = (RelativeLayout)row.findViewById(R.id.layout);
	        if(column%2!=1) layout.setBackgroundResource(R.drawable.specific_gridview_even);
	        else layout.setBackgroundResource(R.drawable.specific_gridview_odd);
			row.setTag(holder);
		}
		else
		{
			holder = (GridViewHolder)row.getTag();
		}
		GridItem item = (GridItem)this.items.get(position);
		if(!item.isPlaceholder())
		{
			if(item.getThumbnail() == null)
			{
				// the cover thumbnail is not available
				String coverPath = item.getFilePath();
				File coverFile = new File(coverPath);
				if((coverFile.exists()==false)||(coverFile.length()<=0))
				{
					// the cover thumbnail is not on disk
					holder.imageView.setImageResource(android.R.drawable.ic_popup_sync);
					// A sync icon shows until the download ends; the url, id, issue number and
					// position are passed as strings.
					new ThumbnailLoader(this).execute(new String[]{
							item.getUrl(),
							Integer.toString(item.getId()),
							Integer.toString(item.getIssueNumber()),
							Integer.toString(position)});
				}
				else 
				{
					// the cover thumbnail is present on disk (but not yet decoded)
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Sample size 2 halves each side, a quarter of the pixels, and RGB_565 uses 2
					// bytes per pixel, which keeps covers small in memory.
					options.inSampleSize = 2;
					coverPath = ResourceCache.downloadCover(item.getUrl(), item.getId(), item.getIssueNumber());
					Bitmap bitmap = BitmapFactory.decodeFile(coverPath, options);
					// Caching the bitmap on the item lets later getView calls skip the disk
					// decode.
					item.setThumbnail(bitmap);
			    	holder.imageView.setImageBitmap(item.getThumbnail());
				}
			}
			else 
			{
				// the Bitmap object has already been decoded
		    	holder.imageView.setImageBitmap(item.getThumbnail());
			}
			// the action-button
			switch(item.getState())
			{
				// State 2 shows a buy button, and 1 and 0 show a view button with different
				// backgrounds. Any other state leaves the look the button had in a recycled view.
				case 2:
		    		holder.leftButton.setBackgroundResource(R.drawable.gridview_cell_button_buy);
		    		holder.leftButton.setText(this.getResourceString(R.string.BUY));
		    		break;
				case 1:
		    		holder.leftButton.setBackgroundResource(R.drawable.gridview_cell_button_view_dl);
		    		holder.leftButton.setText(this.getResourceString(R.string.VIEW));
		    		break;
				case 0:
		    		holder.leftButton.setBackgroundResource(R.drawable.gridview_cell_button_view);
		    		holder.leftButton.setText(this.getResourceString(R.string.VIEW));
		    		break;
			}
		}
		else
		{
			holder.imageView.setImageBitmap(null);
		}
		holder.titleView.setText(item.getTitle());
		holder.dateView.setText(item.getDate());
		if(item.isPlaceholder())
		{
			holder.leftButton.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.GONE);
			// Placeholders get id -1, so their views carry no item id.
			holder.leftButton.setId(-1);
			holder.imageView.setId(-1);
			holder.hiddenImageView.setId(-1);
		}
		else
		{
			holder.leftButton.setVisibility(View.VISIBLE);
			holder.leftButton.setId(item.getId());
			holder.imageView.setId(item.getId());
			holder.imageView.setOnClickListener(this.clickListener);
			holder.leftButton.setOnClickListener(this.clickListener);
			holder.imageView.setOnLongClickListener(this.longClickListener);
			holder.rightButton.setId(item.getId());
			holder.hiddenImageView.setId(item.getId());
			holder.hiddenImageView.setOnClickListener(this.hiddenClickListener);
			holder.hiddenImageView.setTag(Integer.valueOf(item.getId()));
			holder.hiddenImageView.setTag("imageHidden");
		}
		if(item.isVisible())	holder.hiddenImageView.setVisibility(View.VISIBLE);
		else					holder.hiddenImageView.setVisibility(View.GONE);
		// The row id follows the same rule: -1 for a placeholder, the item id otherwise.
		row.setId((item.isPlaceholder()) ? -1 : item.getId());
		return row;
	}
}
