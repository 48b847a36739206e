/*
 * Shows an HTML text file inside a bordered, scalable page box backed by a WebView. The
 * constructor inflates the children, reads the style string through parseStyle and sets up the
 * WebView. applyScale then sizes the box, the WebView margins and the optional close and size
 * buttons for the current page scale. loadContent builds the page on a new thread with
 * HtmlBuildTask, which posts a LoadDataTask through handler, and TextBoxWebClient hides the
 * progress bar when the page finishes. The size buttons step the body font size with a short
 * JavaScript statement.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavaren.player.util.Common;
import com.landrover.officialmagazine.R;

import java.io.File;

public final class TextBoxElement extends ScalableLayout
{
	// Children
	private ImageView minusButton;
	private ImageView plusButton;
	private RelativeLayout.LayoutParams plusParams;
	private RelativeLayout.LayoutParams minusParams;
	WebView webView;
	ProgressBar progressBar;
	private ImageView closeButton;
	private RelativeLayout.LayoutParams webViewParams;
	private RelativeLayout.LayoutParams closeParams;
	TextBoxWebClient webClient;
	
	// Parameters and values
	String filePath;
	private String style;
	/**
	 * Font size the zoom limits are measured from; HtmlBuildTask replaces it with fontSizeOffset
	 * when it gets a non-empty CSS string and the offset is positive.
	 */
	int baseFontSize;
	float zoomFactor;
	/**
	 * The style's font_size times zoomFactor, rounded; 0 when the style has no font_size entry.
	 */
	int fontSizeOffset;
	/**
	 * Size last applied by the size buttons, moved in steps of 3.
	 */
	private int currentFontSize;
	private RectF bounds;
	private RectF innerBounds; // the rectangle that's actually drawn
	private int borderWidth;
	private int borderRadius;
	/**
	 * marginLeft and marginRight come from the style, not from the constructor argument of the
	 * same name, and narrow the viewport width HtmlBuildTask writes into the template.
	 */
	int marginLeft;
	int marginRight;
	private int marginTop;
	private int marginBottom;
	int width;
	public int pageOrder;
	public int left;
	public int top;
	private int height;
	private float scale;
	private int layer;
	private float pageRatio;
	/**
	 * Set only by the style's hidden entry; when true, loadContent leaves the box invisible.
	 */
	private boolean hidden;
	private boolean showOnLoad;
	private RelativeLayout.LayoutParams boxParams;
	private Paint borderPaint;
	/**
	 * One listener for both size buttons; it tells them apart by the ids 1 and 2 set in
	 * parseStyle.
	 */
	private View.OnClickListener zoomListener = new ZoomClickListener(this);

	// Load data
	private WebSettings webSettings;
	/**
	 * A no-argument Handler is bound to the constructing thread's Looper, so the LoadDataTask
	 * posted by HtmlBuildTask runs there rather than on the worker thread.
	 */
	Handler handler;
	
	// Listeners
	public UrlClickListener linkListener;
	
	public
	TextBoxElement(final Context context, final int offsetLeft, final int offsetTop,
	               final int width, final int height, final int pageOrder, final int marginLeft,
	               final int layer, final String style, final boolean hidden, final int fontSize,
	               final float zoomFactor)
	{
		super(context);
		
		// Get layout parameters and values
		left = offsetLeft + marginLeft;
		top = offsetTop;
		this.width = width;
		this.height = height;
		this.pageOrder = pageOrder;
		this.layer = layer;
		this.style = style;
		boxParams = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		scale = 1;
		setTag(R.id.element_type, "TextBox");
		setTag(R.id.descriptor, "PageElement");
		// The hidden argument is kept here, apart from the hidden field, which only the style
		// sets.
		showOnLoad = hidden;
		this.hidden = false;
		baseFontSize = fontSize;
		this.zoomFactor = zoomFactor;
		// Example: fontSize 16 and zoomFactor 1.5 give a starting size of 24.
		currentFontSize = Math.round(fontSize * zoomFactor);
		fontSizeOffset = 0;
		
		// Initialize element
		((LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.textbox_element, this);
		webView = findViewById(R.id.webTextBox);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeJoin(Paint.Join.ROUND);
		borderPaint.setStrokeCap(Paint.Cap.ROUND);
		// Must follow inflation and borderPaint's creation, since style entries look up child
		// views and set the paint; scale is still 1, so border width and radius are stored
		// unscaled.
		parseStyle();
		// Lets onDraw run so the border is painted.
		setWillNotDraw(false);
		bounds = new RectF(this.left * scale, this.top * scale,
			(this.left + this.width) * scale, (this.top + this.height) * scale);
		innerBounds = new RectF(0, 0,
			this.width - 1, this.height - 1);
		
		// Initialize webview
		webView.setBackgroundColor(0xFFFFFF);
		webSettings = webView.getSettings();
		// JavaScript stays off except while zoomIn and zoomOut run their font-size statement.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setPluginState(WebSettings.PluginState.OFF);
		webSettings.setAllowFileAccess(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webSettings.setUseWideViewPort(false);
		else
			webSettings.setUseWideViewPort(true);
		webSettings.setUseWideViewPort(false);
		webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webClient = new TextBoxWebClient(this);
		webView.setWebViewClient(webClient);
		progressBar = findViewById(R.id.progressTextBox);
		handler = new Handler();
		// Stays invisible until loadContent finds the file or setVisible is called.
		setVisibility(View.INVISIBLE);
	}
	
	// Private members
	private void
	setPlusEnabled(final boolean enabled)
	{
		if (!enabled)
			plusButton.setAlpha(0.5f);
		else
			plusButton.setAlpha(1f);
		plusButton.setEnabled(enabled);
	}
	
	private void
	parseStyle()
	{
		if (style != null)
		{
			// Style format: name=value pieces joined by $, such as bg_clr=FFFFFF$bg_alpha=50; a
			// piece that does not split into exactly two parts on = is skipped, and unknown names
			// are ignored.
			final String[] properties = style.split("\\$");
			// Kept across iterations, so bg_clr must come before bg_alpha, and border_clr before
			// border_alpha, in the string.
			String bgClr = null;
			String borderClr = null;
			String[] name_value;
			for (int i = 0; i < properties.length; i++)
				if ((name_value = properties[i].split("=")).length == 2)
					switch (name_value[0])
					{
						// Accepted but has no effect here.
						case "font_clr":
							break;
						case "font_size":
							fontSizeOffset = Math.round(
								Common.parseIntOrDefault(name_value[1], 0) * zoomFactor);
							break;
						// Sets an opaque color from the hex value; a later bg_alpha replaces it
						// with a translucent one.
						case "bg_clr":
							bgClr = name_value[1];
							setBackgroundColor(Color.parseColor("#" + bgClr));
							break;
						case "bg_alpha":
							StringBuilder alpha = new StringBuilder();
							// Percent to a two-digit hex alpha: 50 gives 127.5, cut to 127, which
							// is 7f; 5 gives 12, which is c, padded to 0c.
							alpha.append(Integer.toHexString((int)
									(Integer.parseInt(name_value[1]) * 255f / 100f)));
							if (alpha.length() < 2) alpha.insert(0, "0");
							setBackgroundColor(Color.parseColor("#" + alpha.toString() + bgClr));
							break;
						case "border_clr":
							borderClr = name_value[1];
							break;
						case "border_alpha":
							StringBuilder alpha2 = new StringBuilder();
							alpha2.append(Integer.toHexString((int)
								(Integer.parseInt(name_value[1]) * 255f / 100f)));
							if (alpha2.length() < 2) alpha2.insert(0, "0");
							borderPaint.setColor(Color.parseColor(
								"#" + alpha2.toString() + borderClr));
							break;
						case "border_width":
							borderWidth = Integer.parseInt(name_value[1]);
							borderPaint.setStrokeWidth((int)(borderWidth * scale));
							break;
						case "border_radius":
							borderRadius = (int)(Integer.parseInt(name_value[1]) * scale);
							break;
						case "hidden":
							hidden = name_value[1].equals("true");
							break;
						// The button hides the whole box through CloseClickListener; applyScale
						// positions it.
						case "close_button":
							if (name_value[1].equals("true"))
							{
								closeButton = findViewById(R.id.textBoxClose);
								closeButton.setVisibility(View.VISIBLE);
								closeButton.setOnClickListener(new CloseClickListener(this));
								closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                                LayoutParams.WRAP_CONTENT);
							}
							break;
						case "size_button":
							if (name_value[1].equals("true"))
							{
								plusButton = findViewById(R.id.textBoxPlus);
								plusButton.setVisibility(View.VISIBLE);
								plusButton.setOnClickListener(zoomListener);
								// These ids, not the layout ids, are what ZoomClickListener
								// checks.
								plusButton.setId(1);
								minusButton = findViewById(R.id.textBoxMinus);
								minusButton.setVisibility(View.VISIBLE);
								minusButton.setOnClickListener(zoomListener);
								minusButton.setId(2);
								plusParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								minusParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							}
							break;
						// The four margins inset the WebView inside the border; applyScale adds
						// borderWidth to each.
						case "marginL":
							marginLeft = Integer.parseInt(name_value[1]);
							break;
						case "marginT":
							marginTop = Integer.parseInt(name_value[1]);
							break;
						case "marginR":
							marginRight = Integer.parseInt(name_value[1]);
							break;
						case "marginB":
							marginBottom = Integer.parseInt(name_value[1]);
							break;
					}
		}
	}
	
	private void
	setMinusEnabled(final boolean enabled)
	{
		if (!enabled)
			minusButton.setAlpha(0.5f);
		else
			minusButton.setAlpha(1f);
		minusButton.setEnabled(enabled);
	}
	
	// Public members
	public final void
	zoomIn()
	{
		// Expects size_button to have created the buttons. Example with zoomFactor 1: base 16,
		// starting at 16, steps to 19, 22, 25 and 28; the next try fails 31 <= 28 and disables
		// plus.
		webSettings.setJavaScriptEnabled(true);
		if (plusButton.isEnabled())
			if (currentFontSize + 3 <= baseFontSize + 12)
			{
				progressBar.setVisibility(View.VISIBLE);
				currentFontSize += 3;
				final String js = "javascript:document.body.style.fontSize='" + currentFontSize +
					"px'";
				// evaluateJavascript exists from KitKat; older versions run the statement as a
				// javascript: URL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					webView.evaluateJavascript(js, null);
				else
					webView.loadUrl(js);
				progressBar.setVisibility(View.GONE);
			}
			else setPlusEnabled(false);
		setMinusEnabled(true);
		webSettings.setJavaScriptEnabled(false);
	}
	
	public final void
	setPageRatio(final float screenHeight, final int pageHeight)
	{
		pageRatio = screenHeight / pageHeight;
	}
	
	@Override
	public final void
	applyScale(final float pageWidth, final RelativeLayout.LayoutParams pageParams,
		final int listIndex)
	{
		// Example: pageWidth 768 over listIndex 1024 gives 0.75, so left 200 becomes a 150 margin
		// added to the page's own left margin.
		scale = pageWidth / listIndex;
		boxParams.leftMargin = (int)(left * scale) + pageParams.leftMargin;
		boxParams.topMargin = (int)(top * scale) + pageParams.topMargin;
		boxParams.width = (int)(width * scale);
		boxParams.height = (int)(height * scale);
		bounds.set(boxParams.leftMargin, boxParams.topMargin,
			boxParams.leftMargin + boxParams.width, boxParams.topMargin + boxParams.height);
		// Insets by half the stroke so the centred border stays inside the box: borderWidth 4 at
		// scale 0.75 puts the left edge at 1.5.
		innerBounds.set(borderWidth * scale / 2,
			borderWidth * scale / 2,
			(width - borderWidth / 2f - 1) * scale,
			(height - borderWidth / 2f - 1) * scale);
		borderPaint.setStrokeWidth((int)(borderWidth * scale));
		webViewParams.leftMargin = (int)(marginLeft * scale);
		webViewParams.topMargin = (int)(marginTop * scale);
		webViewParams.rightMargin = (int)(marginRight * scale);
		webViewParams.bottomMargin = (int)(marginBottom * scale);
		// These final margins include the border so the WebView sits inside it: marginL 10 with
		// border 4 at scale 0.75 gives 10.
		webViewParams.leftMargin = (int)((marginLeft + borderWidth) * scale);
		webViewParams.topMargin = (int)((marginTop + borderWidth) * scale);
		webViewParams.rightMargin = (int)((marginRight + borderWidth) * scale);
		webViewParams.bottomMargin = (int)((marginBottom + borderWidth) * scale);
		if (closeButton != null)
		{
			// The close button is a square as wide as the WebView's right margin, placed just
			// inside the right border at the top border.
			closeParams.leftMargin = boxParams.width - webViewParams.rightMargin -
				(int)(borderWidth * scale);
			closeParams.topMargin = (int)(borderWidth * scale);
			closeParams.width = webViewParams.rightMargin;
			closeParams.height = closeParams.width;
			closeButton.setLayoutParams(closeParams);
		}
		if (plusButton != null)
		{
			minusParams.leftMargin = boxParams.width - webViewParams.rightMargin -
				(int)(borderWidth * scale);
			minusParams.width = webViewParams.rightMargin;
			minusParams.height = minusParams.width;
			// Minus's bottom lines up with the WebView's bottom edge; plus is stacked 5 pixels
			// above it.
			minusParams.topMargin = ((int)(height * scale)) - webViewParams.bottomMargin -
				minusParams.height;
			minusButton.setLayoutParams(minusParams);
			plusParams.leftMargin = minusParams.leftMargin;
			plusParams.width = minusParams.width;
			plusParams.height = minusParams.height;
			plusParams.topMargin = minusParams.topMargin - plusParams.height - 5;
			plusButton.setLayoutParams(plusParams);
		}
		setLayoutParams(boxParams);
		webView.setLayoutParams(webViewParams);
	}
	
	public final void
	setPageOrder(final int order)
	{
		pageOrder = order;
	}
	
	public final void
	setLinkListener(final UrlClickListener listener)
	{
		linkListener = listener;
	}
	
	public final void
	setFilePath(final String filePath)
	{
		this.filePath = filePath;
	}
	
	public final void
	loadContent(final String docPath, final String label)
	{
		// Does nothing unless setFilePath has supplied a path to an existing file.
		if (filePath != null && new File(filePath).exists())
		{
			progressBar.setVisibility(View.VISIBLE);
			if (!hidden) setVisibility(View.VISIBLE);
			// The second argument becomes HtmlBuildTask's CSS and the first its HTML template; the
			// build runs off the calling thread.
			final HtmlBuildTask task = new HtmlBuildTask(this, label, docPath);
			(new Thread(task)).start();
		}
	}
	
	public final void
	setVisible(final boolean visible)
	{
		if (visible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
		invalidate();
	}
	
	public final void
	zoomOut()
	{
		webSettings.setJavaScriptEnabled(true);
		// Example with zoomFactor 1: base 16, starting at 16, steps down to 13; the next try fails
		// 10 >= 13 and disables minus, so 13 is the floor.
		if (minusButton.isEnabled())
			if (currentFontSize - 3 >= baseFontSize - 3)
			{
				progressBar.setVisibility(View.VISIBLE);
				currentFontSize -= 3;
				final String js = "javascript:document.body.style.fontSize='" + currentFontSize +
					"px'";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					webView.evaluateJavascript(js, null);
				else
					webView.loadUrl(js);
				progressBar.setVisibility(View.GONE);
			}
			else setMinusEnabled(false);
		setPlusEnabled(true);
		webSettings.setJavaScriptEnabled(false);
	}
	
	@Override
	protected final void
	onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		// Radius is scaled here, since parseStyle stored it at scale 1.
		canvas.drawRoundRect(innerBounds, borderRadius * scale, borderRadius * scale, borderPaint);
	}
}
