/*
 * Caches one grid cell's child views, so getView skips findViewById on recycled rows.
 */
package com.quavaren.player.grid;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class GridViewHolder 
{
	ImageView imageView;
	TextView titleView;
	TextView dateView;
	Button leftButton;
	Button rightButton;
	ImageView hiddenImageView;
}
