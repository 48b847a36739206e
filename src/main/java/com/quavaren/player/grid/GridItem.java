/*
 * Holds one grid cell's data: title, date, cover file path and download url, and issue id and
 * number. It also holds a state code read by GridAdapter's button switch, the hidden marker's
 * visibility and a thumbnail bitmap.
 */
package com.quavaren.player.grid;

import android.graphics.Bitmap;

public final class GridItem
{
	private String title;
	private String date;
	private boolean placeholder;
	private String filePath;
	private String url;
	private int id;
	private int issueNumber;
	private boolean visible;
	private int state;
	/**
	 * Null until GridAdapter decodes the cover from disk and stores it here.
	 */
	private Bitmap thumbnail;
	
	public final String getTitle()
	{
		return this.title;
	}

	public final void setState(int v)
	{
		this.state = v;
	}
	
	public final void setThumbnail(Bitmap v)
	{
		this.thumbnail = v;
	}
	
	public final String getDate()
	{
		return this.date;
	}

	public final Bitmap getThumbnail()
	{
		return this.thumbnail;
	}
	
	public final String getFilePath()
	{
		return this.filePath;
	}
	
	public final String getUrl() 
	{
		return this.url;
	}
	
	public final int getIssueNumber() 
	{
		return this.issueNumber;
	}
	
	public final int getId() 
	{
		return this.id;
	}

	public final boolean isPlaceholder() 
	{
		return this.placeholder;
	}
	
	public final int getState() 
	{
		return this.state;
	}
	
	public final boolean isVisible() 
	{
		return this.visible;
	}
	
	/**
	 * issueID becomes the id that GridAdapter uses for view ids and reports to GridListener.
	 */
	public GridItem(String title, String date, String filePath, String url, int issueID, int issueNumber, int state, boolean isPlaceholder,
			boolean isVisible)
	{
		this.title = title;
		this.date = date;
		this.placeholder = isPlaceholder;
		this.filePath = filePath;
		this.url = url;
		this.id = issueID;
		this.issueNumber = issueNumber;
		this.state = state;
		this.visible = isVisible;
	}
}
