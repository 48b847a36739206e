/*
 * Shows an edition as pages in a six-slot view animator, where each slot has a page image and
 * three layers of elements (bottom, middle and top). It parses the edition XML and each gallery
 * XML into the static book, contents and pageNavigator models. It turns touches into paging,
 * panning, pinch zoom and double-tap zoom, and runs link actions, element animations, sound
 * playback and background downloads. Many fields are static and shared with helper tasks and
 * worker threads; the busy, cancelled, finished and chromeLocked flags are polled by loops so that
 * work for a page that was left, or for a closing reader, stops early. A page change sets busy and
 * currentPage, switches the displayed child, starts preload work, then calls fitPageToView,
 * restorePageSize and applyPageMatrix in that order.
 */
package com.quavaren.player.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landrover.officialmagazine.R;
import com.quavaren.player.animation.AnimCommand;
import com.quavaren.player.animation.AnimationParser;
import com.quavaren.player.animation.MediaCache;
import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.CancelFlag;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.element.AnimatedView;
import com.quavaren.player.element.AudioElement;
import com.quavaren.player.element.ElementCallback;
import com.quavaren.player.element.ElementLayer;
import com.quavaren.player.element.ElementView;
import com.quavaren.player.element.FrameState;
import com.quavaren.player.element.GalleryListener;
import com.quavaren.player.element.LinkListener;
import com.quavaren.player.element.PageSelectListener;
import com.quavaren.player.element.PanelActionListener;
import com.quavaren.player.element.PanelElement;
import com.quavaren.player.element.PhotoGalleryElement;
import com.quavaren.player.element.PolyLinkView;
import com.quavaren.player.element.RectLinkView;
import com.quavaren.player.element.ScalableLayout;
import com.quavaren.player.element.SwipeGallery;
import com.quavaren.player.element.ShapeLinkView;
import com.quavaren.player.element.SubPageArrow;
import com.quavaren.player.element.TextBoxElement;
import com.quavaren.player.element.UrlClickListener;
import com.quavaren.player.element.VideoClickListener;
import com.quavaren.player.element.VideoElement;
import com.quavaren.player.element.YouTubeElement;
import com.quavaren.player.model.ActiveOptions;
import com.quavaren.player.model.AudioItem;
import com.quavaren.player.model.Cell;
import com.quavaren.player.model.ChannelState;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.model.ChoiceSet;
import com.quavaren.player.model.Column;
import com.quavaren.player.model.Counter;
import com.quavaren.player.model.GalleryItem;
import com.quavaren.player.model.Image;
import com.quavaren.player.model.ImageItem;
import com.quavaren.player.model.ItemInfo;
import com.quavaren.player.model.Label;
import com.quavaren.player.model.Layout;
import com.quavaren.player.model.LinkOptions;
import com.quavaren.player.model.Overlay;
import com.quavaren.player.model.RollOptions;
import com.quavaren.player.model.SkinConfig;
import com.quavaren.player.model.SkinEntry;
import com.quavaren.player.model.SkinSpec;
import com.quavaren.player.model.TextBoxItem;
import com.quavaren.player.parcels.PhotoGalleryParceable;
import com.quavaren.player.parcels.TextSearchParceable;
import com.quavaren.player.util.Common;
import com.quavaren.player.util.PageBitmapCache;
import com.quavaren.player.views.ViewAnimatorEx;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements OnTouchListener so that each page image view sends its touches to onTouch.
 * enablePageInteraction and initSecondaryPages register those views.
 */
public class Player extends FragmentActivity implements View.OnTouchListener {


	/**
	 * Set by finish. animate, animatePage and sleepUnlessStopped read it so that they stop once
	 * the reader closes; onCreate clears it.
	 */
	public static boolean finished;
	/**
	 * Static so that the static animation and attach helpers can reach it. Its displayed child
	 * index is the slot that holds the current page.
	 */
	static ViewAnimatorEx pageAnimator;
	/**
	 * Static and shared across readers. A failed gallery or edition download turns it off, which
	 * stops later downloads in the same run; onCreate sets it from the network check.
	 */
	public static boolean allowDownload;
	/**
	 * Bottom layer of each of the six slots. onCreate binds slots 0 to 2 and initSecondaryPages
	 * binds 3 to 5; handleTap, attachItem and the gallery actions search it for picture and
	 * gallery elements.
	 */
	static RelativeLayout[] pageLayouts;

	/**
	 * The parsed edition. cells is indexed by page number minus 1, so page 1 is cells[0].
	 * loadEdition replaces it and onCreate resets it to null.
	 */
	public static com.quavaren.player.model.Layout book;
	/**
	 * Created only when the heap is large enough (useMemoryCache). loadPictureAsync reads pictures
	 * through it only when usePrimaryAsset is set.
	 */
	com.quavaren.player.animation.MediaCache assetSource;
	Matrix baseMatrix;
	/**
	 * Base URL for gallery XML files. It comes from gallerydata_path and falls back to baseUrl;
	 * loadGalleryXml also uses it as the default root path of gallery images.
	 */
	String baseUrl2;
	/**
	 * Decode sample size of each page, indexed page minus 1. Element scaling divides the zoom by
	 * it so that elements line up with a page decoded at reduced size.
	 */
	static int[] pageSampleSizes;

	int pageCount;
	/**
	 * Number of pages in the edition. It comes from the intent and is replaced by the AllPages
	 * value of the XML when the two differ.
	 */
	int pageCount2;
    /**
     * Top layer of each slot, where clearSubPageArrows removes the sub-page arrows.
     */
    RelativeLayout[] layersTop;
	/**
	 * Middle layer of each slot. Link views, text boxes, videos, films and sounds are mounted
	 * here.
	 */
	RelativeLayout[] bottomBars;
	/**
	 * Uptime in milliseconds of the last page switch, written by every navigation method.
	 */
	long lastPageChangeTime;
	ImageView bottomView;
	ImageView bottomImage;
	ImageView backView;
	RelativeLayout bottomBar;

	ImageView[] pageViews;
	String themeName = "default";

	/**
	 * First page of the spread now shown, counted from 1. Static so that element scripts and
	 * helpers can read it through getCurrentPage.
	 */
	static int currentPage;
	public PageStateListener pageListener;


	static Handler mainHandler;
	final Runnable hide = new ProgressUpdateTask(this);
	final Runnable downloadProgressTask = new DownloadProgressTask(this);

	/**
	 * Set when a page change starts, when the activity stops, and by prepareEdition. Mounting and
	 * loading loops poll it to drop work for the old page; mountElements clears it before
	 * mounting.
	 */
	public boolean busy;
	/**
	 * Set by finish and cleared by resetPlayback and onCreate. The element getters return 0 while
	 * it is set, and the sleep helpers stop on it.
	 */
	static boolean cancelled;
	private double diagonalInches;
	/**
	 * Picture elements of the mounted spread. bitmaps is in mount order and indexOfPage turns a
	 * picture id into its index there, or -1.
	 */
	static BitmapHolder elements;
	/**
	 * Link views of the spread. Its views, choices and tasks lists are parallel, so the same index
	 * addresses one link in all three; handleTap relies on that.
	 */
	SlotHolder elementList;
	Interpolator inAnimation2;
	/**
	 * Edition id, used in cache folder paths and as the key in the Download and Versions
	 * preferences.
	 */
	static int editionId;
	int lastPageIndex;
	/**
	 * Page a change is heading to. It is set together with currentPage and reset to 0 in finish.
	 */
	int targetPage;
	/**
	 * Largest side in pixels allowed for a picture. onCreate sets it to the GL texture limit, and
	 * loadEdition clamps declared picture sizes to it.
	 */
	int maxImageSize;
	boolean hideTaskbar;
	/**
	 * Per-page navigation table: sub-page parent (id), previous (end), next (start), up (depth),
	 * down (mode), slot order and transition scale. buildPageLayout fills it.
	 */
	com.quavaren.player.model.ChannelTable pageNavigator;
	/**
	 * Screen height in pixels, refreshed by updateScreenSize and on configuration changes.
	 */
	float viewHeight;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	Animation inAnimationDown, inAnimationUp;
	Animation fadeIn, fadeOut;
	TextView pageLabel;
	ProgressBar loadingBar;
	private AudioManager audioManager;

	/**
	 * Only screens whose diagonal is under 6.51 inches are changed. In rotations 0 and 180 the
	 * next and previous buttons are hidden, and in the other two they are shown; larger screens
	 * keep both as they are.
	 */
	private void updateLayoutForRotation() {
		if (diagonalInches < 6.51) {
			switch(getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				bottomImage.setVisibility(View.GONE);
				backView.setVisibility(View.GONE);
				break;
			default:
				bottomImage.setVisibility(View.VISIBLE);
				backView.setVisibility(View.VISIBLE);
				break;
			}
			// The toolbar is laid out again only when it is in use, since a hidden taskbar has
			// nothing to measure.
			if (!hideTaskbar) bottomBar.requestLayout();
		}
	}

	final void playClickSound() {
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, -1.0F);
	}
	/**
	 * Euclidean distance in pixels between the first two pointers, so the event must carry at
	 * least two. For example, (0,0) and (30,40) give 50.
	 */
	private static double distance(MotionEvent event){
		double dx = event.getX(0) - event.getX(1);
		double dy = event.getY(0) - event.getY(1);
		return Math.sqrt(dx * dx + dy * dy);
	}
	/**
	 * Writes into the given point instead of returning a new one, which avoids an allocation on
	 * every pinch move.
	 */
	private static void midpoint(PointF outVar, MotionEvent event){
		outVar.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}
	/**
	 * Decodes one picture on the calling thread and posts the bitmap to the main thread through
	 * BitmapApplier. Returns -1 when a page change is under way or the element is gone, 0 when
	 * decoding throws an Error, and 1 otherwise, even when the decode yields nothing.
	 */
	final int loadPictureAsync(int layoutId, int pageId, int sectionId, String imagePath, BitmapFactory.Options options, int reqWidth, boolean usePrimaryAsset) {
		Bitmap decoded;
		
		int result = 1;
		try {

			Bitmap bitmap = null;
			// A page change sets busy and empties the holder, so a load for the previous spread
			// ends here before it decodes anything.
			if ((this.busy) || (!elements.hasBitmapAt(layoutId))) {
				result = -1;
				return result;
			}
			// The element's index into the page's images array, which gives the declared width and
			// height.
			int sizeIndex = elements.bitmaps[layoutId].getIndex();

			// If the size in options differs by more than one pixel from the declared size, the
			// decode is scaled to the declared size. For 800x600 declared, a decode of 801x600 is
			// kept as it is, but one of 803x600 is scaled.
			if ((sizeDiffers(options.outWidth, book.cells[pageId].images[sizeIndex].width, options.outHeight, book.cells[pageId].images[sizeIndex].height))) {
				if (!usePrimaryAsset) {
					decoded = BitmapFactory.decodeFile(imagePath, options);
				} else {
					decoded = BitmapFactory.decodeStream(this.assetSource.getStream(imagePath), null, options);
				}
				// A failed decode leaves bitmap null, so nothing is posted and the result stays 1.
				if (decoded == null) {
					bitmap = null;
				} else {
					bitmap = Bitmap.createScaledBitmap(decoded, book.cells[pageId].images[sizeIndex].width, book.cells[pageId].images[sizeIndex].height, true);
				}
			} else {
				if (!usePrimaryAsset) {
					bitmap = BitmapFactory.decodeFile(imagePath, options);
				} else {
					bitmap = BitmapFactory.decodeStream(this.assetSource.getStream(imagePath), null, options);
				}
			}

			// The checks are repeated after decoding because the page may have changed meanwhile.
			// Status 2 is what isLoaded treats as loaded, and it is set before the bitmap is
			// applied on the main thread.
			if ((bitmap != null) && (!this.busy)  && (elements.hasBitmapAt(layoutId))) {
				elements.bitmaps[layoutId].status = 2;
				mainHandler.post(new BitmapApplier(this, pageId, layoutId, bitmap));
			}
		} catch (Error error) {
			// An Error, such as running out of memory, triggers a collection and returns 0 so that
			// the caller can try again with other options.
			System.gc();
			Log.e("eDitionPlayer.Player", "loadPictureAsync#" + sectionId + ".error: (" + reqWidth + ")" + freeMemoryLabel());
			result = 0;
		}
		return result;
	}

	// Scales the bitmap down so that neither side exceeds the player's maximum image size.
	static Bitmap scaleToMaxSize(Player player, Bitmap bitmap) {
		// Scales only when a side exceeds the limit, by the larger of the two ratios. With a limit
		// of 2048, a 4096x3000 bitmap gives a ratio of 2.0 and becomes 2048x1500.
		if (player.maxImageSize < bitmap.getHeight() || player.maxImageSize < bitmap.getWidth()) {
			float max = Math.max((float) bitmap.getWidth() / player.maxImageSize, (float) bitmap.getHeight() / player.maxImageSize);
			// The smaller bitmap keeps the source config and is drawn through a scaled canvas with
			// filtering, antialiasing and dither.
			Bitmap scaled = Bitmap.createBitmap((int) (bitmap.getWidth() / max), (int) (bitmap.getHeight() / max),
					bitmap.getConfig());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			Canvas canvas = new Canvas(scaled);
			canvas.scale(1.0F / max, 1.0F / max, 0.0F, 0.0F);
			canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * Gets the gallery XML from its cache file or downloads it, then maps the settings element to
	 * Overlay fields and each image element to a Cell. Returns null when there are no image
	 * elements or when anything fails while parsing; every error is logged and saved through
	 * saveLastError.
	 */
	private Overlay loadGalleryXml(int galleryId, String xmlPath, boolean useCache) throws MalformedURLException,
			ParserConfigurationException {
		// Gallery XML files for the edition live in a PhotoGallery folder below the edition's
		// cache root, which is created on first use.
		String dumpPath = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId + "/PhotoGallery";
		File galleryDir = new File(dumpPath);
		if(!galleryDir.isDirectory())
			galleryDir.mkdirs();
		// The cache file name is the MD5 hex of the gallery id followed by ".dump", so each
		// gallery has one fixed file.
		dumpPath = dumpPath + "/" + Common.md5Hex(galleryId+".dump");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
		boolean parsed = false;
		// With useCache, a readable cached file is used as it is; if it fails to parse, the code
		// goes on to the download.
		if (useCache) {
			File cachedFile = new File(dumpPath);
			if (cachedFile.exists()) {
				try {
					document = builder.parse(cachedFile);
					parsed = true;
				} catch (Exception e) {
					String message = "getAndParseGalleryXML.parse: (id=" + galleryId + " step=16) " + e.getMessage();
					Log.e("eDitionPlayer.Player", message);
					saveLastError(message);
				}
			}
		}
		// Downloads only when downloads are allowed and no cached copy was parsed. A failed
		// download turns allowDownload off for everything after it, and parsing still tries
		// whatever file is on disk.
		if ((allowDownload) && (!parsed)) {
			URL url = new URL(baseUrl2 + xmlPath);
			try {
				InputStream input = url.openStream();
				DataOutputStream output =
						new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dumpPath), 8192));
				byte[] buffer = new byte[1024];
				for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
					output.write(buffer, 0, read);
				}
				input.close();
				output.close();
			} catch (Exception e) {
				String message = "getAndParseGalleryXML.download: (id=" + galleryId + " step=20) " + e.getMessage();
				Log.e("eDitionPlayer.Player", message);
				saveLastError(message);
				allowDownload = false;
			}
		}
		Overlay overlay = new Overlay(book);
		// Progress marker that goes into the error message: 30 before parsing, 35 while reading
		// settings, and from 400000 on while reading images.
		int step = 30;
		try {
			// Parses the file that was just written, or an older one if the download failed. If no
			// file exists, the exception makes the result null.
			if(parsed==false)
				document = builder.parse(new File(dumpPath));
			document.getDocumentElement().normalize();
			step=35;
			NodeList settingsNodes = document.getElementsByTagName("settings");
			String rootPath = null;
			int numberOfItems = settingsNodes.getLength();
			for (int i = 0; i < numberOfItems; i++) {
				settingsNodes.item(i);
				NodeList listSettings = settingsNodes.item(i).getChildNodes();
				for (int j = 0; j < listSettings.getLength(); j++) {
					Node setting = listSettings.item(j);
					// Node type 1 is an element node, so text and whitespace children are skipped.
					if (setting.getNodeType() == 1) {
						if (setting.getNodeName().equals("rootpath")) {
							rootPath = setting.getTextContent();
						} else if (setting.getNodeName().equals("width")) {
							overlay.width = Integer.parseInt(setting.getTextContent());
						} else if (setting.getNodeName().equals("height")) {
							overlay.height = Integer.parseInt(setting.getTextContent());
						} else if (setting.getNodeName().equals("time")) {
							overlay.interval = Float.parseFloat(setting.getTextContent());
						} else if (setting.getNodeName().equals("bgcolor")) {
							if ((setting.getTextContent().equals("none")) || (setting.getTextContent().equals("transparent"))) {
								// "none" and "transparent" both map to -16777216, that is
								// 0xFF000000 as an int.
								overlay.backgroundColor = -16777216;
							} else {
								// Integer.decode accepts decimal as well as "0x", "0X" or "#" hex
								// forms; any other text throws, which discards the overlay.
								overlay.backgroundColor = Integer.decode(setting.getTextContent());
							}
						} else if (setting.getNodeName().equals("showthumbs")) {
							overlay.visible = setting.getTextContent().equals("true");
						} else if (setting.getNodeName().equals("shownavigationbar")) {
							overlay.active = setting.getTextContent().equals("true");
						} else if (setting.getNodeName().equals("showfullscreenbutton")) {
							overlay.rollVisible = setting.getTextContent().equals("true");
						} else if (setting.getNodeName().equals("showdesctext")) {
							overlay.iconVisible = setting.getTextContent().equals("true");
						} else if (setting.getNodeName().equals("albumtitle")) {
							overlay.label = setting.getTextContent();
						} else if (setting.getNodeName().equals("albumdesc")) {
							overlay.url = setting.getTextContent();
						} else if (setting.getNodeName().equals("template")) {
							overlay.tooltip = setting.getTextContent();
						} else if (setting.getNodeName().equals("viewmode")) {
							// Any viewmode value other than "mask" gives 2.
							if (setting.getTextContent().equals("mask")) {
								overlay.left = 1;
							} else {
								overlay.left = 2;
							}
						} else if (setting.getNodeName().equals("thumbdimension")) {
							// small gives 1, medium 2, and any other value 3.
							if (setting.getTextContent().equals("small")) {
								overlay.alpha = 1;
							} else if (setting.getTextContent().equals("medium")) {
								overlay.alpha = 2;
							} else {
								overlay.alpha = 3;
							}
						} else if (setting.getNodeName().equals("transitioneffect")) {
							// Any transitioneffect value sets zIndex to 1, and zIndex 0 is also
							// raised to 1 below, so zIndex is always 1 after parsing.
							overlay.zIndex = 1;
						} else if (setting.getNodeName().equals("swipeenabled")) {
							overlay.swipeEnabled = setting.getTextContent().equals("true");
						}
					}
				}
			}
			// Without a rootpath setting, image paths are made relative to baseUrl2.
			if (rootPath == null) {
				rootPath = baseUrl2;
			}
			if (overlay.zIndex == 0) {
				overlay.zIndex = 1;
			}
			NodeList listImages = document.getElementsByTagName("image");
			// A gallery with no images gives a null overlay, which loadEdition records as a failed
			// gallery.
			if ((listImages == null) || (listImages.getLength() == 0)) {
				overlay = null;
			} else {
				overlay.allocateItems(listImages.getLength());
				step=400000;
				numberOfItems = listImages.getLength();
				for (int i = 0; i < numberOfItems; i++) {
					// The marker encodes the image index. Image i=2 sets 403000, and its child k=4
					// then sets 402005, since the inner value uses i*1000.
					step=400000+(1+i)*1000;
					Node imageNode = listImages.item(i);
					overlay.items[i] = new Cell(book);
					// Each image needs a numeric id attribute; a missing or non-numeric one throws
					// and the whole overlay is dropped.
					overlay.items[i].id = Integer.parseInt(imageNode.getAttributes().getNamedItem("id").getNodeValue());
					NodeList childImages = imageNode.getChildNodes();
					for (int k = 0; k < childImages.getLength(); k++) {
						step=400000+i*1000+k+1;
						Node nodeItem = childImages.item(k);
						if (nodeItem.getNodeType() == 1) {
							if (nodeItem.getNodeName().equals("bigimg")) {
								overlay.items[i].bigImage = (rootPath + nodeItem.getTextContent());
							} else if (nodeItem.getNodeName().equals("img")) {
								overlay.items[i].image = (rootPath + nodeItem.getTextContent());
							} else if (nodeItem.getNodeName().equals("thumb")) {
								overlay.items[i].thumb = (rootPath + nodeItem.getTextContent());
							} else if (nodeItem.getNodeName().equals("title")) {
								overlay.items[i].title = nodeItem.getTextContent();
							} else if (nodeItem.getNodeName().equals("description")) {
								overlay.items[i].description = nodeItem.getTextContent();
							} else if ((nodeItem.getNodeName().equals("link")) && (!nodeItem.getTextContent().equals(""))) {
								overlay.items[i].link = nodeItem.getTextContent();
								overlay.clickable = true;
							} else if ((nodeItem.getNodeName().equals("mediaid")) && (!nodeItem.getTextContent().equals(""))) {
								overlay.items[i].mediaId = Integer.parseInt(nodeItem.getTextContent());
							}
						}
					}
				}

			}
		} catch (Exception e) {
			String message = "getAndParseGalleryXML.process: (id:" + galleryId + " " + step + ") " + e.getMessage();
			Log.e("eDitionPlayer.Player", message);
			saveLastError(message);
			overlay = null;
		}
		return overlay;
	}
	/**
	 * Link style used when a link names none. It is chosen by the link's first action code: codes
	 * 1 and 4 share one colour set, 2 and 3 another, and any other code gets the default colours
	 * with higher alphas. Every style gets stroke width 5 and radius 5.
	 */
	public static SkinConfig createPageTheme(int themeId){
		SkinConfig theme = new SkinConfig();
		switch (themeId) {
			case 1:
				theme.linkStyle.fillColor = 39168;
				theme.linkStyle.strokeAlpha = 25;
				theme.linkStyle.strokeColor = 39168;
				theme.linkStyle.fillAlpha = 76;
				break;
			case 2:
				theme.linkStyle.fillColor = 26316;
				theme.linkStyle.strokeAlpha = 25;
				theme.linkStyle.strokeColor = 26316;
				theme.linkStyle.fillAlpha = 76;
				break;
			case 3:
				theme.linkStyle.fillColor = 26316;
				theme.linkStyle.strokeAlpha = 25;
				theme.linkStyle.strokeColor = 26316;
				theme.linkStyle.fillAlpha = 76;
				break;
			case 4:
				theme.linkStyle.fillColor = 39168;
				theme.linkStyle.strokeAlpha = 25;
				theme.linkStyle.strokeColor = 39168;
				theme.linkStyle.fillAlpha = 76;
				break;
			default:
				theme.linkStyle.fillColor = 16750848;
				theme.linkStyle.strokeAlpha = 76;
				theme.linkStyle.strokeColor = 16750848;
				theme.linkStyle.fillAlpha = 127;
				break;
		}
		theme.linkStyle.strokeWidth = 5;
		theme.radius = 5;
		return theme;
	}
	/**
	 * Joins the pieces as resLink + "requests/" + command + "&vn=" + prefix + "&vpn=" +
	 * deviceName. For example, ("base/", "canvas.asp?p=1", "a", "b") gives
	 * "base/requests/canvas.asp?p=1&vn=a&vpn=b". The command must already contain a "?" for the
	 * result to be a valid query.
	 */
	public static String buildRequestUrl(String resLink, String command, String prefix, String deviceName) {
		String requestsUrl = resLink + "requests/";
		String str = requestsUrl + command+"&vn="+prefix+"&vpn="+deviceName;

		return str;
	}
	/**
	 * Picks the vertical page-change animations. A pivot of -1 means moving down, which looks at
	 * the mode (down) neighbour; any other value means moving up, which looks at the depth (up)
	 * neighbour. If the target page or that neighbour has transition scale 2, both animations fade
	 * instead.
	 */
	private void setPageAnimations(int newPageId, int newPageIndex, float pivotOnTapXorT) {
		int orientation = 0;
		if(pivotOnTapXorT == -1.0F){
			orientation = pageNavigator.getMode(newPageId);
		}else{ orientation = pageNavigator.getDepth(newPageId);
		}
		if((this.pageNavigator.getScale(newPageId) == 2) || (this.pageNavigator.getScale(orientation) == 2)){
			pageAnimator.setInAnimation(this.fadeIn);
			pageAnimator.setOutAnimation(this.fadeOut);
			return;
		}
		if(pivotOnTapXorT == -1.0F){
			pageAnimator.setInAnimation(inAnimationDown);
		}else{ pageAnimator.setInAnimation(inAnimationUp);
		}

		// How far the page top sits from its fitted position, as a fraction of the view height,
		// capped at 1. The out slide lasts 500 × (1 − that fraction) ms, so a page shifted by 0.2
		// slides for 400 ms.
		float currentTop = (getImageBounds(pageViews[newPageIndex]).top - Common.getMatrixValue(baseMatrix, 5)) / viewHeight;
		if (currentTop > 1.0F) {currentTop = 1.0F;}
		// Type 2 is RELATIVE_TO_PARENT. The page moves from its current vertical position to the
		// pivot, which is one parent height up or down.
		TranslateAnimation slideToMid = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, currentTop, 2, pivotOnTapXorT);
		slideToMid.setInterpolator(inAnimation2);
		slideToMid.setDuration((int)(500.0F * (1.0F - currentTop)));
		pageAnimator.setOutAnimation(slideToMid);
		return;
	}
	/**
	 * Section type 1 is the bottom layer, 2 the middle and 3 the top. The visibility values 0 and
	 * 8 are View.VISIBLE and View.GONE, and unknown types are ignored.
	 */
	private void setSectionVisibility(int sectionIndex, int sectionType, boolean visible) {
		int index = 0;if (visible) {index = 0;} else {index = 8;}
		switch (sectionType) {
			case 2:
				this.bottomBars[sectionIndex].setVisibility(index);
				break;
			case 3:
				this.layersTop[sectionIndex].setVisibility(index);
				break;
			case 1:
				pageLayouts[sectionIndex].setVisibility(index);
				break;
			default:
				break;
		}
	}
	/**
	 * Static bridge so that helper classes can reach the private instance method.
	 */
	static void activateLinks(Player player, int pageId, List elementList) {
		player.activateLinks(pageId, elementList);
	}

	/**
	 * Starts GalleryStateUpdater on a thread at priority 1 (the minimum), and only when the spread
	 * has link views.
	 */
	private void activateLinks(int pageId, List elementList) {
		if(!this.elementList.isEmpty()){
			Thread linkThread = new Thread(new GalleryStateUpdater(this, pageId, elementList), "***activateLinks");
			linkThread.setPriority(1);
			linkThread.start();
		}
	}
	/**
	 * Looks the picture up by id; an id that is not mounted is ignored.
	 */
	public static void setImageEnabled(int pageId, boolean enabled) {
		int index = elements.indexOfPage(pageId);if (index != -1){elements.bitmaps[index].setEnabled(enabled);}
	}
	/**
	 * Moves to the spread that contains pageId. A step of exactly +1 or −1 page is handed to the
	 * sliding methods: next or previous for main pages, down or up for sub-pages. Any other jump
	 * fades or slides vertically, clears the other slots and starts PageImageTask and
	 * GoToPageTask. A targetPageId of 182, which link actions pass, keeps the slots' layers
	 * visible.
	 */
	final void goToPage(int pageId, boolean reload, int targetPageId){
		int directionalSign = 1;
        lastPageIndex = -1;
        // Unless reload is set, a jump within the spread already shown does nothing. With spreads
        // of 2, asking for page 5 while page 4 is shown returns at once, because getSpreadStart(5)
        // is 4.
        if((!reload) && (currentPage == this.getSpreadStart(pageId))){return;}
		this.loadingBar.setVisibility(View.VISIBLE);
		int loadedIndex = pageAnimator.getDisplayedChild();
		int currentIndex = Player.currentPage;
		// Before leaving, the current page's noted size is checked and the page is decoded again
		// if it changed.
		loadPageImage(currentIndex,loadedIndex);

		int oldPageId = Player.currentPage;
		int newPageId = this.getSpreadStart(pageId);
        busy = true;
        targetPage = newPageId;
		int stepOffset = newPageId - oldPageId;
        if (stepOffset == 1) {
			// A neighbour with no parent (id -1) is the next main page. One with a parent is a
			// sub-page below the current page.
			if (pageNavigator.getId(targetPage) == -1) {
				goToNextPage(reload);
			} else {
				goToDownPage(reload);
			}
		} else if(stepOffset==-1){
			// Going back from a page with no parent is a plain previous page. Going back from a
			// sub-page moves up to its parent.
			if (pageNavigator.getId(oldPageId) == -1) {
				goToPrevPage(targetPageId,reload);
			} else {
				goToUpPage(reload);
			}
		} else {
			pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), Player.currentPage);
			Player.currentPage = newPageId;
			if (stepOffset < 0) {
				directionalSign = -1;
			}
			int newPageIndex = pageNavigator.getOrder(newPageId);
			// Only the displayed slot keeps its image, so memory is freed before the target is
			// decoded.
			for (int i = 0; i < pageCount; i++) {
				if (i != pageAnimator.getDisplayedChild()) {
					Common.clearImage(this.pageViews[i]);
				}
				if (targetPageId != 182) {
					resetPageFlags(i);
				}
			}
			// Sub-pages arrive with the vertical animations; going backwards uses pivot 1.0 and
			// going forwards −1.0. Main pages use the two alpha animations, chosen by direction.
			if (pageNavigator.getId(newPageId) != -1) {
				setPageAnimations(newPageId, newPageIndex, stepOffset < 0 ? 1.0F : -1.0F);
			} else {
				if (stepOffset > 0){
					pageAnimator.setInAnimation(fadeOutAnim);
				}else{ pageAnimator.setInAnimation(fadeInAnim);
				}
			}
			pageNavigator.getId(newPageId);
			PageImageTask pageChangeProcess = new PageImageTask(this, (byte) 0);
			pageChangeProcess.execute(
					Integer.valueOf(newPageIndex), Integer.valueOf(newPageId),
					Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(newPageId), Integer.valueOf(directionalSign));
			pageAnimator.setDisplayedChild(newPageIndex);
			lastPageChangeTime = SystemClock.uptimeMillis();
			// Loads the target's elements and neighbours on a low-priority thread while the main
			// thread fits the page.
			Thread pageLoadProcess = new Thread(new GoToPageTask(this, newPageIndex, newPageId, directionalSign), "***goToPage");
			pageLoadProcess.setPriority(1);
			pageLoadProcess.start();

			fitPageToView(newPageId);
			restorePageSize(this, newPageId);
			applyPageMatrix(pageAnimator.getDisplayedChild());
			pageLabel.setText(buildPageLabel(newPageId, pageCount2));
		}
	}
	/**
	 * Sleeps in 50 ms steps until millis + 1 ms have passed, or until the reader is cancelled or
	 * finished. For 120 ms that is three steps, or 150 ms.
	 */
	public static void sleepUnlessStopped(long millis) {
		long l = 0L;
		while ((!cancelled) && (!finished) && (l < 1L + millis)) {
			l += 50L;
			SystemClock.sleep(50L);
		}
	}
	/**
	 * Unhooks drawable and background callbacks throughout the view tree and empties each
	 * ViewGroup. A Gallery keeps its children, because an adapter view does not support
	 * removeAllViews.
	 */
	private void releaseViewResources(View view) {
		// The layer arrays are static: a later reader may have left slots 3-5 of this one unbound.
		if (view == null) return;
		if ((view instanceof ImageView))
			if (((ImageView) view).getDrawable() != null) ((ImageView) view).getDrawable().setCallback(null);
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if ((view instanceof ViewGroup)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				releaseViewResources(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof Gallery)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	
	/**
	 * Live matrix of the shown page, changed by fitting, dragging and zooming. pageMatrix is its
	 * snapshot taken at touch down, and baseMatrix is the fitted state.
	 */
	static Matrix pageMatrix3;
	
	/**
	 * Multiplied with the matrix x scale to give the zoom passed to elements; it starts at 0.
	 */
	static float density = 0;
	
	ImageView leftImage;
	ImageView coverImage;
	ImageView firstButton;
	Button backButton;
	
	/**
	 * Screen bounds of the page image taken at touch down. The fling code tests its edges to
	 * decide whether a zoomed page is already at a side.
	 */
	private Rect visibleRect = new Rect();
				
	/**
	 * Sound elements of the spread. bitmaps holds the views and pending holds their ids in the
	 * same order.
	 */
	PageHolder audioItems;
		
	/**
	 * One static media player reused by every reader and created on first use.
	 */
	static AudioPlayer mediaPlayer;
	
	/**
	 * Version id of the edition from the intent, used in cache file paths and compared with the
	 * stored value in Versions.
	 */
	int audioTrack;
	
	PanelActionListener panelActionListener = new PlayerEventListener(this);
		
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPreparedListener(this);
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaCompletionListener(this);
	
	private MediaPlayer.OnErrorListener errorListener = new MediaErrorListener(this);
	
	/**
	 * Builds one AnimatorSet from a command and hands it to the element. With editMode −1 it is a
	 * forward step stored with its label (and key frame 1 also stores the starting parameters);
	 * with editMode 1 it is put in front of the reverse list, and with any other value it is
	 * appended there. toValue is used only by a pure wait in reverse.
	 */
	public static void animate(AnimCommand cmd, int keyFrame, int pageNo, int toValue, int editMode) {
		
		// The page's elements are cleared when the page changes while its scripts still start.
		if (!finished && !cancelled && elements.hasBitmapAt(cmd.viewIndex)) {
			
			AnimatedView element = elements.bitmaps[cmd.viewIndex];
							
			// Converts design units to screen pixels: page scale × density ÷ the page's sample
			// size. A scale of 0.5, density 2 and sample size 2 give 0.5.
			float  scaleFactor = Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X) * density
									/ (float)pageSampleSizes[pageNo - 1];
					
			AnimatorSet animObjsSet = new AnimatorSet();
			animObjsSet.setStartDelay(cmd.delay);
			
			List<Animator> partialAnimObjsList = new ArrayList<Animator>();
						
			BaseInterpolator interpolator;
			
			// Easing 1 to 4 pick linear, decelerate, accelerate and accelerate-decelerate; any
			// other value overshoots.
			switch(cmd.easing) {
			
				case 1 : interpolator = new LinearInterpolator(); break;
				case 2 : interpolator = new DecelerateInterpolator(); break;
				case 3 : interpolator = new AccelerateInterpolator(); break;
				case 4 : interpolator = new AccelerateDecelerateInterpolator(); break;
				default : interpolator = new OvershootInterpolator();   
			}
			
			// The flags are checked between steps so that a reader that is closing stops before
			// touching views.
			if (finished || cancelled) {
				return;
			}
			
			// Brings the element to the front of the layer, or adds it there. The page number goes
			// in as showPage's book argument.
			if (cmd.moveOnTop) {
				showPage(pageNo, cmd.itemId, "top");
			}
			if (null != cmd.gotoPage) {				
				elements.bitmaps[cmd.viewIndex].setPageId(cmd.gotoPage);
			}
				
			if (finished || cancelled) {
				return;
			}
									
			// Both axes are animated when either one moves. Each value is the design position
			// minus its relative offset minus the element's initial position, times scaleFactor:
			// xFrom 300, offset 0, initial 200 and scale 0.5 give 50.
			if (cmd.xFrom != cmd.xTo || cmd.yFrom != cmd.yTo) {
					
				float sx = (float)(cmd.xFrom - cmd.xFromRelative - elements.bitmaps[cmd.viewIndex].getInitialX()) * scaleFactor;
				float ex = (float)(cmd.xTo - cmd.xToRelative - elements.bitmaps[cmd.viewIndex].getInitialX()) * scaleFactor;
	
				float sy = (float)(cmd.yFrom - cmd.yFromRelative - elements.bitmaps[cmd.viewIndex].getInitialY()) * scaleFactor;
				float ey = (float)(cmd.yTo - cmd.yToRelative - elements.bitmaps[cmd.viewIndex].getInitialY()) * scaleFactor;
					
				AnimatorSet posAnimObjsSet = new AnimatorSet();
				posAnimObjsSet.setDuration(cmd.duration);
								
				Animator posxProp = ObjectAnimator.ofFloat(element, "translationX", sx, ex);
				posxProp.setDuration(cmd.duration);
				posxProp.setInterpolator(interpolator);
																	
				Animator posyProp = ObjectAnimator.ofFloat(element, "translationY", sy, ey);
				posyProp.setDuration(cmd.duration);
				posyProp.setInterpolator(interpolator);
																		
				posAnimObjsSet.playTogether(posxProp, posyProp);
				posAnimObjsSet.setInterpolator(interpolator);
					
				partialAnimObjsList.add(posAnimObjsSet);
			}
						
			//
			// Animate the scale of the object 
			//			
			if (cmd.zoomFrom != cmd.zoomTo) {
										
				AnimatorSet scaleAnimObjsSet = new AnimatorSet();				 				
				scaleAnimObjsSet.setDuration(cmd.duration);
					
				Animator scaleXProp = ObjectAnimator.ofFloat(element, "scaleX",
						cmd.zoomFrom/100f, cmd.zoomTo/100f);
					
				scaleXProp.setDuration(cmd.duration);
				scaleXProp.setInterpolator(interpolator);
					
				Animator scaleYProp = ObjectAnimator.ofFloat(element, "scaleY",						
						cmd.zoomFrom/100f, cmd.zoomTo/100f);
								
				scaleYProp.setDuration(cmd.duration);
				scaleYProp.setInterpolator(interpolator);
					
				scaleAnimObjsSet.playTogether(scaleXProp, scaleYProp);
				scaleAnimObjsSet.setInterpolator(interpolator);
									
				partialAnimObjsList.add(scaleAnimObjsSet);
			}
						
			//
			// Animate the opacity
			//
			if (cmd.alphaFrom != cmd.alphaTo) {
								
				AnimatorSet opacityAnimObjsSet = new AnimatorSet();				 				
				opacityAnimObjsSet.setDuration(cmd.duration);
					
				Animator opacityProp;
					
				// Integer.MAX_VALUE means no start opacity was given, so the animator starts from
				// the view's current alpha.
				if (Integer.MAX_VALUE == cmd.alphaFrom) {

					opacityProp = ObjectAnimator.ofFloat(element, "alpha",
							cmd.alphaTo/100f);
				} else {				
					opacityProp = ObjectAnimator.ofFloat(element, "alpha", 
							cmd.alphaFrom/100f, cmd.alphaTo/100f);
				}
					
				opacityProp.setDuration(cmd.duration);
				opacityProp.setInterpolator(interpolator);
								
				opacityAnimObjsSet.play(opacityProp);
				opacityAnimObjsSet.setInterpolator(interpolator);

				partialAnimObjsList.add(opacityAnimObjsSet);
			}
			
			//
			// Animate the rotation of the object
			//
			if (cmd.rotateFrom != cmd.rotateTo) {
										
				AnimatorSet rotAnimObjsSet = new AnimatorSet();				 				
				rotAnimObjsSet.setDuration(cmd.duration);
					
				Animator rotProp;
										
				// Rotation values are degrees, passed on unchanged.
				rotProp = ObjectAnimator.ofFloat(element, "rotation", 
						cmd.rotateFrom, cmd.rotateTo);
					
				rotProp.setDuration(cmd.duration);
				rotProp.setInterpolator(interpolator);
					
				rotAnimObjsSet.play(rotProp);
				rotAnimObjsSet.setInterpolator(interpolator);
								
				partialAnimObjsList.add(rotAnimObjsSet);
			}
						
			// A go-to target with count −1 sets the element's target index, which makes
			// animatePage start its loop. Any other count stores the count, target and hide flag.
			if (cmd.gotoTarget > 0) {
								
				if (cmd.gotoCount == -1) {					
					elements.bitmaps[cmd.viewIndex].setTargetIndex(cmd.gotoTarget);
				} else {
					elements.bitmaps[cmd.viewIndex].setLastPosition(cmd.gotoCount, cmd.gotoTarget, cmd.gotoHide);
				}
			}

			// The image view moves by the mask offsets while the mask view moves by the negated
			// offsets, both scaled by scaleFactor.
			if (cmd.hasMask) {
					
				AnimatorSet pushAnimObjsSet = new AnimatorSet();				 				
				pushAnimObjsSet.setDuration(cmd.duration);
				
				Animator pushProp1 = ObjectAnimator.ofFloat(elements.bitmaps[cmd.viewIndex].getImageView(), "X",
						cmd.xMaskFrom*scaleFactor,
						cmd.xMaskTo*scaleFactor);
				
				pushProp1.setDuration(cmd.duration);
				pushProp1.setInterpolator(interpolator);
							
				Animator pushProp2 = ObjectAnimator.ofFloat(elements.bitmaps[cmd.viewIndex].getImageView(), "Y",
						cmd.yMaskFrom*scaleFactor,
						cmd.yMaskTo*scaleFactor);
				
				pushProp2.setDuration(cmd.duration);
				pushProp2.setInterpolator(interpolator);

				Animator pullPropa = ObjectAnimator.ofFloat(elements.bitmaps[cmd.viewIndex].getMaskView(), "X",
						-(cmd.xMaskFrom*scaleFactor),
						-(cmd.xMaskTo*scaleFactor));

				pullPropa.setDuration(cmd.duration);
				pullPropa.setInterpolator(interpolator);
				
				Animator pullPropb = ObjectAnimator.ofFloat(elements.bitmaps[cmd.viewIndex].getMaskView(), "Y",
						-(cmd.yMaskFrom*scaleFactor),
						-(cmd.yMaskTo*scaleFactor));
								
				pullPropb.setDuration(cmd.duration);
				pullPropb.setInterpolator(interpolator);
																											
				pushAnimObjsSet.playTogether(pushProp1, pushProp2, pullPropa, pullPropb);
						
				partialAnimObjsList.add(pushAnimObjsSet);
			}
				
			//
			// A waiting command with nothing to animate still takes its duration,
			// otherwise the wait is added to the start delay
			//
			if (partialAnimObjsList.isEmpty() && cmd.pause && cmd.duration > 0) {
										
				float fromRotation;
													
				// Forward steps start the wait from the rotation stored for this key frame;
				// reverse steps use the toValue they were given.
				if (editMode == -1) {					
					fromRotation = elements.bitmaps[cmd.viewIndex].getStartFrame(keyFrame).rotation;
				} else {
					fromRotation = toValue;
				}
							
				// Rotating from a value to the same value changes nothing on screen, but it keeps
				// the set running for the wait's duration.
				Animator rotProp = ObjectAnimator.ofFloat(element, "rotation",
						fromRotation, fromRotation);
				rotProp.setDuration(cmd.duration);
																	
				partialAnimObjsList.add(rotProp);
							
			} else if (cmd.pause) {			
				animObjsSet.setStartDelay(animObjsSet.getStartDelay() + cmd.duration);
			}

			if (finished || cancelled) {
				return;
			}
			
			// Forward steps are stored by step number; reverse steps go to the element's reverse
			// list.
			if (editMode == -1) {
																				
				// Stores the command's follow-up commands as text against the key frame, or null
				// when there are none.
				elements.bitmaps[cmd.viewIndex].putLabel(keyFrame, cmd.runCommands != null ? cmd.runCommands.toString() : null);
				
				if (!partialAnimObjsList.isEmpty()) {
					animObjsSet.playTogether(partialAnimObjsList);
					animObjsSet.setDuration(cmd.duration);
					elements.bitmaps[cmd.viewIndex].enableAnimation();

				} else {
					// A set with nothing to animate still gets a zero rotation, so it has a child
					// to play and its start delay still takes effect.
					final Animator rotProp = ObjectAnimator.ofFloat(element, "rotation", 0, 0);
					animObjsSet.play(rotProp);
				}
																				
				elements.bitmaps[cmd.viewIndex].addAnimator(animObjsSet, cmd.step);
				
				if (finished || cancelled) {
					return;
				}
										
				// Only the first key frame gives the element its starting position, zoom, alpha,
				// rotation, pivot, delay and scale.
				if (elements.bitmaps[cmd.viewIndex] != null && keyFrame == 1) {
				
					elements.bitmaps[cmd.viewIndex].setAnimationParams(cmd.xFrom, cmd.xTo, 
							cmd.yFrom, cmd.yTo, 
							cmd.zoomFrom,  
							cmd.alphaFrom, 
							cmd.rotateFrom, 
							cmd.xCenter, cmd.yCenter, 
							cmd.delay, scaleFactor);
				}

			} else {
																
				if (!partialAnimObjsList.isEmpty()) {
					animObjsSet.playTogether(partialAnimObjsList);
					animObjsSet.setDuration(cmd.duration);

				} else {
					final Animator rotProp = ObjectAnimator.ofFloat(element, "rotation", 0, 0);
					animObjsSet.play(rotProp);
				}
				
				if (editMode == 1) {
					elements.bitmaps[cmd.viewIndex].prependReverseAnimator(animObjsSet);
				} else {
					elements.bitmaps[cmd.viewIndex].appendReverseAnimator(animObjsSet);
				}						
			}
		}
	}

	//
	// Stores the size and speed of the edition's download
	//
	static void saveDownloadStats(Player player, float sizeMb, float speedMbps) {
		
		// Kept in the Download preferences under the edition id, for example "12.50 MB @ 3.20
		// Mbps". String.format uses the default locale, so the decimal separator can be a comma.
		SharedPreferences prefs = player.getSharedPreferences("Download", 0);
		
		String key = Integer.toString(editionId);
		
		prefs.edit()
			.putString(key, String.format("%.2f", Float.valueOf(sizeMb)) + " MB @ "
					+ String.format("%.2f", Float.valueOf(speedMbps)) + " Mbps")
			.commit();
	}

	static void openPhotoGallery(Player player, int elementIndex, int bookId) {
		
		// Stops the sound and the element animations before the full-screen gallery opens.
		player.prepareToLeave();
		
		PhotoGalleryParceable parceable = new PhotoGalleryParceable();
		
		// bookId counts from 1, so it is turned into a cells index.
		final int bookIndex = bookId - 1;
		
		int count = book.cells[bookIndex].galleries[elementIndex].overlay.items.length;
		
		String[] paths = new String[count];
		String[] captions = new String[count];
		String[] titles = new String[count];
		int[] ids = new int[count];
		
		for (int i = 0; i < count; i++) {
			paths[i] = book.cells[bookIndex].galleries[elementIndex].overlay.items[i].image;
			// The parcel's captions carry the items' thumb paths and its titles their bigImage
			// paths.
			captions[i] = book.cells[bookIndex].galleries[elementIndex].overlay.items[i].thumb;
			titles[i] = book.cells[bookIndex].galleries[elementIndex].overlay.items[i].bigImage;
			ids[i] = book.cells[bookIndex].galleries[elementIndex].overlay.items[i].id;
		}
		
		// The gallery's element id comes back as the result code, for LinkParser.
		parceable.setPhotos(ids, paths, captions, titles, book.cells[bookIndex].galleries[elementIndex].id,
				book.cells[bookIndex].galleries[elementIndex].id);
		
		Intent intent = new Intent(player, PhotoGalleryFull.class);
		intent.putExtra("com.quavaren.player.PhotoGalleryElement", parceable);
		
		// Request code 1 brings the result back to onActivityResult, which starts LinkParser for
		// the selected images.
		player.startActivityForResult(intent, 1);
		player.overridePendingTransition(com.landrover.officialmagazine.R.anim.slide_in_bottom,
				com.landrover.officialmagazine.R.anim.slide_out_top);
	}
		
	/**
	 * Prepares every command for the element addressed by the first one. Each command is copied,
	 * its unset values are filled from the element's end frame, its start and end frames are
	 * recorded, and the non-chained ones are animated. When the element ends up with a loop
	 * target, the commands after that frame are passed to LayoutUpdater on a low-priority thread.
	 */
	public static void animatePage(final List animCmds, int pageNo, final String animName) {
		
		int numCmds = animCmds.size();

		final int cmdId = ((AnimCommand)animCmds.get(0)).viewIndex;
		
		if (!finished && elements.hasBitmapAt(cmdId)) {
						
			int animSlideIdx = -1;
			
			// Finds the first command that jumps to a target with count −1; that target is the
			// frame the loop returns to.
			for (int i = 0; i < numCmds; i++) {
				
				if (((AnimCommand)animCmds.get(i)).gotoTarget > 0 && 
					((AnimCommand)animCmds.get(i)).gotoCount == -1) {
					
					animSlideIdx = ((AnimCommand)animCmds.get(i)).gotoTarget;
					break;
				}
			}
						
			// Clears the element's earlier frames and animators so that running the script again
			// does not stack on them.
			elements.bitmaps[cmdId].reset(true);
			elements.bitmaps[cmdId].setTransitionKey(animName);
								
			AnimCommand cmd = null;
			
			for (int i = 0; i < numCmds; i++) {

				// Works on a copy, so filling in defaults never changes the parsed command list
				// that later runs share.
				cmd = ((AnimCommand)animCmds.get(i)).copy();

				//
				// Fill in the command's defaults from the element's
				// end state for this frame
				//
				FrameState key = elements.bitmaps[cmdId].getEndFrame(i);
				
				// Unset from-values take the command's set value or the end frame's value. Unset
				// to-values then take the frame's values, so a step without targets stays where it
				// is.
				setDefaultStartPage(cmd, key.x);
				setDefaultEndPage(cmd, key.y);
				setDefaultLeft(cmd, key.alpha);
				setDefaultTop(cmd, key.scale);
				setDefaultRight(cmd, key.rotation);
				
				applyDefaultBounds(cmd, key.maskX, key.maskY);				
			
				setDefaultBottom(cmd, key.x);
				setDefaultFallback(cmd, key.y);
				setDefaultP(cmd, key.alpha);
				setDefaultM(cmd, key.scale);
				applyDefaultRow(cmd, key.rotation);
				
				applyDefaultPosition(cmd, key.maskX, key.maskY);
				
				resetPageBounds(cmd);
				
				if (finished || cancelled) {
					return;
				}
								
				// Add the animation object
				if (i != cmd.step - 1) {
										
					// For commands other than the one at index step − 1, the pivot is kept only if
					// a move comes with a zoom or rotation change of more than 10, or if there is
					// no move but the zoom or rotation changes or the start differs from the
					// frame. Otherwise the pivot is reset to 0.
					boolean is3Dup = (cmd.xFrom != cmd.xTo || cmd.yFrom != cmd.yTo)
										? (Math.abs(cmd.zoomFrom - cmd.zoomTo) > 10
												|| Math.abs(cmd.rotateFrom - cmd.rotateTo) > 10)
										? true : false
										: ((cmd.zoomFrom != cmd.zoomTo || cmd.rotateFrom != cmd.rotateTo
												|| cmd.xFrom != key.x || cmd.yFrom != key.y)
												 ? true : false);
											
					cmd.xCenter = is3Dup ? cmd.xCenter : 0;
					cmd.yCenter = is3Dup ? cmd.yCenter : 0;
				}
				
				// Relative offsets count only on an axis that actually moves, so a still axis is
				// recorded at its absolute position.
				cmd.xFromRelative = cmd.xFrom != cmd.xTo ? cmd.xFromRelative : 0;
				cmd.xToRelative = cmd.xFrom != cmd.xTo ? cmd.xToRelative : 0;
				
				cmd.yFromRelative = cmd.yFrom != cmd.yTo ? cmd.yFromRelative : 0;
				cmd.yToRelative = cmd.yFrom != cmd.yTo ? cmd.yToRelative : 0;


				//
				// Record the start and end state of this frame on the element
				//
				elements.bitmaps[cmdId].addStartFrame(cmd.xFrom - cmd.xFromRelative, cmd.yFrom - cmd.yFromRelative,
						cmd.alphaFrom, cmd.zoomFrom, cmd.rotateFrom,
						cmd.xMaskFrom, cmd.yMaskFrom, cmd.visibleSet != 0, cmd.xCenter, cmd.yCenter);
				
				elements.bitmaps[cmdId].addEndFrame(cmd.xTo - cmd.xToRelative, cmd.yTo - cmd.yToRelative,
						cmd.alphaTo, cmd.zoomTo, cmd.rotateTo,
						cmd.xMaskTo, cmd.yMaskTo, cmd.visibleSet != 0, cmd.xCenter, cmd.yCenter);

				// Chained commands are not animated now; only their frame number is noted, for the
				// element to start later.
				if (!cmd.chained) {
					animate(cmd, i+1, pageNo, 0, -1);

				} else {
					elements.bitmaps[cmdId].addAnimatorId(i+1);
				}
			}
			
			// For the listed element ids, every start and end frame is written to the log.
			if (elements.bitmaps[cmdId].getId() == 89012 || 
				elements.bitmaps[cmdId].getId() == 87387 ||
				elements.bitmaps[cmdId].getId() == 87387) {
				
				final int eleId = elements.bitmaps[cmdId].getId();
				for (int i = 0; i < numCmds+1; i++) {
					
					FrameState es = elements.bitmaps[cmdId].getStartFrame(i);
					
					Log.d("ANIM", eleId+"."+cmdId+" START#"+i+" "+
							eleId+" x="+es.x+" y="+es.y+
							" a="+es.alpha+" z="+es.scale+
							" r="+es.rotation+
							" mx="+es.maskX+" my="+es.maskY+
							" px="+es.pivotX+" py="+es.pivotY);

					es = elements.bitmaps[cmdId].getEndFrame(i);
					
					Log.i("ANIM", eleId+"."+cmdId+" **END#"+i+" "+
							eleId+" x="+es.x+" y="+es.y+
							" a="+es.alpha+" z="+es.scale+
							" r="+es.rotation+
							" mx="+es.maskX+" my="+es.maskY+
							" px="+es.pivotX+" py="+es.pivotY);
				}

				Log.d("ANIM", eleId + " ******************************");

			}
						
			// With a target index set, indexOfTag finds the frame to loop to, or returns
			// Integer.MAX_VALUE when none matches. The loop is given the commands after that
			// frame, the start of that frame, and the last command as its end.
			if (elements.bitmaps[cmdId].getTargetIndex() != -1) {
					
				int frameNo = elements.bitmaps[cmdId].indexOfTag(animSlideIdx);
				
				if (frameNo != Integer.MAX_VALUE) {
										
					List newAnimCmds = new ArrayList();
					
					for (int i = frameNo + 1; i < numCmds; i++) {
						newAnimCmds.add(animCmds.get(i));
					}

					AnimCommand endFrame = cmd.copy();

					AnimCommand startFrame = ((AnimCommand)animCmds.get(frameNo)).copy();
					
					Thread newThread = new Thread(new LayoutUpdater(startFrame, endFrame, cmdId, frameNo, pageNo, newAnimCmds),
													"***createLoopAnim#" + cmd.viewIndex);
					newThread.setPriority(Thread.MIN_PRIORITY);
					newThread.start();
				}		
			}
		}
	}	
			
	/**
	 * bookId is a page counted from 1. pageIndex comes in as a picture id and is turned into the
	 * picture's index on that page; an unknown id gives false.
	 */
	public static boolean isPageViewed(int bookId, int pageIndex) {
		
		bookId--;
		boolean isPageVisible = false;
		
		pageIndex = book.cells[bookId].indexOfId(pageIndex);
		
		if (pageIndex != -1) {
			isPageVisible = book.cells[bookId].images[pageIndex].viewed;		
		}
			
		return isPageVisible; 
	}

	private static Handler uiHandler;
	
	/**
	 * Marks the picture as viewed and, when it is mounted, attaches it to the bottom layer of the
	 * displayed slot. From a worker thread the attach is posted to the main thread. Returns true
	 * only when the picture is mounted.
	 */
	public static boolean showPage(final int bookId, final int pageNo, final String animName) {
				
		final int bookIndex = bookId-1;
		
		boolean isPageVisible = false;
		
		int pageIndex = book.cells[bookIndex].indexOfId(pageNo);
		
		if (pageIndex != -1) {
							
			book.cells[bookIndex].images[pageIndex].viewed = true;
			
			final int animPage = elements.indexOfPage(pageNo);
			
			if (animPage != -1) {
				
				isPageVisible = true;
				
				final int curView = pageAnimator.getDisplayedChild();
				
				if (!isUiThread()) {
					uiHandler.post(new ItemTextUpdater(animPage, curView, animName));
				} else {
					attachItem(animPage, curView, animName);
				}
			}
		}
				
		return isPageVisible;
	} 
		
	/**
	 * Plays a sound from the cache or from mp3Path. Any sound that is playing is stopped first; if
	 * it carries the same frame value as the request, the call just stops it and returns, which
	 * makes a second tap a toggle. With isDownloaded false nothing new is prepared, yet the result
	 * is still true.
	 */
	final boolean playMp3(int pageNo, int id, String mp3Path, boolean isDownloaded,
			boolean isLooped) {
		
		boolean isPlaying = true;
		
		if (mediaPlayer == null) {
			mediaPlayer = new AudioPlayer(this);
		}
		// The player is shared by every reader of the app; the listeners are this reader's.
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);

		if (mediaPlayer.isPlaying()) {
			
			mediaPlayer.stop();
			
			int currentId = mediaPlayer.getTrack();
						
			if (currentId != -1) {
				audioItems.bitmaps[currentId].setPlaying(false);				
			}
			
			// The frame holds the value the sound was started with, so repeating the request acts
			// as stop.
			if (mediaPlayer.getFrame() == pageNo) {
				return true;
			}
		}
		
		if (isDownloaded) {
		
			String mp3PageLargePath = ResourceCache.getLargeFilePath(editionId,
					pageNo, "audio", audioTrack);
			
			// A larger copy in the cache, if there is one, is preferred over the given path.
			mp3Path = (new File(mp3PageLargePath)).exists() ? mp3PageLargePath : mp3Path;
			
			Log.d("eDitionPlayer.Player", "playMP3.path: " + mp3Path);
			
			try {		
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mp3Path);
				mediaPlayer.setLooping(isLooped);
				
				mediaPlayer.setFrame(pageNo);
				mediaPlayer.setTrack(id);
				
				// The element shows as playing before asynchronous preparation finishes.
				audioItems.bitmaps[id].setPlaying(true);
				
				mediaPlayer.prepareAsync();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				isPlaying = false;

			} catch (IllegalStateException e) {
				e.printStackTrace();
				isPlaying = false;

			} catch (IOException e) {
				e.printStackTrace();
				isPlaying = false;
			} 	
		}
		
		return isPlaying;
	}
	private static float scaleExtra;
	private static float flingVelocity;
	private static float touchSlop;
	private static float doubleTapSlop;
	static int pageWidth;
	static int pageHeight;
	static RelativeLayout.LayoutParams layoutParams;
	/**
	 * Pages per spread, [0] for portrait and [1] for landscape. updateOrientation fills it from
	 * the edition; until then both are 1.
	 */
	static int[] spreadSizes;
	/**
	 * Index into spreadSizes for the current orientation: 0 portrait, 1 landscape, −1 before it is
	 * known.
	 */
	static int pendingPage;
	/**
	 * Per page (index page minus 1): the page's pictures were handled by the background download.
	 */
	static boolean[] pageLoadedFlags;
	/**
	 * The scale that fits the whole page in the view. Drag, fling and double-tap code compare the
	 * live scale against it to tell the fitted state from a zoomed one.
	 */
	static float minScale;
	LinearLayout thumbStrip;
	HorizontalScrollView scrollView;
	Matrix pageMatrix;
	/**
	 * Set by finish. Download and count loops stop on it, and setControlsVisible does nothing once
	 * it is set.
	 */
	public boolean chromeLocked;
	ImageView overlayView;
	/**
	 * Picture ids whose show or hide script was started by a tap. handleTap shows them after all
	 * actions have run.
	 */
	List pageList;
	public PlayerCallback pageChangeListener;
	private float totalDeltaX;
	private float totalDeltaY;
	private float deltaX;
	boolean hasSubpages;
	/**
	 * Set to hasSubpages on a rotation. When true, next, previous and last-spread checks use the
	 * channel table instead of spread arithmetic.
	 */
	boolean forceReload;
	/**
	 * Page height noted when the page was shown (restorePageSize), compared by loadPageImage.
	 */
	private int currentIndex;
	private int cachedSpreadType;
	private float scaleFactor;
	private float scaleValue;
	/**
	 * Decode sample size for single pages, from computePageSampling.
	 */
	int pageSampling;
	/**
	 * Sample size for spreads. It doubles pageSampling unless the page is smaller than the view in
	 * both directions.
	 */
	int largePageSampling;
	/**
	 * Page width noted when the page was shown, the counterpart of currentIndex.
	 */
	int displayedPage;
	int leftPage;
	Bitmap.Config bitmapConfig;
	private float baseWidth;
	ImageLoader hotspotLayer;
	PageSlotCache searchHelper;
	/**
	 * True while thumbnails load, which blocks goToNextPage.
	 */
	boolean isAnimating;
	/**
	 * Locked orientation from the edition: 1 landscape, 2 portrait, −1 free. Rotations are handled
	 * only when it is −1.
	 */
	private int animationDuration;
	boolean isHeaderDisabled;
	/**
	 * The two sub-page arrows on the top layer of the displayed slot.
	 */
	SubPageArrow[] mediaPlayers;
	private PanelElement[] effectPlayers;
	ResourceHolder bitmapLoader;
	PageWindow buttonViews;
	private Animation fadeOut2;
	private Animation blinkAnimation;
	private Interpolator slideInterpolator;
	boolean cacheCleared;
	boolean cacheComplete;
	boolean[] pageDownloaded;
	boolean[] pageDrawn;
	float viewWidth;
	float centerX;
	int activeEffects;
	int cacheVersion;
	/**
	 * Download mode. Mode 2 adds cropped high-resolution tasks, the overlay and HD page downloads;
	 * mode 1 counts pages twice in the progress total.
	 */
	int downloadMode;
	/**
	 * Cropped page tasks started in mode 2, so that a new touch can cancel them.
	 */
	List<CroppedPageTask> bookmarks;
	boolean downloadFailed;
	/**
	 * Ids of pictures already hidden while handling the current tap, so that one tap never hides a
	 * picture twice.
	 */
	private List pendingPages;
	ImageView downloadButton;
	RelativeLayout rootLayout;
	ImageView headlineButton;
	private PointF downPoint = new PointF();
	private PointF pinchCenter = new PointF();
	PageSelectListener gestureListener = new IndexChangeListener(this);
	UrlClickListener pageListener2 = new BrowserOpener(this);

	/**
	 * Handles a tap in the order: link views from the top down, then pictures that close on click,
	 * then the edge zones that turn pages, then showing the bars. Returns true when the tap was
	 * consumed.
	 */
	final boolean handleTap(View view, float x, float y, int layoutIndex) {
		// Links and pictures count only when the tap is inside the page image.
		if (isPointInView((ImageView) view, x, y)) {

			int index = currentPage - 1;
			int limit;
			// The pages to search are the spread's pages; page 1 and a last lone spread search
			// only themselves. With spreads of 2 and page 4 shown, index 3 up to limit 5 covers
			// pages 4 and 5.
			if (currentPage != 1 && !isLoading()) {
				limit = spreadSizes[pendingPage] + index;
			} else {
				limit = index + 1;
			}

			// tapped interactive elements, topmost first
			for (int i2 = elementList.views.size() - 1; i2 >= 0; i2--) {

				ElementView elementView = (ElementView) elementList.views.get(i2);

				if (elementView.containsPoint(x, y)) {

					ChoiceSet choiceSet = (ChoiceSet) elementList.choices.get(i2);

					// A link that is active only while a given picture shows is skipped when that
					// picture is hidden or not loaded yet (status below 2).
					if (choiceSet.getDefaultIndex() != -1) {
						int pageIndex = elements.indexOfPage(choiceSet.getDefaultIndex());

						if (pageIndex != -1
								&& (!elements.bitmaps[pageIndex].isVisibleNow()
										|| elements.bitmaps[pageIndex].status < 2)) {
							continue;
						}
					}

					playClickSound();

					int _count = 0;

					_count = choiceSet.getCount();

					// Both lists are cleared before the actions run, because the show and hide
					// actions fill them.
					pendingPages.clear();
					pageList.clear();

					for (int i3 = 0; i3 < _count; i3++) {
						String string = choiceSet.getLabel(i3);
						// Action code 1 (go) blinks the link before it runs.
						switch (choiceSet.getValue(i3)) {

						case 1:
							((ElementView) elementList.views.get(i2)).startAnimation(blinkAnimation);
							break;

						default:
							break;
						}

						int processId = choiceSet.getSelected();

						int value = choiceSet.getValue(i3);
						elementList.views.get(i2);
						handleAction(processId, value, string);
					}
					// Pictures whose show scripts were started by this tap are played after every
					// action of the link has run.
					if (!pageList.isEmpty()) {
						for (Object obj : pageList) {
							Integer integer = (Integer) obj;
							Player.showPageAsync(integer.intValue());
						}

						pageList.clear();

						return true;
					} else {
						return true;
					}
				}
			}

			// tapped media views
			for (int i3 = index; i3 < limit; i3++) {
				if (book.cells[i3].images != null) {
					for (int i2 = pageLayouts[layoutIndex].getChildCount() - 1; i2 >= 0; i2--) {
						if (pageLayouts[layoutIndex].getChildAt(i2).getVisibility() == View.VISIBLE
								&& pageLayouts[layoutIndex].getChildAt(i2) instanceof AnimatedView) {
							int it = elements.indexOfPage(pageLayouts[layoutIndex].getChildAt(i2).getId());

							View v = pageLayouts[layoutIndex].getChildAt(i2);

							Rect visibleRect = new Rect(v.getLeft(),
									v.getTop(), v.getRight(), v.getBottom());

							if ((elements.bitmaps[it].getKind() == i3 + 1)
									&& visibleRect.contains((int) x, (int) y)) {
								int index2 = elements.bitmaps[it].getIndex();
								if (book.cells[i3].images[index2].closeOnClick) {
									if (book.cells[i3].images[index2].animHide.equals("")) {
										elements.bitmaps[it].startAnimation(fadeOut2);
										elements.bitmaps[it].setShown(false);
										return true;
									}
									AnimationParser.runAnimation(
											book.cells[i3].images[index2].id,
											0,
											"hide",
											elements.bitmaps[it].getId(),
											getSpreadEndPage(elements.bitmaps[it].getId()),
											false, false);
									return true;
								}
								break;
							}
						}
					}
				}
			}

			for (; index < limit; index++) {
				GalleryItem[] items = book.cells[index].galleries;
			}
		}

		// Next, previous, up and down page zones
		if (y >= viewHeight / 2.0F - 50.0F && y <= viewHeight / 2.0F + 50.0F) {
			if (x <= 50.0F) {
				goToPrevPage(180, false);
				return true;
			}
			if (x >= viewWidth - 50.0F) {
				goToNextPage(false);
				return true;
			}
		} else if (x >= viewWidth / 2.0F - 25.0F && x <= viewWidth / 2.0F + 25.0F) {
			if (y >= viewHeight - 50.0F) {
				goToDownPage(false);
				return true;
			}
			if (y <= 50.0F) {
				goToUpPage(false);
				return true;
			}
		}

		boolean handled;
		// Not handled when both bars are disabled, when the bars already show, or when the tap is
		// neither within the header's height from the top nor from the bottom. Otherwise the bars
		// are shown and the tap counts as handled.
		if (hideTaskbar && isHeaderDisabled || isControlsVisible()
				|| !(y < rootLayout.getHeight()) && !(y > viewHeight - rootLayout.getHeight())) {
			int currentPage = Player.currentPage;
			int pageWidth = Player.pageWidth;
			Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
			float minScale = Player.minScale;
			handled = false;
		} else {
			setControlsVisible(true);
			handled = true;
		}
		return handled;
	}

	private static boolean isPointInView(ImageView v, float x, float y) {
		return getImageBounds(v).contains((int) x, (int) y);
	}

	/**
	 * Direction −2 checks the up neighbour, −1 the previous, 1 the next and 2 the down neighbour.
	 * Returns false when that neighbour of page is the current page, when both pages are equal, or
	 * for any other direction; otherwise true.
	 */
	static boolean canNavigate(Player player, int page, int otherPage, int direction) {
		boolean result = true;
		if (page != otherPage) {
			switch (direction) {
			case -2:
				if (player.pageNavigator.getDepth(page) == currentPage) {
					result = false;
				}
				return result;
			case -1:
				if (player.pageNavigator.getEnd(page) == currentPage) {
					result = false;
				}
				return result;
			case 1:
				if (player.pageNavigator.getStart(page) == currentPage) {
					result = false;
				}
				return result;
			case 2:
				if (player.pageNavigator.getMode(page) == currentPage) {
					result = false;
				}
				return result;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Runs the action as code 2, which opens the label in the in-app browser.
	 */
	static boolean handleDefaultAction(Player player, int processId, String label) {
		return player.handleAction(processId, 2, label);
	}

	static float getBaseScale() {
		return Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X) * density;
	}

	final void clearOverlay() {
		if (downloadMode == 2) {
			Common.clearImage(overlayView);
		}
	}

	/**
	 * Walks backwards so that removing an entry does not skip the next one. Tasks that refuse to
	 * cancel stay in the list with their flag set.
	 */
	final void cancelCroppedTasks() {
		if (downloadMode == 2) {
			for (int i = bookmarks.size() - 1; i >= 0; i--) {
				((CroppedPageTask) bookmarks.get(i)).cancelled = true;
				if (((CroppedPageTask) bookmarks.get(i)).cancel(true)) {
					bookmarks.remove(i);
				}
			}
		}
	}

	private static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	final void hideArrow() {
		if (headlineButton != null) {
			Animation slideOut = AnimationUtils.loadAnimation(this,
					com.landrover.officialmagazine.R.anim.slide_out_left);
			slideOut.setInterpolator(slideInterpolator);
			slideOut.setDuration(300L);
			headlineButton.startAnimation(slideOut);
			headlineButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the three base slot views get the touch listener here.
	 */
	static void enablePageInteraction(Player player) {
		player.setControlsEnabled(true);
		player.downloadButton.setEnabled(true);
		pageAnimator.setEnabled(true);
		for (int i = 0; i < 3; i++) {
			player.pageViews[i].setOnTouchListener(player);
		}
	}

	static void startFailSafeThread(Player player) {
		Thread thread = new Thread(new FailSafeWatchdog(player));
		thread.setName("failSafeForOnPageHolderReady");
		thread.setPriority(1);
		thread.start();
	}

	static void resetActiveEffects(Player player) {
		player.activeEffects = 0;
	}

	/**
	 * Clears everything cached for the edition: the download and draw flags, and the stored
	 * version, which is set to 0.
	 */
	static void clearCache(Player player) {
		Log.d("eDitionPlayer.Player", "Player.clearCache.Start ...");
		player.cacheCleared = true;
		player.cancelCroppedTasks();
		String path = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId;
		String deletedPath = path + ".deleted";
		// A .deleted folder left from an earlier clear is removed first, so that the rename has a
		// free target.
		File file = new File(deletedPath);
		if (file.exists()) {
			Common.deleteRecursively(file);
		}
		// rename first so a new download can start in the original folder
		new File(path).renameTo(file);
		if (file.isDirectory()) {
			Common.deleteRecursively(file);
		}
		player.cacheComplete = false;
		for (int i = 0; i < player.pageCount2; i++) {
			player.pageDownloaded[i] = false;
			player.pageDrawn[i] = false;
			pageLoadedFlags[i] = false;
		}
		SharedPreferences sharedPreferences = player.getSharedPreferences("Versions", 0);
		String key = Integer.toString(editionId);
		sharedPreferences.edit().putInt(key, 0).commit();
		player.cacheVersion = 1000001;
		Log.d("eDitionPlayer.Player", "Player.clearCache.End");
	}

	static void markDownloadFailed(Player player) {
		player.downloadFailed = true;
	}

	/**
	 * Releases every slot's three layers; each call skips a layer that was never bound.
	 */
	final void releaseViews() {
		for (int i2 = 0; i2 < pageCount; i2++) {
			releaseViewResources(pageLayouts[i2]);
			releaseViewResources(bottomBars[i2]);
			releaseViewResources(layersTop[i2]);
		}
	}

	/**
	 * Shares the page's translation through the static layout params, which every element reads
	 * when it scales.
	 */
	static void applyLayoutMargins() {
		layoutParams.leftMargin = (int) Common.getMatrixValue(pageMatrix3,
				Matrix.MTRANS_X);
		layoutParams.topMargin = (int) Common.getMatrixValue(pageMatrix3,
				Matrix.MTRANS_Y);
	}

	final void releaseResources() {
		bitmapLoader.releaseAll();
		elements.clearBitmaps();
		buttonViews.clearSlots();
		hotspotLayer.clearPages();
		audioItems.clearBitmaps();
		searchHelper.clearSlots();
	}

	/**
	 * True when the shown spread is the last one. With 10 pages in spreads of 2, page 10 gives 12
	 * > 10, which is true, while page 8 gives 10 > 10, which is false. In channel mode it is true
	 * when the page has no next page.
	 */
	final boolean isLoading() {

		if (!forceReload) {

			return (currentPage + spreadSizes[pendingPage]) > pageCount2;
		} else {

			return pageNavigator.getStart(currentPage) == -1;

		}

	}

	/**
	 * Page 1 always leads to 2. A last spread with a page count that divides evenly stays on the
	 * current page. Otherwise the method steps one spread at a time past pages the table marks
	 * active (hidden): with spreads of 2, page 4 and page 6 hidden in 10 pages, the result is 8.
	 */
	final int getNextPage() {
		int result;
		if (!forceReload) {
			if (currentPage == 1) {
				result = 2;
			} else if (isLoading() && pageCount2 % spreadSizes[pendingPage] == 0) {
				// no next page
				result = currentPage;
			} else {
				// skip pages that are not shown on their own
				for (result = currentPage + spreadSizes[pendingPage]; result < pageCount2
						&& pageNavigator.isActive(result); result += spreadSizes[pendingPage]) {
				}
			}
		} else {
			result = pageNavigator.getStart(currentPage);
		}
		return result;
	}

	/**
	 * Page 2 leads back to 1. Otherwise the method steps back one spread at a time past hidden
	 * pages, never below 1: with spreads of 2 and page 4 hidden, page 6 leads to 2.
	 */
	final int getPreviousPage() {
		int result = 1;
		if (!forceReload) {
			if (currentPage != 2) {
				result = currentPage - spreadSizes[pendingPage];
				while (result > 1 && pageNavigator.isActive(result)) {
					result -= spreadSizes[pendingPage];
					if (result <= 0) {
						result = 1;
					}
				}
			}
		} else {
			result = pageNavigator.getEnd(currentPage);
		}
		return result;
	}

	private int getDownPage() {
		return pageNavigator.getMode(currentPage);
	}

	private int getUpPage() {
		return pageNavigator.getDepth(currentPage);
	}

	/**
	 * Cancels every running picture animation; empty holder entries are skipped.
	 */
	static void flushLayouts() {
		if (elements.bitmaps != null) {
			int length = elements.bitmaps.length;
			for (int i2 = 0; i2 < length; i2++) {
				if (elements.bitmaps[i2] != null && elements.bitmaps[i2].isAnimating()) {
					elements.bitmaps[i2].cancelAnimation();
				}
			}
		}
	}

	/**
	 * Removes the arrows from the top layer of the displayed slot and drops them, so that the next
	 * page makes new ones.
	 */
	final void clearSubPageArrows() {
		int length = mediaPlayers.length;
		for (int i = 0; i < length; i++) {
			if (mediaPlayers[i] != null) {

				mediaPlayers[i].setShown(false);
				mediaPlayers[i].invalidate();

				layersTop[pageAnimator.getDisplayedChild()]
						.removeView(mediaPlayers[i]);
				mediaPlayers[i] = null;

			}
		}
	}

	/**
	 * 0, 1 and 4 are the ActivityInfo values for landscape, portrait and sensor, chosen by the
	 * edition's locked orientation.
	 */
	final void applyOrientationLock() {
		switch (animationDuration) {
		case 1:
			setRequestedOrientation(0);
			break;
		case 2:
			setRequestedOrientation(1);
			break;
		default:
			setRequestedOrientation(4);
			break;
		}
		Log.d("eDitionPlayer.Player", "SCREEN_ORIENTATION_LOCK = " + animationDuration);
	}

	private static int freeHeapKb() {
		return (int) (Debug.getNativeHeapFreeSize() / 1024L);
	}

	/**
	 * The first time, thumbnails are built on a worker while the controls are disabled and
	 * isAnimating blocks paging. After that, the strip is only shown or hidden.
	 */
	final void showThumbnails() {
		if (scrollView.getVisibility() != View.VISIBLE) {
			if (thumbStrip.getChildCount() == 0) {
				loadingBar.setVisibility(View.VISIBLE);
				toggleThumbnailBar(true);
				setControlsEnabled(false);
				isAnimating = true;
				final Thread t = new Thread(new GalleryLoader(this),
						"***loadThumbnails");
				t.start();
			} else {
				toggleThumbnailBar(true);
			}
		} else {
			toggleThumbnailBar(false);
		}
	}

	/**
	 * ARGB_8888 is chosen only where the heap class allows it for the page-to-screen pixel ratio:
	 * under 64 never; under 96 if the ratio is below 1.1; under 128 below 1.2; under 160 below
	 * 1.3; under 192 below 1.4; from 192 always. A class of 128 with a page the size of the screen
	 * (ratio 1.0) gets ARGB_8888.
	 */
	static void chooseBitmapConfig(Player player) {
		player.bitmapConfig = AppConfig.defaultBitmapConfig;
		DisplayMetrics metrics = new DisplayMetrics();
		player.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenPixels = player.getWindowManager().getDefaultDisplay().getWidth()
				* player.getWindowManager().getDefaultDisplay().getHeight();
		float pageToScreen = (float) (pageHeight * pageWidth) / screenPixels;
		int memoryClass = ((ActivityManager) player.getApplicationContext().getSystemService("activity"))
				.getMemoryClass();
		// full colour only where the heap is large enough for the page size
		if (memoryClass < 64) {
			player.bitmapConfig = AppConfig.defaultBitmapConfig;
		} else if (memoryClass < 96 ? pageToScreen < 1.1F
				: memoryClass < 128 ? pageToScreen < 1.2F
						: memoryClass < 160 ? pageToScreen < 1.3F : memoryClass >= 192 || pageToScreen < 1.4F) {
			player.bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		Log.i("eDitionPlayer.Player", "bitmapPreferredConfig=" + player.bitmapConfig.name());
	}

	final void updateScreenSize() {
		viewWidth = getWindowManager().getDefaultDisplay().getWidth();
		centerX = viewWidth / 2.0F;
		viewHeight = getWindowManager().getDefaultDisplay().getHeight();
		centerY = viewHeight / 2.0F;
		// centerPageImage and goToNextPage read the same size and centre under these names.
		availableWidth = viewWidth;
		availableHeight = viewHeight;
		pivotX = centerX;
		pivotY = centerY;
		// The start-up loader calls this off the main thread; the bars are changed on it.
		runOnUiThread(new Runnable() {
			public void run() {
				updateLayoutForRotation();
			}
		});
	}

	static void computePageSampling(Player player) {
		int pageWidth = Player.pageWidth;
		int pageHeight = Player.pageHeight;
		// The smallest page-to-screen ratio over both orientations decides the sample size. For a
		// 2048x2732 page on a 768x1024 screen, the ratios are 2.67 and 2, so minScale is 2.
		float scale = Math.min((float) pageWidth / player.getWindowManager().getDefaultDisplay().getWidth(),
				(float) pageHeight / player.getWindowManager().getDefaultDisplay().getHeight());
		float rotatedScale = Math.min((float) pageHeight / player.getWindowManager().getDefaultDisplay().getWidth(),
				(float) pageWidth / player.getWindowManager().getDefaultDisplay().getHeight());
		float minScale = Math.min(scale, rotatedScale);
		Log.d("eDitionPlayer.Player", "Original width=" + pageWidth + " height=" + pageHeight + " scale = " + scale
				+ " / " + rotatedScale);
		int sampling;
		// Below 1.2 no sampling is done. Otherwise round(minScale + 0.31) is rounded down to an
		// even number: 2 gives 2, 2.9 gives 3 then 2, and 3.3 gives 4.
		if (minScale < 1.2F) {
			sampling = 1;
		} else {
			// round to an even sample size
			float rounded = Math.round(0.31F + minScale);
			sampling = (int) (rounded - rounded % 2.0F);
		}
		player.pageSampling = sampling;
		player.updateScreenSize();
		// Spreads decode at twice the single-page sample size, unless the page is smaller than the
		// view in both directions.
		if (Player.pageWidth < player.viewWidth && Player.pageHeight < player.viewHeight) {
			player.largePageSampling = player.pageSampling;
		} else {
			player.largePageSampling = player.pageSampling * 2;
		}
		Log.d("eDitionPlayer.Player",
				"Original page bytes = "
						+ String.format("%,d", Integer.valueOf(Player.pageWidth * Player.pageHeight
								* getBytesPerPixel(player.bitmapConfig))).replace(",", "."));
		Log.d("eDitionPlayer.Player", "Page Sampling  = " + player.pageSampling + " / " + player.largePageSampling);
	}

	/**
	 * Fills the channel table. With sub-pages, it links each main spread to the previous and next
	 * main spreads and to the sub-page below it, and each sub-page to the page above and below;
	 * then it flags up and down moves that involve a non-swipe transition. Without sub-pages, it
	 * links spreads by plain arithmetic. Last, it gives each page a slot: main pages cycle through
	 * 0 to 2 and sub-pages through 3 to 5.
	 */
	final void buildPageLayout() {

		if (hasSubpages) {
			for (int i2 = 1; i2 <= pageCount2; i2++) {
				// Every page is reset first; only parents that really have a sub-page are shown
				// again, and each sub-page is pointed at its parent's spread start.
				pageNavigator.hide(i2);
				int si = getSpreadStart(i2);
				if (pageNavigator.hasId(si)) {
					si = getSpreadStart(pageNavigator.getId(si));
					pageNavigator.setId(i2, si);
					pageNavigator.show(si);
				}
			}

			int prev = -1;
			int stop = -1;
			for (int i = 0; i < pageCount2; i++) {
				final int index = i + 1;
				final int spreadIdx = getSpreadStart(index);
				if (!pageNavigator.hasId(spreadIdx)) {

					// prev and stop track the main spreads, so that every page of a main or sub
					// spread gets the previous main spread as its end.
					if (index == spreadIdx) {

						stop = prev;

						prev = spreadIdx;

					}

					pageNavigator.setEnd(index, stop);

					// A main spread with sub-pages goes down to the spread right after it and
					// takes that spread's transition scale.
					if (pageNavigator.isVisible(spreadIdx)) {
						final int target = spreadIdx + spreadSizes[pendingPage];
						pageNavigator.setScale(index, pageNavigator
								.getScale(target));
						pageNavigator.setMode(index, target);
					}

				} else {

					pageNavigator.setEnd(index, stop);

					// A sub-page goes up one spread and down one spread when the next spread is
					// also a sub-page of the chain.
					pageNavigator.setDepth(index, spreadIdx
							- spreadSizes[pendingPage]);

					if (spreadIdx < getSpreadStart(pageCount2)
							&& pageNavigator.hasId(spreadSizes[pendingPage]
									+ spreadIdx)) {
						pageNavigator.setMode(index, spreadIdx
								+ spreadSizes[pendingPage]);
					}

				}

			}
			prev = -1;
			// Walked backwards, so that each page's start becomes the next main spread after it,
			// or −1 at the end.
			for (int i = pageCount2 - 1; i >= 0; i--) {
				final int index = i + 1;
				final int spreadIdx = getSpreadStart(index);
				if (!pageNavigator.hasId(spreadIdx)) {

					pageNavigator.setStart(index, prev);

					if (index == spreadIdx) {

						prev = spreadIdx;

					}

				} else {
					pageNavigator.setStart(index, prev);
				}
			}
			for (int i2 = 0; i2 < pageCount2; i2++) {
				int spreadIntent = getSpreadStart(i2 + 1);
				int depth = pageNavigator.getDepth(spreadIntent);
				if (depth != -1) {
					// Up and down moves are muted or pinned unless both ends use transition 1.
					// onTouch does not swipe vertically in a muted or pinned direction.
					boolean showMute = pageNavigator.getScale(spreadIntent) == 1
							&& pageNavigator.getScale(depth) == 1;
					pageNavigator.setMuted(spreadIntent, !showMute);
				}
				depth = pageNavigator.getMode(spreadIntent);
				if (depth != -1) {
					boolean showPin = pageNavigator.getScale(spreadIntent) == 1
							&& pageNavigator.getScale(depth) == 1;
					pageNavigator.setPinned(spreadIntent, !showPin);
				}
			}

		} else {
			// With spreads of 2 and 8 pages, page 5 sits in spread 4, so its previous is 2 and its
			// next 6; the last spread gets −1, and page 1 gets 2 as next.
			for (int i2 = 0; i2 < pageCount2; i2++) {
				int page = i2 + 1;
				if (page > 1) {
					final int spreadIdx = getSpreadStart(page);
					if (spreadIdx == 2) {
						pageNavigator.setEnd(page, 1);
					} else {
						pageNavigator.setEnd(page, spreadIdx
								- spreadSizes[pendingPage]);
					}
					if (page < getSpreadStart(pageCount2)) {
						pageNavigator.setStart(page, spreadIdx
								+ spreadSizes[pendingPage]);
					} else {
						pageNavigator.setStart(page, -1);
					}
				} else {
					pageNavigator.setStart(page, 2);
				}
			}
		}

		// With single pages, main pages get slots 1, 2, 0, 1 and so on. A sub-page directly after
		// its parent gets 3, and later ones count 4, 5, then 3 again.
		if (spreadSizes[pendingPage] == 1) {
			int tailPages = 0;
			for (int i2 = 1; i2 < pageCount2 + 1; i2++) {
				if (!pageNavigator.hasId(i2)) {
					tailPages++;
					if (tailPages > 2) {
						tailPages = 0;
					}
					pageNavigator.setOrder(i2, tailPages);

				} else {
					if (i2 - pageNavigator.getId(i2) == 1) {
						pageNavigator.setOrder(i2, 3);
					} else {
						int lastSpread = pageNavigator.getOrder(i2 - 1) + 1;
						if (lastSpread > 5) {
							lastSpread = 3;
						}

						pageNavigator.setOrder(i2, lastSpread);
					}
				}
			}
		} else {
			// With spreads, only a spread's first page advances the counters, and its second page
			// copies the slot of the spread's first page.
			int tailPages = 0;
			int lastSpread = 0;
			for (int i2 = 1; i2 < pageCount2 + 1; i2++) {
				final int spreadIdx = getSpreadStart(i2);
				if (!pageNavigator.hasId(spreadIdx)) {

					if (spreadIdx == i2) {
						tailPages++;
						if (tailPages > 2) {
							tailPages = 0;
						}
					}
					pageNavigator.setOrder(i2, tailPages);
					lastSpread = 3;
				} else {
					pageNavigator.getId(spreadIdx);
					if (spreadIdx == i2) {
						pageNavigator.setOrder(i2, lastSpread);
						lastSpread++;
						if (lastSpread > 5) {
							lastSpread = 3;
						}
					} else {
						pageNavigator.setOrder(i2, pageNavigator
								.getOrder(spreadIdx));
					}
				}

			}
		}
	}

	/**
	 * Counts the pictures of all pages for the progress total, stopping when the reader closes or
	 * the download fails.
	 */
	private int countPlayableElements() {
		int total = 0;
		for (int i2 = 0; !chromeLocked && i2 < pageCount2; i2++) {
			if (!book.cells[i2].hasNoPictures()) {
				for (int i = 0; !downloadFailed && !chromeLocked
						&& i < book.cells[i2].images.length; i++) {
					if (book.cells[i2].hasPictureAt(i)) {
						total++;
					}
				}
			}
		}
		return total;
	}

	/**
	 * Counts galleries for the progress total, one per gallery entry.
	 */
	private int countCovers() {
		int total = 0;
		for (int i2 = 0; !chromeLocked && i2 < pageCount2; i2++) {
			if (!book.cells[i2].hasNoGalleries()) {
				for (int i = 0; !downloadFailed && !chromeLocked
						&& i < book.cells[i2].galleries.length; i++) {
					total++;
				}
			}
		}
		return total;
	}

	/**
	 * Counts sounds; the progress total weighs each one by 16.
	 */
	private int countAudioItems() {
		int total = 0;
		for (int i2 = 0; !chromeLocked && i2 < pageCount2; i2++) {
			if (!book.cells[i2].hasNoAudios()) {
				for (int i = 0; !downloadFailed && !chromeLocked
						&& i < book.cells[i2].audios.length; i++) {
					total++;
				}
			}
		}
		return total;
	}

	static String freeMemoryLabel() {
		return " (free " + freeHeapKb() + " kB)";
	}

	final void clearPanels() {
		int length = effectPlayers.length;
		for (int i2 = 0; i2 < length; i2++) {

			effectPlayers[i2] = null;

		}

	}
	private static float initialTouchScale;
	static RelativeLayout[] bottomLayers;
	static int[] screenModes;
	static int screenModeIndex;
	static boolean[] picturesDownloaded;
	public boolean stopped;
	String baseUrl;
	RelativeLayout[] middleLayers;
	RelativeLayout[] topLayers;
	int currentFreeIndex;

	// --- touch-tracking state ---
	private float touchStartX;
	private float touchStartY;
	private float touchStartSpacing;
	private double lastScaleValue;
	private long downTime;
	private double pinchDistance;

	ListHolder bitmapPool;
	String authToken;
	String editionName;
	int currentVersion;
	boolean pageChanging;
	SkinSpec contents;
	boolean hasMediaElements;
	Animation slideInFromBottom;
	Animation slideInFromTop;
	Interpolator interpolator;
	boolean downloadStopped;
	boolean[] pagesDownloaded;
	boolean[] galleriesDownloaded;
	String[] pageNames;
	List pendingPictureIds;
	private boolean isLowResDevice;
	ImageView overlayImage;
	ProgressDialog progressDialog;
	Animation.AnimationListener animationEndListener = new PageAnimationListener(this);

	private float getBaseTranslateX() {
		return com.quavaren.player.util.Common.getMatrixValue(baseMatrix, 2);
	}

	// binds the views of pages 3 to 5 and creates the page change animations
	static void initSecondaryPages(Player player) {
		player.pageViews[3] = (ImageView) player.findViewById(com.landrover.officialmagazine.R.id.imageView3);
		player.pageViews[3].setOnTouchListener(player);
		player.pageViews[4] = (ImageView) player.findViewById(com.landrover.officialmagazine.R.id.imageView4);
		player.pageViews[4].setOnTouchListener(player);
		player.pageViews[5] = (ImageView) player.findViewById(com.landrover.officialmagazine.R.id.imageView5);
		player.pageViews[5].setOnTouchListener(player);
		player.pageLayouts[3] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerBottom3);
		player.pageLayouts[4] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerBottom4);
		player.pageLayouts[5] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerBottom5);
		player.bottomBars[3] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerMiddle3);
		player.bottomBars[4] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerMiddle4);
		player.bottomBars[5] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerMiddle5);
		player.layersTop[3] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerTop3);
		player.layersTop[4] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerTop4);
		player.layersTop[5] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerTop5);
		// Both slides are relative to the parent: one starts a full height below and the other a
		// full height above, and both end in place.
		player.slideInFromBottom = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		player.slideInFromBottom.setDuration(500L);
		player.slideInFromBottom.setAnimationListener(player.animationEndListener);
		player.slideInFromBottom.setInterpolator(player.interpolator);
		player.slideInFromTop = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		player.slideInFromTop.setDuration(500L);
		player.slideInFromTop.setAnimationListener(player.animationEndListener);
		player.slideInFromTop.setInterpolator(player.interpolator);
		player.fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		player.fadeInAnim.setDuration(500L);
		player.fadeInAnim.setAnimationListener(player.animationEndListener);
		player.fadeInAnim.setInterpolator(player.interpolator);
		// Unlike the other three animations, the fade out reports to no listener.
		player.fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		player.fadeOutAnim.setInterpolator(player.interpolator);
		player.fadeOutAnim.setDuration(500L);
	}

	final void notifyZoomChanged() {
		// Each group is skipped once busy is set, so a page change stops the rescaling partway.
		// Links, media, pictures and arrows get the zoom together with the page's sample size; the
		// panels are updated only when the first one exists, and with sample size 1.
		if (busy) return;
		// Matrix entry 0 is the x scale of the shown page (pageMatrix3; pageMatrix is the touch-down
		// snapshot); it is multiplied by density to give the zoom passed to the elements.
		float zoom = com.quavaren.player.util.Common.getMatrixValue(pageMatrix3, 0) * density;
		int idx = currentPage - 1;
		int sampleSize = pageSampleSizes[idx];
		for (int i = 0, n = elementList.views.size(); i < n; i++) {
			elementList.views.get(i).applyScale(zoom, layoutParams, sampleSize);
		}
		if (busy) return;
		for (int i = 0, n = bitmapPool.items.size(); i < n; i++) {
			((com.quavaren.player.element.ScalableLayout) bitmapPool.items.get(i)).applyScale(zoom, layoutParams, sampleSize);
		}
		if (busy) return;
		// main page zone
		if (elements.bitmaps != null) {
			for (int i = 0, n = elements.bitmaps.length; i < n; i++) {
				if (busy) break;
				if (elements.bitmaps[i] != null) {
					elements.bitmaps[i].applyScale(zoom, layoutParams, sampleSize);
				}
			}
		}
		if (busy) return;
		// media layers
		if (mediaPlayers != null) {
			for (int i = 0, n = mediaPlayers.length; i < n; i++) {
				if (mediaPlayers[i] != null) mediaPlayers[i].updateLayout(zoom / sampleSize, layoutParams);
			}
		}
		if (effectPlayers[0] != null) {
			for (int i = 0, n = effectPlayers.length; i < n; i++) {
				effectPlayers[i].applyScale(zoom, layoutParams, 1);
			}
		}
	}

	/**
	 * Returns the text stored by saveDownloadStats (same preferences, same key), or an empty
	 * string when there is none.
	 */
	private String getSavedDownloadPath() {
		return getSharedPreferences("Download", MODE_PRIVATE).getString(Integer.toString(editionId), "");
	}

	/**
	 * The list is cleared even when no picture is mounted, so stale ids never carry over to
	 * another page.
	 */
	private void showPendingPictures() {
		if (!elements.isEmpty()) {
			for (int i = 0; i < pendingPictureIds.size(); i++) {
				int pictureIdx = elements.indexOfPage((Integer) pendingPictureIds.get(i));
				// show pictures that are waiting to be displayed
				if (pictureIdx != -1 && elements.bitmaps[pictureIdx] != null) {
					elements.bitmaps[pictureIdx].setShown(true);
					com.quavaren.player.animation.AnimationParser.runAnimation(
						elements.bitmaps[pictureIdx].getId(),
						elements.bitmaps[pictureIdx].getId(),
						"show", elements.bitmaps[pictureIdx].getKind(),
						getSpreadEndPage(elements.bitmaps[pictureIdx].getKind()), true, false);
				}
			}
		}
		pendingPictureIds.clear();
	}

	final Drawable createAppIcon() {
		// Low-resolution devices get a 128 px icon and the others 256 px.
		int size = isLowResDevice ? 128 : 256;
		Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				com.landrover.officialmagazine.R.drawable.specific_app_icon), size, size, true);
		return new BitmapDrawable(icon);
	}

	static void startSilentDownload(Player player) {
		if (allowDownload) {
			Thread downloader = new Thread(new SilentDownloader(player), "***silentBackgroundDownloader");
			downloader.setPriority(Thread.MIN_PRIORITY);
			downloader.start();
		}
	}

	/**
	 * Gets page 1's file (downloaded or cached) and reads only its size. Any failure gives 0 for
	 * both values.
	 */
	final int[] getPageImageDimensions() {
		int w, h;
		String url = Player.buildRequestUrl(baseUrl, pageNames[0], authToken, editionName);
		try {
			String filePath = com.quavaren.player.download.ResourceCache.downloadPage(url, editionId, 1, pageDownloaded[0]);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(filePath, opts);
				w = opts.outWidth;
				h = opts.outHeight;
			}
			catch (Error err) {
				Log.e("eDitionPlayer.Player", "getPageImageDimensions.decode: "+err.getMessage());
				System.gc();
				w = h = 0;
			}
		}
		catch (Exception e) {
			Log.e("eDitionPlayer.Player", "getPageImageDimensions.Error (" + "p=" + 1 + "): "+e.getMessage());
			w = h = 0;
		}
		return new int[]{w, h};
	}

	public static int getPictureIndex(int page) {
		int idx = elements.indexOfPage(page);
		return idx != -1 ? elements.bitmaps[idx].getActiveIndex() : 0;
	}

	static int getBytesPerPixel(final Bitmap.Config config) {
		int bytes = 2;
		// ARGB_8888 takes 4 bytes per pixel, and every other config 2.
		if (config == Bitmap.Config.ARGB_8888) {
			bytes = 4;
		}
		return bytes;
	}

	/**
	 * Screen rectangle of the image, from the matrix translation plus the intrinsic size times the
	 * x scale; rotation and skew are ignored. Scale 0.5, translation (10,20) and an 800x1200
	 * drawable give (10,20,410,620). Without a drawable, right and bottom stay 0.
	 */
	final static Rect getImageBounds(final ImageView view) {
		final Rect bounds = new Rect();
		Matrix matrix = new Matrix();
		matrix.set(view.getImageMatrix());
		float zoom = com.quavaren.player.util.Common.getMatrixValue(matrix, 0);
		bounds.left  = (int) com.quavaren.player.util.Common.getMatrixValue(matrix, 2);
		bounds.top   = (int) com.quavaren.player.util.Common.getMatrixValue(matrix, 5);
		if (view.getDrawable() != null) {
			bounds.right  = bounds.left + (int) (view.getDrawable().getIntrinsicWidth() * zoom);
			bounds.bottom = bounds.top + (int) (zoom * view.getDrawable().getIntrinsicHeight());
		}
		return bounds;
	}

	/**
	 * The same URL with "canvas.asp" replaced by "canvas_HD.asp".
	 */
	public static String buildHdRequestUrl(final String baseUrl, final String order, final String authToken, final String editionName) {
		return buildRequestUrl(baseUrl, order, authToken, editionName).replace("canvas.asp", "canvas_HD.asp");
	}

	public static void preloadPages(final int counter, final int totalItems) {
		new ResourcePictureLoadTask((byte) 0).execute(new Integer[]{Integer.valueOf(totalItems), Integer.valueOf(counter - 1)});
	}

	final void maybePrefetch(final int page, final int order, final float zoom) {
		// Cropped tasks run only once the zoom is more than 10% past the fit: with minScale 0.4, a
		// zoom of 0.45 gives 1.125 and starts one.
		if ((zoom / minScale) > 1.1f) {
			new CroppedPageTask(this).execute(new Integer[]{Integer.valueOf(order), Integer.valueOf(page)});
		}
	}

	final void startPictureLoad(final int imgIndex, final int width, final int height, final int currentOrder) {
		Thread loader = new Thread(new PictureLoader(
				this,
				width,
				imgIndex,
				height,
				currentOrder
			), "***loadPictureAsync#" + currentOrder
		);
		loader.setPriority(Thread.NORM_PRIORITY);
		loader.start();
	}

	public static void sleepUntilStopped(final long elapsed) {
		// Like sleepUnlessStopped, but only a cancelled reader ends the wait early.
		for (long i = 0; !cancelled && i < 1 + elapsed; i += 50) SystemClock.sleep(50);
	}

	static void setPathFromMediaId(Player player, int page, int mediaId, int type) {
		// page counts from 1 and is passed on as an index.
		PageLinkApplier task = new PageLinkApplier(player, page - 1, mediaId, type);
		Thread worker = new Thread(task, "***setPathFromMediaId");
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}

	static void openFullPicture(Player player, int pictureId, String path) {
		player.loadingBar.setVisibility(View.GONE);
		// Without a path, the page's cached file is shown.
		String filePath = path == null ? com.quavaren.player.download.ResourceCache.getPagePath(editionId, pictureId) : path;
		Intent intent = new Intent(player, PicFull.class);
		intent.putExtra("id", pictureId);
		intent.putExtra("filePath", filePath);
		player.startActivity(intent);
		player.overridePendingTransition(com.landrover.officialmagazine.R.anim.fade_in,
				com.landrover.officialmagazine.R.anim.fade_out);
	}

	static void loadFirstPage(Player player, String path) {
		player.resetPages();
		// Single-page spreads decode page 1 with pageSampling and others with largePageSampling;
		// that value is recorded for page index 0 so that elements scale to match.
		if (spreadSizes[pendingPage] == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.pageSampling;
			mainHandler.post(new ImageLoadTask(player, path, options));
			pageSampleSizes[0] = player.pageSampling;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.largePageSampling;
			mainHandler.post(new ImageLoadTask(player, path, options));
			pageSampleSizes[0] = player.largePageSampling;
		}
	}

	/**
	 * Slides to the previous spread and returns false on page 1. A sub-page with no previous page
	 * whose parent is unknown to the table is handed to goToPage with its parent id instead.
	 */
	final boolean goToPrevPage(final int step, final boolean isQuickTransition) {
		lastPageIndex = -1;
		boolean hasTargetPage = true;
		if (currentPage > 1) {
			// if the previous page is not in a loaded slot and not known to the navigator, load it first
			if (getPreviousPage() == -1 && !pageNavigator.hasId(currentPage)) {
				goToPage(pageNavigator.getId(currentPage), isQuickTransition, step);
			}
			else {
				loadPageImage(currentPage, pageAnimator.getDisplayedChild());
				pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
				loadingBar.setVisibility(ProgressBar.VISIBLE);
				final int currentPageTemp = getPreviousPage();
				// currentPage and targetPage both take the value from getPreviousPage(), and busy
				// blocks zoom updates until it is cleared.
				currentPage = currentPageTemp;
				busy = true;
				targetPage = currentPageTemp;
				pageAnimator.setInAnimation(posterInAnimation);
				// Horizontal distance of the page from its fitted place, as a fraction of the view
				// width. The slide lasts (1 − offset) × 500 ms with the offset capped at 1, so 0.3
				// gives 350 ms.
				float offset = (getImageBounds(pageViews[pageAnimator.getDisplayedChild()]).left - getBaseTranslateX()) / viewWidth;
				final Animation outAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, offset,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
				outAnim.setDuration((int) ((1.0f - (offset > 1 ? 1.0f : offset)) * 500));
				outAnim.setInterpolator(interpolator);
				pageAnimator.setOutAnimation(outAnim);
				pageAnimator.setInAnimation(posterInAnimation);
				final int pageIndex = pageNavigator.getOrder(currentPageTemp);
				// Frees the slot findEarliestSlot picks for the target, which for slots 0 to 2 is
				// the one before it in the ring.
				com.quavaren.player.util.Common.clearImage(pageViews[findEarliestSlot(pageIndex)]);
				// The target is decoded only when its slot is empty or a quick reload was asked
				// for.
				if (pageViews[pageIndex].getDrawable() == null || isQuickTransition) {
					new PageImageTask(this, (byte)0).execute(
					new Integer[]{pageIndex, currentPageTemp, 1, 0, 0, currentPageTemp, -1});
				}
				pageAnimator.setDisplayedChild(pageIndex);
				lastPageChangeTime = SystemClock.uptimeMillis();
				Thread backgroundPreloader = new Thread(new PreloadReverseTask(this, isQuickTransition, pageIndex, currentPageTemp), "***goToPrevPage");
				backgroundPreloader.setPriority(Thread.NORM_PRIORITY);
				backgroundPreloader.start();
				fitPageToView(currentPageTemp);
				restorePageSize(this, currentPageTemp);
				applyPageMatrix(pageAnimator.getDisplayedChild());
				pageLabel.setText(buildPageLabel(currentPageTemp, pageCount2));
			}
		}
		else {
			hasTargetPage = false;
		}
		return hasTargetPage;
	}

	final boolean showMenuOnTouch(View v) {
		openOptionsMenu();
		// devices without a hardware menu key
		if (Build.VERSION.SDK_INT >= 14 && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
			mainHandler.postDelayed(new ContextMenuTask(this, v), 100);
		}
		return true;
	}

	static void resumeDownload(Player player) {
		player.downloadStopped = false;
	}

	static void updateControlsFor(Player player) {
		player.setControlsEnabled(true);
	}

	static void clearPageChanging(Player player) {
		player.pageChanging = false;
	}

	// downloads the remaining pages and their resources in the background; returns -1 when stopped
	static int runSilentDownload(Player player) {
		Log.d("eDitionPlayer.Player", "silentBackgroundDownloader.Start");
		Counter progress = new Counter();
		// Pages 1 and 2 are not fetched here; pages from 3 on are marked downloaded as each one is
		// fetched.
		for (int page = 3; !player.chromeLocked && !player.downloadStopped && page <= player.pageCount2; page++) {
			com.quavaren.player.download.ResourceCache.downloadPageForThread(
				buildRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName),
				editionId, page, player.pageDownloaded[page - 1], progress);
			player.pageDownloaded[page - 1] = true;
		}
		if (player.chromeLocked) return -1;
		if (player.downloadStopped) return 0;

		// gallery images
		if (!player.chromeLocked && book != null) {
			// Gallery images go first at size 2, and each page is marked drawn once its galleries
			// are done.
			for (int page = 1; page < player.pageCount2; page++) {
				if (book.cells[page] != null && book.cells[page].galleries != null) {
					for (int g = 0; !player.chromeLocked && !player.downloadStopped && g < book.cells[page].galleries.length; g++) {
						if (book.cells[page].galleries[g] != null && book.cells[page].galleries[g].overlay != null
								&& book.cells[page].galleries[g].overlay.items != null) {
							for (int img = 0; img < book.cells[page].galleries[g].overlay.items.length; img++) {
								com.quavaren.player.download.ResourceCache.downloadPhotoGallery(
									book.cells[page].galleries[g].overlay.items[img].image, editionId,
									book.cells[page].galleries[g].id, img, 2, player.pageDrawn[page], progress);
							}
						}
					}
				}
				player.pageDrawn[page] = true;
			}
		}
		if (player.chromeLocked) return -1;
		if (player.downloadStopped) return 0;

		// pictures
		if (!player.chromeLocked && book != null) {
			// Then every picture the page holds, marking the page's pictures loaded.
			for (int page = 1; !player.chromeLocked && !player.downloadStopped && page < player.pageCount2; page++) {
				if (book.cells[page] != null && book.cells[page].images != null) {
					for (int p = 0; !player.chromeLocked && !player.downloadStopped && p < book.cells[page].images.length; p++) {
						if (book.cells[page].hasPictureAt(p)) {
							com.quavaren.player.download.ResourceCache.downloadPictureResource(book.cells[page].images[p].url, editionId,
								book.cells[page].images[p].id, pageLoadedFlags[page], progress);
						}
					}
				}
				pageLoadedFlags[page] = true;
			}
		}
		if (player.chromeLocked) return -1;
		if (player.downloadStopped) return 0;

		// videos
		if (!player.chromeLocked && book != null) {
			// Then each video that has an mp4 path.
			for (int page = 1; !player.chromeLocked && !player.downloadStopped && page < player.pageCount2; page++) {
				if (book.cells[page] != null && book.cells[page].videos != null) {
					for (int v = 0; !player.chromeLocked && !player.downloadStopped && v < book.cells[page].videos.length; v++) {
						if (book.cells[page].videos[v].mp4 != null) {
							com.quavaren.player.download.ResourceCache.downloadOtherResource(book.cells[page].videos[v].mp4, editionId,
								book.cells[page].videos[v].id, "video", player.audioTrack, false, progress);
						}
					}
				}
			}
		}
		if (player.chromeLocked) return -1;
		if (player.downloadStopped) return 0;

		// remaining gallery image sizes
		if (!player.chromeLocked && book != null) {
			for (int page = 1; page < player.pageCount2; page++) {
				if (book.cells[page] != null && book.cells[page].galleries != null) {
					// Waits one second before each page that has galleries, then fetches the thumb
					// (size 1) and big (size 3) versions of every gallery image.
					sleepUntilStopped(1000L);
					for (int g = 0; !player.chromeLocked && !player.downloadStopped && g < book.cells[page].galleries.length; g++) {
						if (book.cells[page].galleries[g] != null && book.cells[page].galleries[g].overlay != null
								&& book.cells[page].galleries[g].overlay.items != null) {
							for (int img = 0; !player.chromeLocked && !player.downloadStopped
									&& img < book.cells[page].galleries[g].overlay.items.length; img++) {
								com.quavaren.player.download.ResourceCache.downloadPhotoGallery(
									book.cells[page].galleries[g].overlay.items[img].thumb, editionId,
									book.cells[page].galleries[g].id, img, 1, player.pageDrawn[page], progress);
								com.quavaren.player.download.ResourceCache.downloadPhotoGallery(
									book.cells[page].galleries[g].overlay.items[img].bigImage, editionId,
									book.cells[page].galleries[g].id, img, 3, player.pageDrawn[page], progress);
							}
						}
					}
				}
			}
		}
		if (player.chromeLocked) return -1;

		if (player.downloadMode == 1) {
			for (int page = 1; !player.chromeLocked && !player.downloadStopped && page <= player.pageCount2; page++) {}
		}
		// In mode 2, the HD version of every page comes last.
		if (player.downloadMode == 2) {
			for (int page = 1; !player.chromeLocked && !player.downloadStopped && page <= player.pageCount2; page++) {
				com.quavaren.player.download.ResourceCache.downloadHDPage(
					buildHdRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName),
					editionId, page, true);
			}
		}
		return 0;
	}
    private static float SLOP;
    private static float VELOCITY;
    boolean channelPreload;
    boolean channelMode;
    int[] loadCounters;
    private int targetPage2;
    private int scrollOffset;
    /**
     * Result code passed to setResult by finish: 1000003 sends a publication and page, 1000004
     * exits, 1000005 toggles notifications, and the start value 1000099 adds the exit event.
     */
    int resultCode;
    static ViewAnimatorEx pageSwitcher;
    ImageView[] thumbnails;
    private Animation fadeIn2;
    Interpolator animationInterpolator2;

    /**
     * Returns 0 when no element is mounted at that index.
     */
    public static int getElementAlpha(int i) {
        // i is the element's index in elements.bitmaps, as for x, y, cx and cy.
        return elements.hasBitmapAt(i) ? elements.bitmaps[i].getCurrentAlpha() : 0;
    }

    /**
     * Returns 0 when no element is mounted at that index.
     */
    public static int getElementScale(int i) {
        // i is the element's index in elements.bitmaps, as for x, y, cx and cy.
        return elements.hasBitmapAt(i) ? elements.bitmaps[i].getCurrentScale() : 0;
    }

    /**
     * Maps an action name to its code: go 1, http 2, email 3, gallery 4, showobject 5,
     * layershowobject 6, popup 7, audio 8, textbox 9, gotopubl 10, exitpubl 11, and 0 for any
     * other name. So "popup" gives 7.
     */
    public static int getActionCode(String str) {
        return str.compareTo("go") == 0 ? 1 : str.compareTo("http") == 0 ? 2 : str.compareTo("email") == 0 ? 3 : str.compareTo("gallery") == 0 ? 4 : str.compareTo("showobject") == 0 ? 5 : str.compareTo("layershowobject") == 0 ? 6 : str.compareTo("popup") == 0 ? 7 : str.compareTo("audio") == 0 ? 8 : str.compareTo("textbox") == 0 ? 9 : str.compareTo("gotopubl") == 0 ? 10 : str.compareTo("exitpubl") == 0 ? 11 : 0;
    }

    /**
     * Sets the picture's starting alpha on the main thread, posting it there when called from a
     * worker; nothing is done once the reader is cancelled.
     */
    public static void updateItem(int i, int i2) {
        if (!cancelled) {
            if (isUiThread()) {
                elements.bitmaps[i].setInitialAlpha(i2);
            } else {
                uiHandler.post(new PageValueSetter(i, i2));
            }
        }
    }

    /**
     * With a mask, an unset start offset takes the command's set value (which also fills an unset
     * end offset) or, failing that, the frame's offset. Without a mask, all four offsets become 0.
     */
    static void applyDefaultBounds(AnimCommand animCommand, int i, int i2) {
        if (animCommand.hasMask) {
            if (animCommand.xMaskFrom == Integer.MAX_VALUE) {
                if (animCommand.xMaskSet != Integer.MAX_VALUE) {
                    animCommand.xMaskFrom = animCommand.xMaskSet;
                    if (animCommand.xMaskTo == Integer.MAX_VALUE) {
                        animCommand.xMaskTo = animCommand.xMaskSet;
                    }
                } else {
                    animCommand.xMaskFrom = i;
                }
            }
            if (animCommand.yMaskFrom == Integer.MAX_VALUE) {
                if (animCommand.yMaskSet != Integer.MAX_VALUE) {
                    animCommand.yMaskFrom = animCommand.yMaskSet;
                    if (animCommand.yMaskTo == Integer.MAX_VALUE) {
                        animCommand.yMaskTo = animCommand.yMaskSet;
                        return;
                    }
                    return;
                }
                animCommand.yMaskFrom = i2;
                return;
            }
            return;
        }
        animCommand.xMaskFrom = 0;
        animCommand.xMaskTo = 0;
        animCommand.yMaskFrom = 0;
        animCommand.yMaskTo = 0;
    }

    /**
     * Static and synchronized on the class, so only one slot is mounted at a time. busy is cleared
     * first and every holder is reset to the page; media, the middle-layer task and the load count
     * then run only while no new page change has set busy again.
     */
    static synchronized void mountElements(Player player, int i, int i2) {
        Log.d("eDitionPlayer.Player", "mountElements.start (" + i + ") page: " + i2);
        player.releasePage();
        player.busy = false;
        player.elementList.reset(i2);
        elements.reset(i2);
        player.bitmapLoader.reset(i2);
        player.bitmapPool.items.clear();
        player.hotspotLayer.setState(i2);
        player.buttonViews.setPageIndex(i2);
        player.audioItems.reset(i2);
        player.searchHelper.setPageIndex(i2);
        if (!player.busy) {
            player.mountMediaElements(i, i2);
        }
        if (!player.busy) {
            new MiddleLayerMountTask(player).execute(new Integer[]{Integer.valueOf(i), Integer.valueOf(i2)});
        }
        if (!player.busy) {
            // Adds one step per page of the spread; isPageFullyLoaded waits for six such steps per
            // page.
            player.loadCounters[i] += spreadSizes[pendingPage];
        }
        Log.d("eDitionPlayer.Player", "mountElements.end (" + i + ") page: " + i2);
    }

    /**
     * Showing the bars restarts the five-second hide timer even when they already show. Hiding
     * also closes the thumbnail strip and slides in the headline button.
     */
    final void setControlsVisible(boolean visible) {
        if (!chromeLocked) {
            if (visible) {
                if (!isControlsVisible()) {
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
                    loadAnimation.setInterpolator(slideInterpolator);
                    loadAnimation.setDuration(300);
                    Animation loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
                    loadAnimation2.setDuration(300);
                    loadAnimation2.setInterpolator(slideInterpolator);
                    if (!isHeaderDisabled) {
                        rootLayout.startAnimation(loadAnimation);
                        rootLayout.setVisibility(0);
                    }
                    if (!hideTaskbar && pageCount2 > 1) {
                        bottomBar.startAnimation(loadAnimation2);
                        bottomBar.setVisibility(0);
                    }
                }
                resetHideTimer();
            } else {
                if (isControlsVisible()) {
                    Animation loadAnimation3 = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
                    loadAnimation3.setInterpolator(slideInterpolator);
                    loadAnimation3.setDuration(300);
                    Animation loadAnimation4 = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
                    loadAnimation4.setInterpolator(slideInterpolator);
                    loadAnimation4.setDuration(300);
                    if (!isHeaderDisabled) {
                        rootLayout.startAnimation(loadAnimation3);
                        rootLayout.setVisibility(8);
                    }
                    if (!hideTaskbar && pageCount2 > 1) {
                        bottomBar.startAnimation(loadAnimation4);
                        bottomBar.setVisibility(8);
                    }
                    if (scrollView.getVisibility() == 0) {
                        toggleThumbnailBar(false);
                    }
                }
                if (headlineButton != null) {
                    Animation loadAnimation5 = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
                    loadAnimation5.setInterpolator(animationInterpolator2);
                    loadAnimation5.setDuration(300);
                    headlineButton.startAnimation(loadAnimation5);
                    headlineButton.setVisibility(0);
                }
            }
        }
    }

    /**
     * Returns false when any size is 0, so an unknown size never counts as different. Otherwise,
     * a difference of more than 1 pixel in either width or height counts.
     */
    static boolean sizeDiffers(int width, int targetWidth, int height, int targetHeight) {
        // For example, (800, 803, 600, 600) gives true, while (800, 801, 600, 600) gives false.
        return width != 0 && height != 0 && targetWidth != 0 && targetHeight != 0 && (Math.abs(width - targetWidth) > 1 || Math.abs(height - targetHeight) > 1);
    }

    /**
     * Runs one link action, addressed by its code; str is the action's value. The link's id is
     * elementId. Returns whether the action found its target.
     */
    private boolean handleAction(int elementId, int actionCode, String str) {
        switch (actionCode) {
            case 1:
                switch (getNavigationCode(str)) {
                    case 0:
                        // A numeric value is a page number; 182 keeps the slots' layers visible
                        // while the page changes.
                        goToPage(Integer.parseInt(str), false, 182);
                        break;
                    case 1:
                        goToNextPage(false);
                        break;
                    case 2:
                        // next and gotonextpage step one spread by arithmetic, so on page 4 in
                        // spreads of 2 they go to 6; prev and gotopreviouspage step back the same
                        // way. The main-page variants use the navigation methods instead.
                        int spreadStart = getSpreadStart(currentPage + spreadSizes[pendingPage]);
                        if (spreadStart != currentPage) {
                            goToPage(spreadStart, false, 182);
                            break;
                        }
                        break;
                    case 3:
                        goToPrevPage(182, false);
                        break;
                    case 4:
                        int spreadStart2 = getSpreadStart(currentPage - spreadSizes[pendingPage]);
                        if (spreadStart2 != currentPage) {
                            goToPage(spreadStart2, false, 182);
                            break;
                        }
                        break;
                    case 5:
                        // Only sub-pages are mapped back to their main page.
                        if (pageNavigator.hasId(currentPage)) {
                            int id = pageNavigator.getId(currentPage);
                            if (id != currentPage) {
                                goToPage(id, false, 182);
                                break;
                            }
                        }
                        break;
                }
                return true;
            case 2:
                Intent intent = new Intent(this, Browser.class);
                intent.putExtra("URL", str);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                return true;
            case 3:
                if (str == null) {
                    return false;
                }
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                // The argument is "address?query". The first 8 characters of the query are dropped
                // before it is used as the subject, which is the length of "subject="; another query
                // gives no subject.
                String[] split = str.split("\\?");
                intent2.putExtra("android.intent.extra.EMAIL", new String[]{split[0]});
                if (split.length > 1 && split[1].startsWith("subject=")) {
                    intent2.putExtra("android.intent.extra.SUBJECT", split[1].substring(8));
                }
                startActivity(Intent.createChooser(intent2, getString(R.string.send_mail_chooser_title)));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                return true;
            case 4:
                if (str != null) {
                    // The value is "photo,galleryId", with the photo counted from 1. When no
                    // gallery on the layer has that id and the layer holds exactly one gallery,
                    // that one is used instead.
                    String[] split2 = str.split(",");
                    int parseInt = Integer.parseInt(split2[0]) - 1;
                    int parseInt2 = Integer.parseInt(split2[1]);
                    int displayedChild = pageAnimator.getDisplayedChild();
                    int childCount = pageLayouts[displayedChild].getChildCount();
                    int i2 = 0;
                    int i3 = 0;
                    for (int i4 = 0; i4 < childCount; i4++) {
                        if (pageLayouts[displayedChild].getChildAt(i4).getId() == parseInt2 && (pageLayouts[displayedChild].getChildAt(i4) instanceof PhotoGalleryElement)) {
                            ((PhotoGalleryElement) pageLayouts[displayedChild].getChildAt(i4)).showPage(parseInt);
                            ((PhotoGalleryElement) pageLayouts[displayedChild].getChildAt(i4)).getId();
                            // The gallery's links are re-evaluated with this link's id on a
                            // background thread.
                            activateLinks(parseInt2, Arrays.asList(new Integer[]{Integer.valueOf(elementId)}));
                            return true;
                        } else if (pageLayouts[displayedChild].getChildAt(i4) instanceof PhotoGalleryElement) {
                            i3++;
                            i2 = i4;
                        }
                    }
                    if (i3 == 1) {
                        ((PhotoGalleryElement) pageLayouts[displayedChild].getChildAt(i2)).showPage(parseInt);
                        ((PhotoGalleryElement) pageLayouts[displayedChild].getChildAt(i2)).getId();
                        return true;
                    }
                    return false;
                }
                return true;
            case 5:
                if (str != null) {
                    // The value is "objectId[,frame[,animation]]", with frame 0 and "show" as
                    // defaults.
                    String[] split3 = str.split(",");
                    int parseInt3 = Integer.parseInt(split3[0]);
                    if (!elements.isEmpty()) {
                        String str2 = split3.length > 2 ? split3[2] : "show";
                        int parseIntOrDefault = split3.length > 1 ? Common.parseIntOrDefault(split3[1], 0) : 0;
                        int indexOfPage = elements.indexOfPage(parseInt3);
                        if (indexOfPage != -1 && elements.bitmaps[indexOfPage] != null) {
                            int pageIndex = elements.bitmaps[indexOfPage].getKind() - 1;
                            // A picture with no bitmap yet starts loading with its progress shown,
                            // while the code below already shows or schedules it.
                            if (elements.bitmaps[indexOfPage].hasNoImage()) {
                                elements.bitmaps[indexOfPage].setProgressVisible(true);
                                new PictureLoadTask(this, (byte) 0).execute(new Integer[]{Integer.valueOf(pageAnimator.getDisplayedChild()), Integer.valueOf(pageIndex), Integer.valueOf(indexOfPage), Integer.valueOf(1), Integer.valueOf(0)});
                            }
                            int length = book.cells[pageIndex].images.length;
                            for (int i5 = 0; i5 < length; i5++) {
                                // Other closable pictures on the page are hidden unless this
                                // link's values list them, and at most once per tap.
                                if (i5 != indexOfPage && book.cells[pageIndex].images[i5].closeOnClick && elements.bitmaps[i5].isShown()) {
                                    int i6 = book.cells[pageIndex].images[i5].id;
                                    int indexOf = elementList.tasks.indexOf(elementId);
                                    if ((indexOf != -1 ? !((com.quavaren.player.model.ChoiceSet) elementList.choices.get(indexOf)).isEnabledValue(i6) : true) && pendingPages.indexOf(Integer.valueOf(book.cells[pageIndex].images[i5].id)) == -1) {
                                        pendingPages.add(Integer.valueOf(book.cells[pageIndex].images[i5].id));
                                        if (book.cells[pageIndex].images[i5].animHide.equals("")) {
                                            elements.bitmaps[i5].startAnimation(fadeOut2);
                                            elements.bitmaps[i5].setShown(false);
                                        } else {
                                            com.quavaren.player.animation.AnimationParser.runAnimation(book.cells[pageIndex].images[i5].id, 0, "hide", elements.bitmaps[i5].getKind(), getSpreadEndPage(elements.bitmaps[i5].getKind()), false, true);
                                            pageList.add(Integer.valueOf(book.cells[pageIndex].images[i5].id));
                                        }
                                    }
                                }
                            }
                            int descriptorIndex = elements.bitmaps[indexOfPage].getIndex();
                            // Without a show script, the picture is scaled to the current zoom and
                            // faded in. With a script it waits on a thread until loaded; once
                            // loaded, the script runs and the id is queued for handleTap.
                            if (book.cells[pageIndex].images[descriptorIndex].animShow.equals("")) {
                                applyLayoutMargins();
                                elements.bitmaps[indexOfPage].applyScale(Common.getMatrixValue(pageMatrix, 0) * density, layoutParams, pageSampleSizes[pageIndex]);
                                elements.bitmaps[indexOfPage].setShown(true);
                                elements.bitmaps[indexOfPage].startAnimation(fadeIn2);
                            } else if (!isLoaded(parseInt3)) {
                                loadingBar.setVisibility(0);
                                Thread thread = new Thread(new WaitForReadyTask(this, parseInt3, parseIntOrDefault, str2, indexOfPage));
                                thread.setPriority(5);
                                thread.start();
                            } else {
                                com.quavaren.player.animation.AnimationParser.runAnimation(parseInt3, parseIntOrDefault, str2, elements.bitmaps[indexOfPage].getKind(), getSpreadEndPage(elements.bitmaps[indexOfPage].getKind()), false, true);
                                pageList.add(Integer.valueOf(parseInt3));
                            }
                            return true;
                        }
                    }
                    // An id that is not a picture is looked for among the sounds, and a match
                    // starts playing.
                    if (!audioItems.isEmpty()) {
                        int length2 = audioItems.bitmaps.length;
                        for (int i7 = 0; i7 < length2; i7++) {
                            if (audioItems.bitmaps[i7] != null && audioItems.bitmaps[i7].getId() == parseInt3) {
                                playMp3(audioItems.bitmaps[i7].getAudioId(), i7, audioItems.bitmaps[i7].getAudioUrl(), true, audioItems.bitmaps[i7].isLooping());
                                return true;
                            }
                        }
                        return false;
                    }
                    return false;
                }
                break;
            case 6:
                if (str != null) {
                    if (!elements.isEmpty()) {
                        int parseInt4 = Integer.parseInt(str.split(",")[0]);
                        int indexOfPage2 = elements.indexOfPage(parseInt4);
                        if (indexOfPage2 != -1 && elements.bitmaps[indexOfPage2] != null) {
                            int pageIndex2 = elements.bitmaps[indexOfPage2].getKind() - 1;
                            loadingBar.setVisibility(0);
                            // Loads the picture with the flags 0 and 1 and keeps the loading bar
                            // visible.
                            new PictureLoadTask(this, (byte) 0).execute(new Integer[]{Integer.valueOf(pageAnimator.getDisplayedChild()), Integer.valueOf(pageIndex2), Integer.valueOf(indexOfPage2), Integer.valueOf(0), Integer.valueOf(1)});
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 7:
                if (str != null) {
                    return true;
                }
                break;
            case 8:
                if (str != null) {
                    if (!audioItems.isEmpty()) {
                        // The value is "soundId,play". Any word other than play passes
                        // isDownloaded false, so it only stops a sound that is playing.
                        boolean equals = str.split(",")[1].equals("play");
                        int parseInt5 = Integer.parseInt(str.split(",")[0]);
                        int indexOf2 = audioItems.pending.indexOf(parseInt5);
                        if (indexOf2 != -1 && audioItems.bitmaps[indexOf2] != null) {
                            playMp3(audioItems.bitmaps[indexOf2].getAudioId(), indexOf2, audioItems.bitmaps[indexOf2].getAudioUrl(), equals, audioItems.bitmaps[indexOf2].isLooping());
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 9:
                if (str != null) {
                    // The value is "textBoxId,command": show and hide set visibility, while
                    // incfont and decfont zoom the text.
                    String[] split4 = str.split(",");
                    int parseIntOrDefault2 = Common.parseIntOrDefault(split4[0], -1);
                    int indexOf3 = searchHelper.pending.indexOf(parseIntOrDefault2);
                    if (indexOf3 != -1) {
                        if (!split4[1].equals("show") && !split4[1].equals("hide")) {
                            if (split4[1].equals("incfont")) {
                                searchHelper.slots[indexOf3].zoomIn();
                            } else if (split4[1].equals("decfont")) {
                                searchHelper.slots[indexOf3].zoomOut();
                            }
                        } else {
                            searchHelper.slots[indexOf3].setVisible(split4[1].equals("show"));
                        }
                    }
                    return true;
                }
                break;
            case 10:
                if (str != null) {
                    // The value is "publication[,page]", with page 1 as default; the reader closes
                    // and finish passes both on.
                    String[] split5 = str.split(",");
                    int parseIntOrDefault3 = Common.parseIntOrDefault(split5[0], -1);
                    if (parseIntOrDefault3 != -1) {
                        this.targetPage2 = parseIntOrDefault3;
                        this.scrollOffset = split5.length > 1 ? Common.parseIntOrDefault(split5[1], 1) : 1;
                        this.resultCode = 1000003;
                        finish();
                    }
                    return true;
                }
                break;
            case 11:
                // Closes with code 1000004, so finish adds the exit event when the edition has
                // one.
                this.resultCode = 1000004;
                finish();
                return true;
        }
        return false;
    }

    /**
     * Returns 0 when no element is mounted at that index.
     */
    public static int getElementRotation(int i) {
        // i is the element's index in elements.bitmaps, as for x, y, cx and cy.
        return elements.hasBitmapAt(i) ? elements.bitmaps[i].getCurrentRotation() : 0;
    }

    // Pages other than the first are aligned to the start of their spread, or mapped through the channel table.
    static int normalizePage(Player player, int i) {
        if (i == 1) {
            i = 1;
        } else if (!player.channelMode) {
            // With spreads of 2, page 5 becomes 4; in channel mode a sub-page becomes its parent.
            i -= i % spreadSizes[pendingPage];
        } else if (player.pageNavigator.hasId(i)) {
            i = player.pageNavigator.getId(i);
        }
        return i;
    }

    /**
     * With "top", the picture is brought to the front or added last. Otherwise a detached picture
     * is inserted at its own index when the layer has that many children, which keeps script
     * order, and is appended when it has fewer.
     */
    static void attachItem(int indexOfPage, int i, String str) {
        if (elements.hasBitmapAt(indexOfPage)) {
            if (str.equals("top")) {
                if (elements.bitmaps[indexOfPage].getParent() != null) {
                    elements.bitmaps[indexOfPage].bringToFront();
                } else {
                    pageLayouts[i].addView(elements.bitmaps[indexOfPage]);
                }
            } else if (elements.bitmaps[indexOfPage].getParent() == null && indexOfPage < elements.bitmaps.length) {
                if (pageLayouts[i].getChildCount() - 1 < indexOfPage) {
                    pageLayouts[i].addView(elements.bitmaps[indexOfPage]);
                } else {
                    pageLayouts[i].addView(elements.bitmaps[indexOfPage], indexOfPage);
                }
            }
        }
    }

    /**
     * Fills unset end offsets of a mask from the frame; without a mask nothing changes.
     */
    static void applyDefaultPosition(AnimCommand animCommand, int i, int i2) {
        if (animCommand.hasMask) {
            if (animCommand.xMaskTo == Integer.MAX_VALUE) {
                animCommand.xMaskTo = i;
            }
            if (animCommand.yMaskTo == Integer.MAX_VALUE) {
                animCommand.yMaskTo = i2;
            }
        }
    }

    /**
     * Enables or disables the bars and their direct children, skipping a bar that is not in use.
     */
    final void setControlsEnabled(boolean z) {
        int i = 0;
        if (!hideTaskbar) {
            bottomBar.setEnabled(z);
            for (int i2 = 0; i2 < bottomBar.getChildCount(); i2++) {
                bottomBar.getChildAt(i2).setEnabled(z);
            }
        }
        if (!isHeaderDisabled) {
            rootLayout.setEnabled(z);
            while (true) {
                int i3 = i;
                if (i3 >= rootLayout.getChildCount()) {
                    break;
                }
                rootLayout.getChildAt(i3).setEnabled(z);
                i = i3 + 1;
            }
        }
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    /**
     * Maps navigation words to codes: a number 0, gotonextmainpage and nextmain 1, gotonextpage
     * and next 2, gotopreviousmainpage 3, gotopreviouspage and prev 4 (the default),
     * gotocurrentmainpage and main 5. Any other word gives −1, which handleAction ignores.
     */
    private static int getNavigationCode(String str) {
        int i = 4;
        if (Common.parseIntOrDefault(str, -1) != -1) {
            i = 0;
        } else if (str.compareTo("gotopreviouspage") != 0) {
            if (str.compareTo("gotonextpage") == 0) {
                i = 2;
            } else if (str.compareTo("gotonextmainpage") == 0) {
                i = 1;
            } else if (str.compareTo("gotopreviousmainpage") == 0) {
                i = 3;
            } else if (str.compareTo("gotocurrentmainpage") == 0) {
                i = 5;
            } else if (str.compareTo("next") == 0) {
                i = 2;
            } else if (str.compareTo("prev") != 0) {
                if (str.compareTo("nextmain") == 0) {
                    i = 1;
                } else if (str.compareTo("main") == 0) {
                    i = 5;
                } else {
                    i = -1;
                }
            }
        }
        return i;
    }
    private static float singleTapSlop;

    public PlayerCallback pageUpListener;

    private int scrollOffsetX;

    private int scrollOffsetY;

    private float coverOffset;

    private long zoomTime;

    int[] pageWidths;

    int[] pageHeights;

    private String bookTitle;

    int selectedIndex;



    private Animation slideInAnimation;

    Interpolator pageInterpolator;

    /**
     * Size and centre used by centerPageImage and goToNextPage, copied from the view size in
     * updateScreenSize.
     */
    float availableHeight;

    float availableWidth;

    float pivotX;

    float pivotY;

    /**
     * Last page visited; updateFileCache compares it with the new page to tell the direction of
     * travel.
     */
    int previousPage;

    private String debugInfo;

    ImageView rightImage;

    RelativeLayout contentLayout;

    /**
     * Scales the page image of the given page to fit the available area and
     * centers it around the pivot point.
     */
    static void centerPageImage(Player player, int page, int child) {
        // With a 1000x800 area and a 500x800 page, min(2, 1) is 1, and the page's centre lands on
        // the pivot.
        float min = Math.min(player.availableWidth / player.pageWidths[page - 1],
                player.availableHeight / player.pageHeights[page - 1]);
        player.pageMatrix.reset();
        player.pageMatrix.postScale(min, min);
        player.pageMatrix.postTranslate(player.pivotX - player.pageWidths[page - 1] / 2.0F * min,
                player.pivotY - min * (player.pageHeights[page - 1] / 2.0F));
        player.pageViews[child].setImageMatrix(player.pageMatrix);
    }

    /** The picture's bitmap is in (status 2); a new view is enabled before anything loads. */
    public static boolean isLoaded(int pageHashId) {
        int pageRank = elements.indexOfPage(pageHashId);
        return pageRank != -1 && elements.bitmaps[pageRank] != null
                && elements.bitmaps[pageRank].status == 2;
    }

    /**
     * Slides to the next spread. Returns false while thumbnails load or when there is no next
     * page.
     */
    final boolean goToNextPage(boolean reload) {
        float minOffset = -1.0F;
        selectedIndex = -1;
        boolean result;
        if (!isAnimating) {
            if (getNextPage() == -1) {
                result = false;
            }
            else {
                loadPageImage(currentPage, pageAnimator.getDisplayedChild());
                pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
                loadingBar.setVisibility(View.VISIBLE);
                int nextPage = getNextPage();
                currentPage = nextPage;
                busy = true;
                targetPage = nextPage;
                // A page dragged left has a negative offset, which shortens the slide: −0.4 gives
                // 300 ms, and anything below −1 counts as −1, which gives 0 ms.
                float offset = (getImageBounds(pageViews[pageAnimator.getDisplayedChild()]).left - getBaseTranslateX())
                        / availableWidth;
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, offset,
                        Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F);
                // the slide takes longer the further the current page is from its left edge
                animation.setDuration((int) (500.0F * (1.0F + (!(offset < -1.0F) ? offset : minOffset))));
                animation.setInterpolator(pageInterpolator);
                pageAnimator.setOutAnimation(animation);
                pageAnimator.setInAnimation(slideInAnimation);
                int nextChild = pageNavigator.getOrder(nextPage);
                // Frees the slot findLatestSlot picks for the target, which for slots 0 to 2 is
                // the next one in the ring.
                Common.clearImage(pageViews[findLatestSlot(nextChild)]);
                if (pageViews[nextChild].getDrawable() == null || reload) {
                    new PageImageTask(this, (byte) 0)
                            .execute(new Integer[]{nextChild, nextPage, 1, 0, 0, nextPage, 1});
                }
                pageAnimator.setDisplayedChild(nextChild);
                lastPageChangeTime = SystemClock.uptimeMillis();
                Thread loadThread = new Thread(new PreloadForwardTask(this, reload, nextChild, nextPage),
                        "***goToNextPage");
                loadThread.setPriority(Thread.NORM_PRIORITY);
                loadThread.start();
                fitPageToView(nextPage);
                restorePageSize(this, nextPage);
                applyPageMatrix(pageAnimator.getDisplayedChild());
                pageLabel.setText(buildPageLabel(nextPage, pageCount2));
                result = true;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the page width.
     * 
     * @return the page width
     */
    public static int getPageWidth() {
        return pageWidth;
    }

    /**
     * Gets the index of a player element by page number.
     * 
     * @param pageHashId
     *            the page number
     * @return the element array index
     */
    public static int getBitmapIndex(int pageHashId) {
        return elements.indexOfPage(pageHashId);
    }

    /**
     * Creates the link, widget and image elements of the pages shown in the
     * current spread.
     */
    static synchronized void mountPageElementsAsync(Player player, int requestId, int page) {
        // Builds the link views of the shown spread from contents. Rect, shape and poly links are
        // counted over the spread's pages, their arrays sized, and views created with the page's
        // horizontal offset in the spread. Work stops when busy is set or the element list no
        // longer belongs to the current page.
        if (!player.busy) {
            Log.d("eDitionPlayer.Player", "mountPageElementsAsync.start (" + requestId + ") page: " + page);
            int index = page - 1;
            int end;
            // Page 1 and a last lone spread cover only their own page.
            if (page != 1 && !player.isOutOfRange(page)) {
                end = spreadSizes[pendingPage] + index;
            }
            else {
                end = index + 1;
            }
            player.elementList.reset(page);
            int linkCount = 0;
            int imageCount = 0;
            int widgetCount = 0;
            for (int i = index; i < end; i++) {
                if (player.contents.entries[i].links != null && player.contents.entries[i].links.length > 0) {
                    linkCount += player.contents.entries[i].links.length;
                }
                if (player.contents.entries[i].polyLinks != null && player.contents.entries[i].polyLinks.length > 0) {
                    imageCount += player.contents.entries[i].polyLinks.length;
                }
                if (player.contents.entries[i].shapeLinks != null
                        && player.contents.entries[i].shapeLinks.length > 0) {
                    widgetCount += player.contents.entries[i].shapeLinks.length;
                }
            }
            if (linkCount + widgetCount + imageCount != 0) {
                if (linkCount > 0) {
                    player.elementList.rectLinks = new RectLinkView[linkCount];
                }
                if (widgetCount > 0) {
                    player.elementList.shapeLinks = new ShapeLinkView[widgetCount];
                }
                if (imageCount > 0) {
                    player.elementList.polyLinks = new PolyLinkView[imageCount];
                }
                int spreadIndex = 0;
                int linkIndex = 0;
                int imageIndex = 0;
                int widgetIndex = 0;
                while (index < end) {
                    if (player.busy) {
                        return;
                    }
                    int width = Player.pageWidth;
                    int nextSpreadIndex = spreadIndex + 1;
                    // horizontal offset of this page within the spread
                    int offset = width * spreadIndex;
                    if (!player.busy && player.contents.entries[index].links != null
                            && player.contents.entries[index].links.length > 0) {
                        int length = player.contents.entries[index].links.length;
                        for (int i = 0; !player.busy && i < length; i++) {
                            // The list was reset for another page meanwhile, so this mount is
                            // dropped.
                            if (!player.elementList.isInRange(currentPage)) {
                                return;
                            }
                            if (!player.busy) {
                                SkinEntry spec = player.contents.entries[index];
                                if (spec.links != null && i < spec.links.length && spec.links[i] != null) {
                                    player.elementList.rectLinks[linkIndex] = new RectLinkView(player,
                                            player.contents.entries[index].links[i].left,
                                            player.contents.entries[index].links[i].top,
                                            player.contents.entries[index].links[i].right,
                                            player.contents.entries[index].links[i].bottom,
                                            player.contents.entries[index].links[i].owner, offset, linkIndex,
                                            index);
                                    // The three lists are filled together, so index i means the
                                    // same link in each of them.
                                    player.elementList.views.add(player.elementList.rectLinks[linkIndex]);
                                    player.elementList.choices.add(player.contents.entries[index].links[i]);
                                    player.elementList.tasks.add(player.contents.entries[index].links[i].selected);
                                }
                            }
                            if (!player.busy) {
                                SlotHolder holder = player.elementList;
                                if (holder.rectLinks != null && linkIndex < holder.rectLinks.length
                                        && holder.rectLinks[linkIndex] != null) {
                                    player.elementList.rectLinks[linkIndex].setElementIndex(i);
                                    player.elementList.rectLinks[linkIndex]
                                            .setId(player.contents.entries[index].links[i].selected);
                                }
                            }
                            // The slot index advances even when an entry is skipped, so the
                            // positions match the XML order.
                            linkIndex++;
                        }
                    }
                    if (!player.busy && player.contents.entries[index].shapeLinks != null
                            && player.contents.entries[index].shapeLinks.length > 0) {
                        int length = player.contents.entries[index].shapeLinks.length;
                        for (int i = 0; !player.busy && i < length; i++) {
                            if (!player.elementList.isInRange(currentPage)) {
                                return;
                            }
                            if (!player.busy) {
                                SkinEntry spec = player.contents.entries[index];
                                if (spec.shapeLinks != null && i < spec.shapeLinks.length && spec.shapeLinks[i] != null) {
                                    player.elementList.shapeLinks[widgetIndex] = new ShapeLinkView(player,
                                            player.contents.entries[index].shapeLinks[i].left,
                                            player.contents.entries[index].shapeLinks[i].top,
                                            player.contents.entries[index].shapeLinks[i].right,
                                            player.contents.entries[index].shapeLinks[i].bottom,
                                            player.contents.entries[index].shapeLinks[i].owner, offset,
                                            widgetIndex, index);
                                    player.elementList.views.add(player.elementList.shapeLinks[widgetIndex]);
                                    player.elementList.choices.add(player.contents.entries[index].shapeLinks[i]);
                                    player.elementList.tasks.add(player.contents.entries[index].shapeLinks[i].selected);
                                }
                            }
                            if (!player.busy) {
                                SlotHolder holder = player.elementList;
                                if (holder.shapeLinks != null && widgetIndex < holder.shapeLinks.length
                                        && holder.shapeLinks[widgetIndex] != null) {
                                    player.elementList.shapeLinks[widgetIndex].setElementIndex(i);
                                    player.elementList.shapeLinks[widgetIndex]
                                            .setId(player.contents.entries[index].shapeLinks[i].selected);
                                }
                            }
                            widgetIndex++;
                        }
                    }
                    if (!player.busy && player.contents.entries[index].polyLinks != null
                            && player.contents.entries[index].polyLinks.length > 0) {
                        int length = player.contents.entries[index].polyLinks.length;
                        for (int i = 0; !player.busy && i < length; i++) {
                            if (!player.elementList.isInRange(currentPage)) {
                                return;
                            }
                            if (!player.busy) {
                                SkinEntry spec = player.contents.entries[index];
                                if (spec.polyLinks != null && i < spec.polyLinks.length && spec.polyLinks[i] != null
                                        && player.contents.entries[index].polyLinks[i].points != null) {
                                    player.elementList.polyLinks[imageIndex] = new PolyLinkView(player,
                                            player.contents.entries[index].polyLinks[i].points,
                                            player.contents.entries[index].polyLinks[i].owner, offset,
                                            imageIndex, index);
                                    player.elementList.views.add(player.elementList.polyLinks[imageIndex]);
                                    player.elementList.choices.add(player.contents.entries[index].polyLinks[i]);
                                    player.elementList.tasks.add(player.contents.entries[index].polyLinks[i].selected);
                                }
                            }
                            if (!player.busy) {
                                SlotHolder holder = player.elementList;
                                if (holder.polyLinks != null && imageIndex < holder.polyLinks.length
                                        && holder.polyLinks[imageIndex] != null) {
                                    player.elementList.polyLinks[imageIndex].setElementIndex(i);
                                    player.elementList.polyLinks[imageIndex]
                                            .setId(player.contents.entries[index].polyLinks[i].selected);
                                }
                            }
                            imageIndex++;
                        }
                    }
                    index++;
                    spreadIndex = nextSpreadIndex;
                }
                Log.d("eDitionPlayer.Player", "mountPageElementsAsync.end (" + requestId + ") page: " + page);
                return;
            }
            return;
        }
    }

    static void callUpdatePageState(Player player, boolean value) {
        player.setControlsEnabled(value);
    }

    private void saveLastError(String message) {
        // Only the latest error is kept, under key "0". debugInfo also keeps it for the gallery
        // error report.
        SharedPreferences prefs = getSharedPreferences("LastError", Context.MODE_PRIVATE);
        String entry = "ID " + editionId + " " + message;
        debugInfo = message;
        prefs.edit().putString("0", entry).commit();
    }

    /**
     * Checks if the given view slot shows the given page.
     * 
     * @param child
     *            the view slot index
     * @param page
     *            the page number
     * @return true, if is page displayed
     */
    static boolean isPageDisplayed(int child, int page) {
        // With spreads, a page counts as displayed when it is in the displayed slot and within
        // currentPage to currentPage + spread − 1: on page 4 in spreads of 2, page 5 is displayed.
        // Page 1 and single pages must match exactly.
        boolean displayed = true;
        if (spreadSizes[pendingPage] != 1 && page != 1) {
            if (child != pageAnimator.getDisplayedChild() || page < currentPage
                    || page >= currentPage + spreadSizes[pendingPage]) {
                displayed = false;
            }
        }
        else if (child != pageAnimator.getDisplayedChild() || currentPage != page) {
            displayed = false;
        }
        return displayed;
    }

    /**
     * Moves to the page above (depth). Returns false when there is none; pivot 1.0 picks the
     * upward animations.
     */
    final boolean goToUpPage(boolean reload) {
        boolean result = true;
        selectedIndex = -1;
        if (getUpPage() != -1) {
            loadPageImage(currentPage, pageAnimator.getDisplayedChild());
            pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
            loadingBar.setVisibility(View.VISIBLE);

            int originalPageId = currentPage;
            int targetPageId = pageNavigator.getDepth(currentPage);
            currentPage = targetPageId;
            busy = true;
            targetPage = targetPageId;
            setPageAnimations(targetPageId, pageAnimator.getDisplayedChild(), 1.0F);
            int newPageRank = pageNavigator.getOrder(targetPageId);
            pageAnimator.setDisplayedChild(newPageRank);
            lastPageChangeTime = SystemClock.uptimeMillis();
            Thread loadThread = new Thread(new PreloadAllForwardTask(this, reload, originalPageId, targetPageId),
                    "***goToUpPage");
            loadThread.setPriority(Thread.NORM_PRIORITY);
            loadThread.start();
            fitPageToView(targetPageId);
            restorePageSize(this, targetPageId);
            applyPageMatrix(pageAnimator.getDisplayedChild());
            pageLabel.setText(buildPageLabel(targetPageId, pageCount2));
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the page height.
     * 
     * @return the page height
     */
    public static int getPageHeight() {
        return pageHeight;
    }

    /**
     * Gets the element's current x.
     * 
     * @param index
     *            the element's index in elements.bitmaps
     * @return the element's current x
     */
    public static int getElementX(int index) {
        return !cancelled ? elements.bitmaps[index].getCurrentX() : 0;
    }

    /**
     * Builds the page label.
     * 
     * @param number
     *            the page
     * @param max
     *            the max page
     * @return the string
     */
    final String buildPageLabel(int number, int max) {
        // The label is the page number, the localized word from R.string.of, and the page count,
        // separated by spaces.
        StringBuilder s = new StringBuilder(2).append(number).append(
                ' ').append(bookTitle).append(
                ' ').append(max);
        return s.toString();
    }

    /**
     * Adds edpi=3 with "?" or "&" as needed: "a.html" becomes "a.html?edpi=3" and "a?x=1" becomes
     * "a?x=1&edpi=3".
     */
    private static String appendEdpi(String url) {
        StringBuilder sb = new StringBuilder(4).append(url);
        sb.append(url.contains("?") ? '&' : '?').append("edpi").append('=').append('3');
        return sb.toString();
    }

    static boolean hasPageImage(Player player, int child) {
        // A page counts as present only when its drawable has a positive width.
        return player.pageViews[child].getDrawable() != null
                && player.pageViews[child].getDrawable().getIntrinsicWidth() > 0;
    }

    /**
     * Moves to the page below (mode). Returns false when there is none; pivot −1 picks the
     * downward animations.
     */
    final boolean goToDownPage(boolean reload) {
        boolean result = true;
        selectedIndex = -1;
        if (getDownPage() != -1) {
            loadPageImage(currentPage, pageAnimator.getDisplayedChild());
            pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
            loadingBar.setVisibility(View.VISIBLE);

            final int originalPageId = currentPage;
            final int targetPageId = pageNavigator.getMode(currentPage);
            currentPage = targetPageId;
            busy = true;
            targetPage = targetPageId;
            setPageAnimations(targetPageId, pageAnimator.getDisplayedChild(), -1.0F);
            int newPageRank = pageNavigator.getOrder(targetPageId);
            pageAnimator.setDisplayedChild(newPageRank);
            lastPageChangeTime = SystemClock.uptimeMillis();
            // The reverse twin of goToUpPage's preload, which takes the page left.
            Thread loadThread = new Thread(new PreloadAllReverseTask(this, reload, originalPageId,
                    targetPageId), "***goToDownPage");
            loadThread.setPriority(Thread.NORM_PRIORITY);
            loadThread.start();
            fitPageToView(targetPageId);
            restorePageSize(this, targetPageId);
            applyPageMatrix(pageAnimator.getDisplayedChild());
            pageLabel.setText(buildPageLabel(targetPageId, pageCount2));
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the element's top edge.
     * 
     * @param index
     *            the element's index in elements.bitmaps
     * @return the element's top edge
     */
    public static int getElementTop(int index) {
        return !cancelled ? elements.bitmaps[index].getTop() : 0;
    }

    /**
     * Sets the image view tag id.
     * 
     * @param rank
     *            the rank
     * @param id
     *            the id
     */
    final void setPageViewId(int rank, int id) {
        pageViews[rank].setId(id);
    }

    static void checkPhotoGalleryActivation(Player player) {
        Thread thread = new Thread(new PlaybackStateChecker(player), "***checkPhotoGalleryActivation");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Showing the strip also shows the bars and highlights the current page's thumbnail.
     */
    private void toggleThumbnailBar(boolean show) {
        if (show) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    com.landrover.officialmagazine.R.anim.slide_in_bottom);
            animation.setDuration(300);
            animation.setInterpolator(slideInterpolator);
            setControlsVisible(true);
            scrollView.startAnimation(animation);
            scrollView.setVisibility(View.VISIBLE);
            highlightThumbnail(currentPage);
        }
        else {
            Animation animation = AnimationUtils.loadAnimation(this,
                    com.landrover.officialmagazine.R.anim.slide_out_bottom);
            animation.setInterpolator(slideInterpolator);
            animation.setDuration(300);
            scrollView.startAnimation(animation);
            scrollView.setVisibility(View.GONE);
        }
    }

    public static boolean isPagingEnabled() {
        return true;
    }

    /**
     * Gets the element's left edge.
     * 
     * @param index
     *            the element's index in elements.bitmaps
     * @return the element's left edge
     */
    public static int getElementLeft(int index) {
        return !cancelled ? elements.bitmaps[index].getLeft() : 0;
    }

    private void loadPageImage(int targetPage, int nextChild) {
        // When the recorded size of the page no longer matches the size noted when it was shown,
        // the slot gets the current matrix, the noted size is written back, and the page is
        // decoded again.
        if (displayedPage != pageWidths[targetPage - 1] || currentIndex != pageHeights[targetPage - 1]) {
            applyPageMatrix(nextChild);
            pageWidths[targetPage - 1] = displayedPage;
            pageHeights[targetPage - 1] = currentIndex;
            // For the first page of a spread (not page 1 and not a last lone spread), the
            // following page goes back to the edition's design page size.
            if (spreadSizes[pendingPage] > 1 && targetPage - 1 != 0 && !isOutOfRange(targetPage)) {
                pageWidths[targetPage] = pageWidth;
                pageHeights[targetPage] = pageHeight;
            }
            (new PageImageTask(this, (byte) 0)).execute(new Integer[]{nextChild, targetPage, 0, 0, 0, currentPage, 0});
        }
    }

    /** Records the size of the page just shown, which loadPageImage compares when it is left. */
    static void restorePageSize(Player player, int page) {
        int index = page - 1;
        player.displayedPage = player.pageWidths[index];
        player.currentIndex = player.pageHeights[index];
    }

    public static boolean isZoomEnabled() {
        return true;
    }

    public static int getElementRight(int index) {
        return !cancelled ? elements.bitmaps[index].getRight() : 0;
    }

    static void emptyHook() {}

    /**
     * Shows the page asynchronously.
     * 
     * @param mapKey
     *            the map key
     */
    public static void showPageAsync(int mapKey) {
        // Starts the picture's prepared animation on the main thread, posting it there when called
        // from a worker. Unknown ids are ignored.
        int pageRank = elements.indexOfPage(mapKey);
        if (pageRank != -1) {
            if (isUiThread()) {
                unloadPage(pageRank);
            }
            else {
                uiHandler.post(new IndexTask(pageRank));
            }
        }
    }

    /**
     * An unset start x takes xSet, which also fills an unset end x. Failing that it takes the
     * frame's x, with relative offset −1.
     */
    static void setDefaultStartPage(AnimCommand command, int value) {
        if (command.xFrom == Integer.MAX_VALUE) {
            if (command.xSet != Integer.MAX_VALUE) {
                command.xFrom = command.xSet;
                command.xFromRelative = command.xSetRelative;
                if (command.xTo == Integer.MAX_VALUE) {
                    command.xTo = command.xSet;
                    command.xToRelative = command.xSetRelative;
                }
            }
            else {
                command.xFrom = value;
                command.xFromRelative = -1;
            }
        }
    }

    static void showOfflineDialog(Player player) {
        // A non-cancelable dialog with one Continue button, saying the content is not available
        // offline.
        String message = player.getResources().getString(com.landrover.officialmagazine.R.string.unavailable_offline);
        AlertDialog dialog = new AlertDialog.Builder(player).create();
        dialog.setTitle(player.getResources()
                .getString(com.landrover.officialmagazine.R.string.offline_mode_capitalized));
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                player.getResources().getString(com.landrover.officialmagazine.R.string.continue_caption),
                new NoOpDialogListener2(player));
        dialog.setIcon(player.createAppIcon());
        dialog.show();
    }

    /** Six loading steps are counted for every page of the spread. */
    static boolean isPageFullyLoaded(Player player, int child) {
        // For spreads of 2, the slot is fully loaded at a count of 12.
        return player.loadCounters[child] == spreadSizes[pendingPage] * 6;
    }

    static int getPageViewId(Player player, int child) {
        return player.pageViews[child].getId();
    }

    static void emptyPageHook() {}

    static void setDefaultEndPage(AnimCommand command, int value) {
        if (command.yFrom == Integer.MAX_VALUE) {
            if (command.ySet != Integer.MAX_VALUE) {
                command.yFrom = command.ySet;
                command.yFromRelative = command.ySetRelative;
                if (command.yTo == Integer.MAX_VALUE) {
                    command.yTo = command.ySet;
                    command.yToRelative = command.ySetRelative;
                }
            }
            else {
                command.yFrom = value;
                command.yFromRelative = -1;
            }
        }
    }

    static int offsetPageNumber(int page) {
        // Page 1 gives 2; any other page is moved on by 2, so 5 gives 7.
        return page == 1 ? 2 : page + 2;
    }

    static void emptyLayoutHook() {}

    /**
     * Alpha works like x: set value first, then the frame's value.
     */
    static void setDefaultLeft(AnimCommand command, int value) {
        if (command.alphaFrom == Integer.MAX_VALUE) {
            if (command.alphaSet != Integer.MAX_VALUE) {
                command.alphaFrom = command.alphaSet;
                if (command.alphaTo == Integer.MAX_VALUE) {
                    command.alphaTo = command.alphaSet;
                }
            }
            else {
                command.alphaFrom = value;
            }
        }
    }

    static int getDisplayedChild() {
        return pageAnimator.getDisplayedChild();
    }

    /**
     * Zoom works like x: set value first, then the frame's value.
     */
    static void setDefaultTop(AnimCommand command, int value) {
        if (command.zoomFrom == Integer.MAX_VALUE) {
            if (command.zoomSet != Integer.MAX_VALUE) {
                command.zoomFrom = command.zoomSet;
                if (command.zoomTo == Integer.MAX_VALUE) {
                    command.zoomTo = command.zoomSet;
                }
            }
            else {
                command.zoomFrom = value;
            }
        }
    }

    /**
     * Rotation works like x: set value first, then the frame's value.
     */
    static void setDefaultRight(AnimCommand command, int value) {
        if (command.rotateFrom == Integer.MAX_VALUE) {
            if (command.rotateSet != Integer.MAX_VALUE) {
                command.rotateFrom = command.rotateSet;
                if (command.rotateTo == Integer.MAX_VALUE) {
                    command.rotateTo = command.rotateSet;
                }
            }
            else {
                command.rotateFrom = value;
            }
        }
    }

    /**
     * Checks whether all required items of the pages in the spread starting at
     * the given page are loaded.
     */
    static boolean arePageItemsLoaded(Player player, int page) {
        boolean loaded = false;
        // getSpreadEndPage returns the exclusive end index, so on page 4 in spreads of 2 the loop
        // covers indices 3 and 4, which are pages 4 and 5.
        int last = player.getSpreadEndPage(page);
        // Returns false at the first required item that is not loaded; pages without content are
        // skipped. When busy turns true the loops stop early and true is returned.
        for (int i = page - 1; !player.busy && i < last; i++) {
            if (book.cells[i].isIncomplete()) {
                int length = book.cells[i].images.length;
                for (int j = 0; !player.busy && j < length; j++) {
                    if (book.cells[i].images[j].preload && !isLoaded(book.cells[i].images[j].id)) {
                        return loaded;
                    }
                }
            }
        }
        return true;
    }

    static void collectGarbage() {
        System.gc();
    }

    static void setDefaultBottom(AnimCommand command, int value) {
        if (command.xTo == Integer.MAX_VALUE) {
            command.xTo = value;
            command.xToRelative = -1;
        }
    }

    /**
     * Queues the page's preload pictures and starts loading those not yet loaded or loading. It
     * stops once the reader has left the page's spread.
     */
    static void loadPageItems(Player player, int page) {
        if (!player.isLoadingCancelled(page)) {
            int index = page - 1;
            int length = book.cells[index].images.length;
            for (int i = 0; !player.isLoadingCancelled(page) && i < length; i++) {
                if (book.cells[index].images[i].preload) {
                    int itemId = book.cells[index].images[i].id;
                    if (!player.isLoadingCancelled(page) && !isItemQueued(page, itemId)) {
                        // A high-priority picture goes to the front of the queue.
                        queueItem(page, itemId, book.cells[index].images[i].highPriority);
                    }
                    if (player.isLoadingCancelled(page)) {
                        return;
                    }
                    if (!isLoaded(itemId) && !isItemLoading(itemId)) {
                        new PictureLoadTask(player, (byte) 0)
                                .execute(new Integer[]{pageAnimator.getDisplayedChild(), index,
                                elements.indexOfPage(itemId), 1, 0});
                    }
                }
            }
        }
    }

    static void setDefaultFallback(AnimCommand command, int value) {
        if (command.yTo == Integer.MAX_VALUE) {
            command.yTo = value;
            command.yToRelative = -1;
        }
    }

    /**
     * Starts caching the files of the page that follows in the direction of
     * travel.
     */
    static void updateFileCache(Player player, int page) {
        int cachePage;
        int verticalPage;
        // Moving forward prefers the page below a parent and falls back to the next page. Moving
        // back prefers the page above and falls back to the previous one.
        if (player.previousPage < page) {
            if (!player.pageNavigator.isVisible(page)) {
                cachePage = player.pageNavigator.getStart(page);
            }
            else {
                cachePage = player.pageNavigator.getMode(page);
                if (cachePage == -1) {
                    cachePage = player.pageNavigator.getStart(page);
                }
            }
            verticalPage = player.pageNavigator.getMode(page);
        }
        else {
            if (!player.pageNavigator.isVisible(page)) {
                cachePage = player.pageNavigator.getEnd(page);
            }
            else {
                cachePage = player.pageNavigator.getDepth(page);
                if (cachePage == -1) {
                    cachePage = player.pageNavigator.getEnd(page);
                }
            }
            verticalPage = player.pageNavigator.getDepth(page);
        }
        // cachePage is 1-based here and converted to an index; only a page's pictures are
        // cached ahead.
        if (cachePage != -1 && cachePage <= player.pageCount) {
            cachePage--;
            if (!book.cells[cachePage].hasNoPictures()) {
                Thread thread = new Thread(new PreloadCounter(player, cachePage, verticalPage));
                thread.setName("***updateFileCache");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }
    }
	private static float pagingTouchSlop;
	int startPage;
	private float displayWidth;
	private float contentWidth;
	int[] pageHistory;
	float centerY;
	ImageView backgroundImage;
	ImageView leftArrowImage;
	ImageView rightArrowImage;
	RelativeLayout mainLayout;
	RelativeLayout pageLayout;
	RelativeLayout controlsLayout;
	ImageView splashImage;

	/**
	 * Gets the page file (downloaded or cached), reads its size, and notes the page's sample size
	 * and decoded size. Returns null for page numbers outside 1 to pageCount2 or when the download
	 * throws.
	 */
	final String getPagePath(int p) {
		String pagePath = null;
		int arrayIndex;

		// Pages are numbered from 1 and the arrays from 0.
		if (p <= pageCount2 && p >= 1) {
			arrayIndex = p - 1;
			String pageUrl = buildRequestUrl(baseUrl, pageNames[arrayIndex],
					authToken, editionName);
			try {
				pagePath = ResourceCache.downloadPage(pageUrl, editionId, p,
						pageDownloaded[arrayIndex]);
				BitmapFactory.Options cbo = new BitmapFactory.Options();
				cbo.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeFile(pagePath, cbo);
					pageDownloaded[arrayIndex] = true;
					// Each page first gets the large sample size. A page shown in a spread then
					// gets largePageSampling in its place.
					pageSampleSizes[arrayIndex] = pageSampling; // default

					// A 2048 px wide page with sample size 2 is noted as 1024 px.
					pageWidths[arrayIndex] = cbo.outWidth
							/ pageSampleSizes[arrayIndex];
					pageHeights[arrayIndex] = cbo.outHeight
							/ pageSampleSizes[arrayIndex];

					if (pendingPage != -1
							&& spreadSizes[pendingPage] > 1) {
						pageSampleSizes[arrayIndex] = largePageSampling;
						// the first page and a trailing single page are shown alone
						if (p == 1 || isOutOfRange(p)
								&& pageCount2
										% spreadSizes[pendingPage] == 0) {
							pageWidths[arrayIndex] = cbo.outWidth
									/ pageSampleSizes[arrayIndex];
							pageHeights[arrayIndex] = cbo.outHeight
									/ pageSampleSizes[arrayIndex];

						} else {
							// Both pages of a spread share one file whose width counts both pages:
							// 2048 px × 2 ÷ 2 gives 2048 px for each, and the following page is
							// marked downloaded.
							pageDownloaded[arrayIndex + 1] = true;
							pageWidths[arrayIndex] = cbo.outWidth
									* spreadSizes[pendingPage]
									/ pageSampleSizes[arrayIndex];
							pageHeights[arrayIndex] = cbo.outHeight
									/ pageSampleSizes[arrayIndex];
							pageSampleSizes[arrayIndex + 1] = pageSampleSizes[arrayIndex];
							pageWidths[arrayIndex + 1] = pageWidths[arrayIndex];

							pageHeights[arrayIndex + 1] = pageHeights[arrayIndex];
						}
					}
				} catch (Error e) {
					Log.e("eDitionPlayer.Player", "loadPageAsync: "
							+ e.getMessage());
					System.gc();
				}
			} catch (Exception e) {
				Log.e("eDitionPlayer.Player", "loadPageAsync.Error" + " (p="
						+ p + "): " + e.getMessage());
			}
		}
		return pagePath;
	}

	
	static void setDefaultP(AnimCommand ac, int v)
	{
		if(ac.alphaTo == Integer.MAX_VALUE)
			ac.alphaTo = v;
	}
	
	static void clearPageViewId(Player player, int slot) {
		player.pageViews[slot].setId(0);
	}
	
	/**
	 * Fits the page to the screen. For a 1024x1366 page on an 800x1280 view, minScale is
	 * min(0.781, 0.937) = 0.781, and the page is centred with a top margin of about 106 px.
	 * baseMatrix keeps this state for zoom resets.
	 */
	final void fitPageToView(int p) {
		float pw = pageWidths[p - 1];
		float ph = pageHeights[p - 1];
		updateScreenSize();
		minScale = Math.min(viewWidth / pw, viewHeight / ph);
		pageMatrix3.reset();
		pageMatrix3.postScale(minScale, minScale);
		pageMatrix3.postTranslate(centerX - pw * minScale / 2, centerY - ph
				* minScale / 2);
		baseMatrix.set(pageMatrix3);

		updateMaxZoom();
		// baseWidth is always 4, the largest zoom factor, and contentWidth is the largest scale;
		// the pinch code clamps to them.
		baseWidth = displayWidth / minScale;
		contentWidth = minScale * baseWidth;
	}
	
	
	static void setDefaultM(AnimCommand ac, int v)
	{
		if(ac.zoomTo == Integer.MAX_VALUE)
			ac.zoomTo = v;
	}
	
	final void applyPageMatrix(int p) {
		pageViews[p].setImageMatrix(pageMatrix3);
		
	}
	
	static void applyDefaultRow(AnimCommand ac, int r)
	{
		if(ac.rotateTo == Integer.MAX_VALUE)
			ac.rotateTo = r;
	}
	
	/**
	 * Hides the bottom, middle and top layers of the slot.
	 */
	final void resetPageFlags(int page) {
		setSectionVisibility(page, 1, false);
		setSectionVisibility(page, 2, false);
		setSectionVisibility(page, 3, false);
	}
	

	/**
	 * Like isLoading, but for any page.
	 */
	final boolean isOutOfRange(int p) {
		if (!forceReload)
			return p + spreadSizes[pendingPage] > pageCount2;
		
		return pageNavigator.getStart(p) == -1;
	}
	
	static int getSpreadStart(int p)
	{
		// Page 1 is its own spread; other pages round down to a multiple of the spread size. In
		// spreads of 2, pages 4 and 5 give 4 and page 3 gives 2.
		int sp = p >= 2 ? p - (p % spreadSizes[pendingPage]) : 1;
		return sp;			
	}

	
	/**
	 * Slots 0 to 2 form a ring in which the next slot follows. For higher slots, the code picks
	 * the base slot that holds the highest page in pageHistory, skipping −1 entries and keeping 0
	 * when none is higher.
	 */
	final int findLatestSlot(int p) {
		int z = 0;
		if (p <= 2) {
			int n = p + 1;
			z = n > 2 ? 0 : n;
		} else {
			int v = pageHistory[p];
			for (int i = 0; i < 3; i++) {
				if (pageHistory[i] == -1)
					continue;

				if (v < pageHistory[i]) {
					v = pageHistory[i];
					z = i;
				}
			}
		}
		return z;

	}

	/**
	 * Makes loaders for the previous and next spreads and notes all three pages in pageHistory.
	 * getPagePath may download, so the calling thread blocks until both files are there.
	 */
	static PageInfo[] loadNeighbourPages(Player player, int slot) {
		PageInfo[] loaders = new PageInfo[2];
		int nextPage;
		int previousPage;
		if (currentPage == 1) {
			nextPage = player.getNextPage();
			previousPage = -1;
		} else if (player.isLoading()) {
			previousPage = player.getPreviousPage();
			nextPage = -1;
		} else {
			previousPage = player.getPreviousPage();
			nextPage = player.getNextPage();
		}
		if (slot == -1) {
			slot = pageAnimator.getDisplayedChild();
		}
		player.pageHistory[slot] = currentPage;
		int previousSlot = player.findEarliestSlot(slot);
		int nextSlot = player.findLatestSlot(slot);
		if (currentPage > 1 && previousPage != -1) {
			loaders[0] = new PageInfo(player, previousSlot, previousPage, player.getPagePath(previousPage));
		}
		if (!player.isLoading() && nextPage != -1) {
			loaders[1] = new PageInfo(player, nextSlot, nextPage, player.getPagePath(nextPage));
		}
		player.pageHistory[previousSlot] = previousPage;
		player.pageHistory[nextSlot] = nextPage;
		return loaders;
	}
	
	/**
	 * Like findLatestSlot, but picks the previous ring slot, or the base slot holding the lowest
	 * page.
	 */
	final int findEarliestSlot(int p) {
		int z = 2;
		if (p <= 2) {
			int n = p - 1;
			z = n < 0 ? 2 : n;

		} else {
			int v = pageHistory[p];
			for (int i = 0; i < 3; i++) {
				if (pageHistory[i] == -1)
					continue;

				if (v > pageHistory[i]) {
					v = pageHistory[i];
					z = i;
				}
			}
		}
		return z;
	}

	static void playNotificationSound(Player player) {
		try {
			// Type 2 is the notification sound.
			Uri defaultUri = RingtoneManager.getDefaultUri(2);
			RingtoneManager.getRingtone(player.getApplicationContext(), defaultUri).play();
		} catch (Exception e) {
			// the sound is optional
		}
	}

	/**
	 * Makes up to four loaders: previous, next, the page below and the page above. Slots come from
	 * the table's order; unknown ones fall back to the ring neighbours of the shown slot or to
	 * slot 3.
	 */
	static PageInfo[] loadSpreadPages(Player player, int slot) {
		PageInfo[] loaders = new PageInfo[4];
		int previousPage = player.getPreviousPage();
		int nextPage = player.getNextPage();
		int mainPage;
		int secondPage;
		int firstPage;
		if (!player.pageNavigator.hasId(currentPage)) {
			secondPage = player.pageNavigator.getMode(currentPage);
			mainPage = currentPage;
			firstPage = -1;
		} else {
			firstPage = player.pageNavigator.getDepth(currentPage);
			secondPage = player.pageNavigator.getMode(currentPage);
			mainPage = player.pageNavigator.getId(currentPage);
			if (mainPage == -1) {
				mainPage = currentPage;
			}
		}
		if (slot == -1) {
			slot = pageAnimator.getDisplayedChild();
		}
		player.pageHistory[slot] = currentPage;
		int previousSlot = player.pageNavigator.getOrder(previousPage);
		int nextSlot = player.pageNavigator.getOrder(nextPage);
		int firstSlot = player.pageNavigator.getOrder(firstPage);
		int secondSlot = player.pageNavigator.getOrder(secondPage);
		if (previousSlot == -1) {
			previousSlot = slot - 1;
			if (previousSlot == -1) {
				previousSlot = 2;
			}
		}
		if (nextSlot == -1) {
			nextSlot = slot + 1;
			if (nextSlot > 2) {
				nextSlot = 0;
			}
		}
		if (firstSlot == -1) {
			firstSlot = 3;
		}
		if (secondSlot == -1) {
			secondSlot = 3;
		}
		if (currentPage > 1 && previousPage != -1) {
			loaders[0] = new PageInfo(player, previousSlot, previousPage, player.getPagePath(previousPage));
		}
		if (!player.isLoading() && nextPage != -1) {
			loaders[1] = new PageInfo(player, nextSlot, nextPage, player.getPagePath(nextPage));
		}
		if (secondPage != -1) {
			loaders[2] = new PageInfo(player, secondSlot, secondPage, player.getPagePath(secondPage));
		}
		if (firstPage != -1) {
			loaders[3] = new PageInfo(player, firstSlot, firstPage, player.getPagePath(firstPage));
		}
		player.pageHistory[previousSlot] = previousPage;
		player.pageHistory[nextSlot] = nextPage;
		int foundSlot = player.pageNavigator.getOrder(mainPage);
		int mainSlot = foundSlot != -1 ? foundSlot : slot;
		player.pageHistory[mainSlot] = mainPage;
		if (player.pageNavigator.hasId(currentPage) || !player.pageNavigator.hasId(currentPage)) {
			player.pageHistory[secondSlot] = secondPage;
			player.pageHistory[firstSlot] = firstPage;
		}
		return loaders;
	}

	static String pageText(Player player, int page) {
		return player.buildPageLabel(1, page);
	}
	
	/**
	 * Status 1 marks a picture whose load is running.
	 */
	static boolean isFlagged(int page) {		
		int elementIndex = elements.indexOfPage(page);
		return elementIndex != -1 && elements.bitmaps[elementIndex].status == 1; 
	}
	Matrix matrix;
	private String cachePath;
	private String baseUrl3;
	private String issueFolder;
	private String accessToken;
	private String cssStyle;
	private String languageCode;
	/**
	 * Body font size in px taken from the text box CSS, 16 by default.
	 */
	private int baseId;
	private List fonts;
	private boolean eventsLoaded;
	private boolean hasTextBoxes;
	String issueName;
	String dataVersion;
	private String locale;
	boolean hiresHtml5;
	private ItemInfo library;
	private SkinConfig defaultLinkStyle;
	int backgroundColor;
	/**
	 * Pages per spread in landscape, from landscape_nop.
	 */
	private int landscapeNop;
	/**
	 * Pages per spread in portrait, from portrait_nop.
	 */
	private int landscapePages;
	private String[] contentTitles;
	int[] contentIds;
	/**
	 * Edition events by type; key 1 holds the onexitpubl actions that finish passes back.
	 */
	private LinkedHashMap eventMap;
	/**
	 * Records where parsing is (section, page, item, id, step), so that an error message can name
	 * the spot.
	 */
	private LoadState bookmarkStore;
	boolean isFlipping;
	LinkListener swipeListener = new YouTubeLinkOpener(this);

	/** A reader that only parses edition XMLs, for FrontEnd's download of all issues; made on the main thread. */
	static Player editionParser(Context context) {
		// The bare instance gets a context for resources and preferences without going through the
		// activity lifecycle.
		final Player reader = new Player();
		reader.attachBaseContext(context);
		return reader;
	}

	/** Readies the parser for one edition, whose XML loadEdition then reads from its cache folder. */
	final void prepareEdition(int id, String xmlUrl, int pageCount, ItemInfo item, boolean lowMemory) {
		editionId = id;
		allowDownload = true;
		dataVersion = xmlUrl;
		pageCount2 = pageCount;
		library = item;
		isLowResDevice = lowMemory;
		// Its text box tasks fetch nothing: the download fetches the boxes.
		busy = true;
	}

	/**
	 * Reads the edition XML into contents, pageNavigator and book. Returns 0 on success, 203 or
	 * 209 for a token error, 900001 when no file could be had, and 900000 when parsing fails, in
	 * which case the cache file is deleted so that the next start downloads it again. Sections are
	 * read in order, and errorCode and bookmarkStore record the place reached.
	 */
	protected final int loadEdition(boolean checkCache) throws MalformedURLException, ParserConfigurationException {
		this.bookmarkStore = new LoadState((byte) 0);
		this.bookmarkStore.setSource("file");
		int errorCode = 10;
		File localFile1 = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId);
		if (!localFile1.isDirectory()) {
			localFile1.mkdirs();
		}
		// The cache file name is the MD5 hex of "data.dump" in the edition's folder.
		String fileMd5Path = localFile1 + "/" + Common.md5Hex("data.dump");
		DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder fileXMLParser = localDocumentBuilderFactory.newDocumentBuilder();
		Document localDocument = null;
		File localFile2 = null;
		boolean cached = false;
		if (checkCache) {
			localFile2 = new File(fileMd5Path);
			if (localFile2.exists()) {
				try {
					localDocument = fileXMLParser.parse(localFile2);
					cached = true;
				} catch (Exception e) {
					Log.e("eDitionPlayer.Player", "getAndParseEditionXML.parse: " + e.getMessage());
				}
			}
		}
		// Downloads in 8 KB blocks when allowed and nothing cached was parsed. A failure turns
		// downloads off and falls back to any older file.
		if ((allowDownload) && (!cached)) {
			this.bookmarkStore.setSource("download");
			errorCode = 20;
			URL url = new URL("http://content.publisher.example/" + this.dataVersion);
			try {
				InputStream fromHttp = url.openStream();
				FileOutputStream fileOS = new FileOutputStream(fileMd5Path);
				DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(fileOS, 8192));
				byte[] arrayOfByte = new byte[8192];
				while (true) {
					int j = fromHttp.read(arrayOfByte);
					if (j == -1) {
						break;
					}
					writer.write(arrayOfByte, 0, j);
				}
				fromHttp.close();
				writer.close();
				fileOS.close();
			} catch (Exception ex) {
				Log.e("eDitionPlayer.Player", "getAndParseEditionXML.download: (" + errorCode + ") " + ex.getMessage());
				allowDownload = false;
			}
		}
		if (!new File(fileMd5Path).exists()) {
			return 900001;
		}
		try {
			NodeList localNodeList1;
			NodeList localNodeList2;
			Node localNode1;
			Node localNode2;
			NamedNodeMap localNamedNodeMap;
			this.bookmarkStore.setSource("check");
			errorCode = 30;
			if (!cached) {
				localDocument = fileXMLParser.parse(new File(fileMd5Path));
			}
			localDocument.getDocumentElement().normalize();
			localNodeList1 = localDocument.getElementsByTagName("tokenerror");
			// A token error stops parsing: 209 is passed on and every other number becomes 203.
			if ((localNodeList1 != null) && (localNodeList1.getLength() > 0)
					&& (localNodeList1.item(0).getAttributes().getNamedItem("number") != null)) {
				int j = Common.parseIntOrDefault(localNodeList1.item(0).getAttributes().getNamedItem("number").getNodeValue(), -1);
				switch (j) {
				case 203:
					return 203;
				case 209:
					return 209;
				default:
					return 203;
				}
			}
			localNodeList1 = localDocument.getElementsByTagName("content");
			this.contentTitles = new String[localNodeList1.getLength()];
			this.contentIds = new int[this.contentTitles.length];
			this.bookmarkStore.setSource("TOC");
			errorCode = 40;
			for (int j = 0; j < localNodeList1.getLength(); j++) {
				Node d1Node = localNodeList1.item(j);
				// Each content entry's title is its first child's text; its page id sits on the
				// entry's grandparent.
				this.contentTitles[j] = d1Node.getFirstChild().getTextContent();
				this.contentIds[j] = Integer.parseInt(d1Node.getParentNode().getParentNode().getAttributes().getNamedItem("id").getNodeValue());
			}
			this.bookmarkStore.setSource("head");
			errorCode = 41;
			localNodeList1 = localDocument.getElementsByTagName("pageWidth");
			pageWidth = Integer.parseInt(localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue());
			errorCode = 42;
			localNodeList1 = localDocument.getElementsByTagName("pageHeight");
			pageHeight = Integer.parseInt(localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue());
			errorCode = 43;
			localNodeList1 = localDocument.getElementsByTagName("AllPages");
			// A page count that differs from the intent's resizes the per-page arrays, which drops
			// their contents.
			if (this.pageCount2 != Integer.parseInt(localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue())) {
				this.pageCount2 = Integer.parseInt(localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue());
				resetCaches();
			}
			errorCode = 43;
			localNodeList1 = localDocument.getElementsByTagName("publicationLanguage");
			this.locale = localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue();
			errorCode = 50;
			this.contents = new SkinSpec(this.pageCount2);
			this.bookmarkStore.setSource("TabletParams");
			errorCode = 5000000;
			localNodeList1 = localDocument.getElementsByTagName("ipad");
			localNode1 = localNodeList1.item(0);
			// This section comes before the pages, so hiresHtml5 is known when page names are
			// built.
			if (localNode1 != null) {
				localNodeList2 = localNode1.getChildNodes();
				if (localNodeList2 != null) {
					for (int i = 0; i < localNodeList2.getLength(); i++) {
						localNode2 = localNodeList2.item(i);
						this.bookmarkStore.setEndFrame(i);
						if (localNode2.getNodeType() == 1) {
							if (localNode2.getNodeName().equals("portrait_nop")) {
								this.landscapePages = Integer.parseInt(localNode2.getAttributes().getNamedItem("dat").getNodeValue());
							} else if (localNode2.getNodeName().equals("landscape_nop")) {
								this.landscapeNop = Integer.parseInt(localNode2.getAttributes().getNamedItem("dat").getNodeValue());
							} else if (localNode2.getNodeName().equals("backgroundColor")) {
								// Subtracting 0x1000000 gives the colour an opaque alpha:
								// "0x112233" becomes 0xFF112233 as an int.
								this.backgroundColor = (Integer.decode(localNode2.getAttributes().getNamedItem("dat").getNodeValue()).intValue() - 16777216);
							} else if (localNode2.getNodeName().equals("locked_orientation")) {
								String orientation = localNode2.getAttributes().getNamedItem("dat").getNodeValue();
								// 1 = landscape, 2 = portrait
								if (orientation.equalsIgnoreCase("LANDSCAPE")) {
									this.animationDuration = 1;
								} else if (orientation.equalsIgnoreCase("PORTRAIT")) {
									this.animationDuration = 2;
								}
							} else if ((localNode2.getNodeName().equals("useHiresHTML5")) && (!this.isLowResDevice) && (!this.isFlipping)) {
								this.hiresHtml5 = localNode2.getAttributes().getNamedItem("dat").getNodeValue().equals("1");
							}
						}
					}
				}
			}
			Log.d("eDitionPlayer.Player", "landscapeNofP=" + this.landscapeNop + " portraitNofP=" + this.landscapePages);
			this.bookmarkStore.setSource("pages");
			errorCode = 1000;
			this.pageNavigator = new ChannelTable(this.pageCount2);
			int parentPage = -1;
			int subpageCount = 0;
			NodeList localNodeList3 = localDocument.getElementsByTagName("page");
			this.pageNames = new String[this.pageCount2];
			// A sub-page takes the last main page as its parent and marks that parent as having
			// sub-pages. fadein gives transition 2 and every other value 1; hidden pages are made
			// active and spread pages locked.
			for (int i = 0; i < localNodeList3.getLength(); i++) {
				this.bookmarkStore.setEndFrame(i);
				errorCode = 1001 + i;
				Node localNode4 = localNodeList3.item(i);
				int pageId = Integer.parseInt(localNode4.getAttributes().getNamedItem("id").getNodeValue());
				this.bookmarkStore.setStartFrame(pageId);
				int transition;
				int parent;
				if ((localNode4.getAttributes().getNamedItem("subpage") != null) && (localNode4.getAttributes().getNamedItem("subpage").getNodeValue().equals("true"))) {
					this.hasSubpages = true;
					subpageCount += 1;
					if (localNode4.getAttributes().getNamedItem("transition") != null) {
						if (localNode4.getAttributes().getNamedItem("transition").getNodeValue().equals("fadein")) {
							transition = 2;
						} else if (localNode4.getAttributes().getNamedItem("transition").getNodeValue().equals("swipe")) {
							transition = 1;
						} else {
							transition = 1;
						}
					} else {
						transition = 1;
					}
					parent = parentPage;
				} else {
					parent = -1;
					transition = 1;
					parentPage = pageId;
				}
				this.pageNavigator.channels[(pageId - 1)] = new ChannelState(this.pageNavigator, parent, transition);
				if (parent != -1) {
					this.pageNavigator.show(parent);
				}
				if ((localNode4.getAttributes().getNamedItem("hidden") != null) && (localNode4.getAttributes().getNamedItem("hidden").getNodeValue().equals("true"))) {
					this.pageNavigator.activate(pageId);
				}
				if ((localNode4.getAttributes().getNamedItem("spreads") != null) && (localNode4.getAttributes().getNamedItem("spreads").getNodeValue().equals("true"))) {
					this.pageNavigator.lock(pageId);
				}

				// With hires HTML5, page requests use canvas_HD.asp.
				this.pageNames[i] = (this.hiresHtml5 ? localNode4.getAttributes().getNamedItem("canvas").getNodeValue().replace("canvas.asp", "canvas_HD.asp") :
					localNode4.getAttributes().getNamedItem("canvas").getNodeValue());
			}

			this.bookmarkStore.setSource("paths");

			errorCode = 4000000;
			localNodeList1 = localDocument.getElementsByTagName("path");
			localNode1 = localNodeList1.item(0);
			if (localNode1 != null) {
				localNodeList2 = localNode1.getChildNodes();
				if (localNodeList2 != null) {
					for (int i = 0; i < localNodeList2.getLength(); i++) {
						localNode2 = localNodeList2.item(i);
						if (localNode2.getNodeType() == 1) {
							this.bookmarkStore.setEndFrame(i);
							// Only the first global_path is read. Its children override the bases
							// for galleries, videos, scripts and sounds, and each missing one
							// falls back to baseUrl.
							if (localNode2.getNodeName().equals("global_path")) {
								this.baseUrl = localNode2.getAttributes().getNamedItem("path").getNodeValue();
								if (localNode2.getChildNodes().getLength() > 0) {
									for (int m = 0; m < localNode2.getChildNodes().getLength(); m++) {
										if (localNode2.getChildNodes().item(m).getNodeType() == 1) {
											if (localNode2.getChildNodes().item(m).getNodeName().equals("gallerydata_path")) {
												this.baseUrl2 = localNode2.getChildNodes().item(m).getAttributes().getNamedItem("path").getNodeValue();
											} else if (localNode2.getChildNodes().item(m).getNodeName().equals("mp4_path")) {
												this.cachePath = localNode2.getChildNodes().item(m).getAttributes().getNamedItem("path").getNodeValue();
											} else if (localNode2.getChildNodes().item(m).getNodeName().equals("script_path")) {
												this.baseUrl3 = localNode2.getChildNodes().item(m).getAttributes().getNamedItem("path").getNodeValue();
											} else if (localNode2.getChildNodes().item(m).getNodeName().equals("mp3_path")) {
												this.issueFolder = localNode2.getChildNodes().item(m).getAttributes().getNamedItem("path").getNodeValue();
											}
										}
									}
								}
								break;
							}
						}
					}
				}
			}
			if (this.baseUrl == null) {
				this.baseUrl = "http://content.publisher.example/";
			}
			this.baseUrl2 = this.baseUrl2 == null ? this.baseUrl : this.baseUrl2;
			this.cachePath = this.cachePath == null ? this.baseUrl : this.cachePath;
			this.baseUrl3 = this.baseUrl3 == null ? this.baseUrl : this.baseUrl3;
			this.issueFolder = this.issueFolder == null ? this.baseUrl : this.issueFolder;
			this.accessToken = (this.accessToken == null ? this.baseUrl : this.accessToken);
			this.hasSubpages = ((this.hasSubpages) && (subpageCount > 0));
			this.bookmarkStore.setSource("params");
			errorCode = 100000;
			localNodeList1 = localDocument.getElementsByTagName("params");
			if (localNodeList1.getLength() == 1) {
				localNodeList2 = localNodeList1.item(0).getChildNodes();
				for (int i = 0; i < localNodeList2.getLength(); i++) {
					localNode2 = localNodeList2.item(i);
					this.bookmarkStore.setEndFrame(i);
					if (localNode2.getNodeType() == 1) {
						if (localNode2.getNodeName().equals("linkStyle")) {
							this.defaultLinkStyle = SkinSpec.parseSpec(localNode2.getAttributes().getNamedItem("dat").getTextContent());
						} else if (localNode2.getNodeName().equals("subpagesArrow")) {
							// An arrow theme other than default or none becomes the URL of its
							// image.
							this.themeName = localNode2.getAttributes().getNamedItem("dat").getTextContent().toLowerCase(Locale.ENGLISH);
							if ((!this.themeName.equals("default")) && (!this.themeName.equals("none"))) {
								this.themeName = this.baseUrl + this.themeName + "&vn=" + this.authToken + "&vpn=" + this.issueName;
							}
						} else if (localNode2.getNodeName().equals("hideTaskbar")) {
							this.hideTaskbar = localNode2.getAttributes().getNamedItem("dat").getTextContent().toLowerCase(Locale.ENGLISH).equals("true");
						}
					}
				}
			}
			this.bookmarkStore.setSource("RectLinks");
			errorCode = 1000000;
			localNodeList1 = localDocument.getElementsByTagName("links");
			for (int m = 0; m < localNodeList1.getLength(); m++) {
				Node localNode3 = localNodeList1.item(m);
				localNodeList2 = localNode3.getChildNodes();
				// Links belong to the page whose id is on the parent element, minus 1 for the
				// index.
				int i = Integer.parseInt(localNode3.getParentNode().getAttributes().getNamedItem("id").getNodeValue()) - 1;
				this.bookmarkStore.setStartFrame(i + 1);
				errorCode = 1000000 + i * 1000;
				int elementCount = 0;
				for (int k = 0; k < localNodeList2.getLength(); k++) {
					if (localNodeList2.item(k).getNodeType() == 1) {
						elementCount++;
					}
				}
				// Sized by all element children, while only link elements are filled, so other
				// children leave null entries that mounting skips.
				this.contents.entries[i].allocateLinks(elementCount);
				int n = -1;
				for (int i2 = 0; i2 < localNodeList2.getLength(); i2++) {
					localNode2 = localNodeList2.item(i2);
					if ((localNode2.getNodeType() == 1) && (localNode2.getNodeName().equals("link"))) {
						n += 1;
						this.bookmarkStore.setEndFrame(n);
						errorCode += n;
						localNamedNodeMap = localNode2.getAttributes();
						this.contents.entries[i].links[n] = new LinkOptions();
						this.contents.entries[i].links[n].selected = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
						this.bookmarkStore.setSampleSize(this.contents.entries[i].links[n].selected);
						this.contents.entries[i].links[n].left = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
						this.contents.entries[i].links[n].top = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
						this.contents.entries[i].links[n].bottom = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
						this.contents.entries[i].links[n].right = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
						if (localNamedNodeMap.getNamedItem("activeOnObjId") != null) {
							this.contents.entries[i].links[n].defaultIndex = Common.parseIntOrDefault(localNamedNodeMap.getNamedItem("activeOnObjId").getNodeValue(), -1);
						} else {
							this.contents.entries[i].links[n].defaultIndex = -1;
						}
						this.bookmarkStore.setFlags(1);
						if (localNamedNodeMap.getNamedItem("action") != null) {
							this.contents.entries[i].links[n].values = new ArrayList<>(1);
							this.contents.entries[i].links[n].labels = new ArrayList<>(1);
							this.contents.entries[i].links[n].enabledValues = new ArrayList<>(2);
							// A single action is stored first. http values get edpi, and
							// show-object values also record the object id in enabledValues.
							int k = getActionCode(localNamedNodeMap.getNamedItem("action").getNodeValue());
							this.contents.entries[i].links[n].values.add(Integer.valueOf(k));
							if (localNamedNodeMap.getNamedItem("value") != null) {
								String str3;
								if (k != 2) {
									str3 = localNamedNodeMap.getNamedItem("value").getNodeValue();
								} else {
									str3 = appendEdpi(localNamedNodeMap.getNamedItem("value").getNodeValue());
								}
								if (isSpecialLayout(k)) {
									this.contents.entries[i].links[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(str3, 0)));
								}
								this.contents.entries[i].links[n].labels.add(str3);
							} else {
								// an action without a value keeps the labels parallel to the actions
								this.contents.entries[i].links[n].labels.add(null);
							}
						}
						this.bookmarkStore.setFlags(2);
						if ((localNamedNodeMap.getNamedItem("actions") != null) && (localNamedNodeMap.getNamedItem("values") != null)) {
							// a link with only the action lists starts its lists here
							if (this.contents.entries[i].links[n].values == null) {
								this.contents.entries[i].links[n].values = new ArrayList<>();
								this.contents.entries[i].links[n].labels = new ArrayList<>();
								this.contents.entries[i].links[n].enabledValues = new ArrayList<>(2);
							}
							// Lists separated by "||" follow. actions "go||http" with values
							// "5||x.html" add codes 1 and 2 and labels "5" and "x.html?edpi=3".
							String[] arrayOfString1 = localNamedNodeMap.getNamedItem("actions").getNodeValue().split("\\|\\|");
							String[] arrayOfString2 = localNamedNodeMap.getNamedItem("values").getNodeValue().split("\\|\\|");
							for (int k = 0; k < arrayOfString1.length; k++) {
								int actionCode = getActionCode(arrayOfString1[k]);
								this.contents.entries[i].links[n].values.add(Integer.valueOf(actionCode));
								String str3;
								if (actionCode != 2) {
									str3 = arrayOfString2[k];
								} else {
									str3 = appendEdpi(arrayOfString2[k]);
								}
								this.contents.entries[i].links[n].labels.add(str3);
								if (isSpecialLayout(actionCode)) {
									this.contents.entries[i].links[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(str3, 0)));
								}
							}
						}
						this.bookmarkStore.setFlags(3);
						// The style comes from the link's own linkStyle, else the edition default,
						// else a theme for its first action (or −1 with no action).
						if ((this.contents.entries[i].links[n].values != null) && (!this.contents.entries[i].links[n].values.isEmpty())) {
							if (localNamedNodeMap.getNamedItem("linkStyle") != null) {
								this.contents.entries[i].links[n].owner = SkinSpec.parseSpec(localNamedNodeMap.getNamedItem("linkStyle").getTextContent());
							} else if (this.defaultLinkStyle != null) {
								this.contents.entries[i].links[n].owner = this.defaultLinkStyle;
							} else {
								this.contents.entries[i].links[n].owner = createPageTheme(((Integer) this.contents.entries[i].links[n].values.get(0)).intValue());
							}
						} else if (this.defaultLinkStyle != null) {
							this.contents.entries[i].links[n].owner = this.defaultLinkStyle;
						} else {
							this.contents.entries[i].links[n].owner = createPageTheme(-1);
						}
						this.contents.entries[i].links[n].multiSelect = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
					}
				}
			}
			this.bookmarkStore.setSource("PolyLinks");
			errorCode = 2000000;
			localNodeList1 = localDocument.getElementsByTagName("polyLinks");
			for (int m = 0; m < localNodeList1.getLength(); m++) {
				Node localNode3 = localNodeList1.item(m);
				localNodeList2 = localNode3.getChildNodes();
				int i = Integer.parseInt(localNode3.getParentNode().getAttributes().getNamedItem("id").getNodeValue()) - 1;
				this.bookmarkStore.setStartFrame(i + 1);
				errorCode = 2000000 + i * 1000;
				int elementCount = 0;
				for (int k = 0; k < localNodeList2.getLength(); k++) {
					if (localNodeList2.item(k).getNodeType() == 1) {
						elementCount++;
					}
				}
				this.contents.entries[i].allocatePolyLinks(elementCount);
				int n = -1;
				for (int i2 = 0; i2 < localNodeList2.getLength(); i2++) {
					localNode2 = localNodeList2.item(i2);
					if ((localNode2.getNodeType() == 1) && (localNode2.getNodeName().equals("polyLink"))) {
						n += 1;
						this.bookmarkStore.setEndFrame(n);
						errorCode += n;
						localNamedNodeMap = localNode2.getAttributes();
						this.contents.entries[i].polyLinks[n] = new ActiveOptions();
						this.contents.entries[i].polyLinks[n].selected = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
						this.bookmarkStore.setSampleSize(this.contents.entries[i].polyLinks[n].selected);
						if (localNamedNodeMap.getNamedItem("activeOnObjId") != null) {
							this.contents.entries[i].polyLinks[n].defaultIndex = Common.parseIntOrDefault(localNamedNodeMap.getNamedItem("activeOnObjId").getNodeValue(), -1);
						} else {
							this.contents.entries[i].polyLinks[n].defaultIndex = -1;
						}
						String points = localNamedNodeMap.getNamedItem("points").getNodeValue();
						if (!points.equals("")) {
							// Points are "x,y" pairs separated by "*": "10,20*30,40" gives two
							// points, and a pair without two parts leaves a null point.
							String[] pointPairs = points.split("\\*");
							this.contents.entries[i].polyLinks[n].points = new PointF[pointPairs.length];
							for (int k = 0; k < pointPairs.length; k++) {
								String[] coordinates = pointPairs[k].split("\\,");
								if (coordinates.length == 2) {
									this.contents.entries[i].polyLinks[n].points[k] = new PointF(Integer.parseInt(coordinates[0]),
											Integer.parseInt(coordinates[1]));
								}
							}
						}
						this.bookmarkStore.setFlags(1);
						if (localNamedNodeMap.getNamedItem("action") != null) {
							this.contents.entries[i].polyLinks[n].values = new ArrayList<>();
							this.contents.entries[i].polyLinks[n].labels = new ArrayList<>();
							this.contents.entries[i].polyLinks[n].enabledValues = new ArrayList<>(2);
							int k = getActionCode(localNamedNodeMap.getNamedItem("action").getNodeValue());
							this.contents.entries[i].polyLinks[n].values.add(Integer.valueOf(k));
							if (localNamedNodeMap.getNamedItem("value") != null) {
								String str3;
								if (k != 2) {
									str3 = localNamedNodeMap.getNamedItem("value").getNodeValue();
								} else {
									str3 = appendEdpi(localNamedNodeMap.getNamedItem("value").getNodeValue());
								}
								this.contents.entries[i].polyLinks[n].labels.add(str3);
								if (isSpecialLayout(k)) {
									this.contents.entries[i].polyLinks[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(str3, 0)));
								}
							} else {
								// an action without a value keeps the labels parallel to the actions
								this.contents.entries[i].polyLinks[n].labels.add(null);
							}
						}
						this.bookmarkStore.setFlags(2);
						if ((localNamedNodeMap.getNamedItem("actions") != null) && (localNamedNodeMap.getNamedItem("values") != null)) {
							// a link with only the action lists starts its lists here
							if (this.contents.entries[i].polyLinks[n].values == null) {
								this.contents.entries[i].polyLinks[n].values = new ArrayList<>();
								this.contents.entries[i].polyLinks[n].labels = new ArrayList<>();
								this.contents.entries[i].polyLinks[n].enabledValues = new ArrayList<>(2);
							}
							String[] arrayOfString1 = localNamedNodeMap.getNamedItem("actions").getNodeValue().split("\\|\\|");
							String[] arrayOfString2 = localNamedNodeMap.getNamedItem("values").getNodeValue().split("\\|\\|");
							for (int k = 0; k < arrayOfString1.length; k++) {
								int actionCode = getActionCode(arrayOfString1[k]);
								this.contents.entries[i].polyLinks[n].values.add(Integer.valueOf(actionCode));
								String str3;
								if (actionCode != 2) {
									str3 = arrayOfString2[k];
								} else {
									str3 = appendEdpi(arrayOfString2[k]);
								}
								this.contents.entries[i].polyLinks[n].labels.add(str3);
								if (isSpecialLayout(actionCode)) {
									this.contents.entries[i].polyLinks[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(str3, 0)));
								}
							}
						}
						this.bookmarkStore.setFlags(3);
						if ((this.contents.entries[i].polyLinks[n].values != null) && (!this.contents.entries[i].polyLinks[n].values.isEmpty())) {
							if (localNamedNodeMap.getNamedItem("linkStyle") != null) {
								this.contents.entries[i].polyLinks[n].owner = SkinSpec.parseSpec(localNamedNodeMap.getNamedItem("linkStyle").getTextContent());
							} else if (this.defaultLinkStyle != null) {
								this.contents.entries[i].polyLinks[n].owner = this.defaultLinkStyle;
							} else {
								this.contents.entries[i].polyLinks[n].owner = createPageTheme(((Integer) this.contents.entries[i].polyLinks[n].values.get(0)).intValue());
							}
						} else if (this.defaultLinkStyle != null) {
							this.contents.entries[i].polyLinks[n].owner = this.defaultLinkStyle;
						} else {
							this.contents.entries[i].polyLinks[n].owner = createPageTheme(-1);
						}
						this.contents.entries[i].polyLinks[n].multiSelect = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
					}
				}
			}
			this.bookmarkStore.setSource("ShapeLinks");
			errorCode = 3000000;
			localNodeList1 = localDocument.getElementsByTagName("shapeLinks");
			for (int m = 0; m < localNodeList1.getLength(); m++) {
				Node localNode3 = localNodeList1.item(m);
				localNodeList2 = localNode3.getChildNodes();
				int i = Integer.parseInt(localNode3.getParentNode().getAttributes().getNamedItem("id").getNodeValue()) - 1;
				this.bookmarkStore.setStartFrame(i + 1);
				errorCode = 3000000 + i * 1000;
				int elementCount = 0;
				for (int k = 0; k < localNodeList2.getLength(); k++) {
					if (localNodeList2.item(k).getNodeType() == 1) {
						elementCount++;
					}
				}
				this.contents.entries[i].allocateShapeLinks(elementCount);
				int n = -1;
				for (int i2 = 0; i2 < localNodeList2.getLength(); i2++) {
					localNode2 = localNodeList2.item(i2);
					if ((localNode2.getNodeType() == 1) && (localNode2.getNodeName().equals("shapelink"))) {
						n += 1;
						this.bookmarkStore.setEndFrame(n);
						errorCode += n;
						localNamedNodeMap = localNode2.getAttributes();
						this.contents.entries[i].shapeLinks[n] = new RollOptions();
						String shapeParam = localNamedNodeMap.getNamedItem("shapeparam").getNodeValue();
						// The text between the eighth character and the first ")" holds left, top,
						// right and bottom, separated by commas.
						String[] bounds = shapeParam.substring(8, shapeParam.indexOf(")")).split(",");
						this.contents.entries[i].shapeLinks[n].selected = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
						this.bookmarkStore.setSampleSize(this.contents.entries[i].shapeLinks[n].selected);
						this.contents.entries[i].shapeLinks[n].left = Integer.parseInt(bounds[0]);
						this.contents.entries[i].shapeLinks[n].top = Integer.parseInt(bounds[1]);
						this.contents.entries[i].shapeLinks[n].right = Integer.parseInt(bounds[2]);
						this.contents.entries[i].shapeLinks[n].bottom = Integer.parseInt(bounds[3]);
						if (localNamedNodeMap.getNamedItem("activeOnObjId") != null) {
							this.contents.entries[i].shapeLinks[n].defaultIndex = Common.parseIntOrDefault(localNamedNodeMap.getNamedItem("activeOnObjId").getNodeValue(), -1);
						} else {
							this.contents.entries[i].shapeLinks[n].defaultIndex = -1;
						}
						if (localNamedNodeMap.getNamedItem("action") != null) {
							this.contents.entries[i].shapeLinks[n].values = new ArrayList<>();
							this.contents.entries[i].shapeLinks[n].labels = new ArrayList<>();
							this.contents.entries[i].shapeLinks[n].enabledValues = new ArrayList<>(2);
							int k = getActionCode(localNamedNodeMap.getNamedItem("action").getNodeValue());
							this.contents.entries[i].shapeLinks[n].values.add(Integer.valueOf(k));
							if (localNamedNodeMap.getNamedItem("value") != null) {
								String str3;
								if (k != 2) {
									str3 = localNamedNodeMap.getNamedItem("value").getNodeValue();
								} else {
									str3 = appendEdpi(localNamedNodeMap.getNamedItem("value").getNodeValue());
								}
								this.contents.entries[i].shapeLinks[n].labels.add(str3);
								if (isSpecialLayout(k)) {
									// For shape links, only the first comma part of a show-object
									// value is recorded as the object id.
									String[] valueParts = str3.split(",");
									this.contents.entries[i].shapeLinks[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(valueParts[0], 0)));
								}
							} else {
								// an action without a value keeps the labels parallel to the actions
								this.contents.entries[i].shapeLinks[n].labels.add(null);
							}
						}
						this.bookmarkStore.setFlags(1);
						if ((localNamedNodeMap.getNamedItem("actions") != null) && (localNamedNodeMap.getNamedItem("values") != null)) {
							// a link with only the action lists starts its lists here
							if (this.contents.entries[i].shapeLinks[n].values == null) {
								this.contents.entries[i].shapeLinks[n].values = new ArrayList<>();
								this.contents.entries[i].shapeLinks[n].labels = new ArrayList<>();
								this.contents.entries[i].shapeLinks[n].enabledValues = new ArrayList<>(2);
							}
							String[] arrayOfString1 = localNamedNodeMap.getNamedItem("actions").getNodeValue().split("\\|\\|");
							String[] arrayOfString2 = localNamedNodeMap.getNamedItem("values").getNodeValue().split("\\|\\|");
							for (int k = 0; k < arrayOfString1.length; k++) {
								int actionCode = getActionCode(arrayOfString1[k]);
								this.contents.entries[i].shapeLinks[n].values.add(Integer.valueOf(actionCode));
								String str3;
								if (actionCode != 2) {
									str3 = arrayOfString2[k];
								} else {
									str3 = appendEdpi(arrayOfString2[k]);
								}
								this.contents.entries[i].shapeLinks[n].labels.add(str3);
								if (isSpecialLayout(actionCode)) {
									String[] valueParts = str3.split(",");
									this.contents.entries[i].shapeLinks[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(valueParts[0], 0)));
								}
							}
						}
						this.bookmarkStore.setFlags(2);
						if ((this.contents.entries[i].shapeLinks[n].values != null) && (!this.contents.entries[i].shapeLinks[n].values.isEmpty())) {
							if (localNamedNodeMap.getNamedItem("linkStyle") != null) {
								this.contents.entries[i].shapeLinks[n].owner = SkinSpec.parseSpec(localNamedNodeMap.getNamedItem("linkStyle").getTextContent());
							} else if (this.defaultLinkStyle != null) {
								this.contents.entries[i].shapeLinks[n].owner = this.defaultLinkStyle;
							} else {
								this.contents.entries[i].shapeLinks[n].owner = createPageTheme(((Integer) this.contents.entries[i].shapeLinks[n].values.get(0)).intValue());
							}
						} else if (this.defaultLinkStyle != null) {
							this.contents.entries[i].shapeLinks[n].owner = this.defaultLinkStyle;
						} else {
							this.contents.entries[i].shapeLinks[n].owner = createPageTheme(-1);
						}
						this.contents.entries[i].shapeLinks[n].multiSelect = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
					}
				}
			}
			book = new Layout(this.pageCount2);
			this.bookmarkStore.setSource("Interactive");
			errorCode = 6000000;
			localNodeList1 = localDocument.getElementsByTagName("interactive");
			for (int i3 = 0; i3 < localNodeList1.getLength(); i3++) {
				localNode2 = localNodeList1.item(i3);
				localNodeList2 = localNode2.getChildNodes();
				int k = Integer.parseInt(localNode2.getParentNode().getAttributes().getNamedItem("id").getNodeValue()) - 1;
				this.bookmarkStore.setStartFrame(k + 1);
				errorCode = 6000000 + k * 1000;
				this.bookmarkStore.setFlags(1);
				int textBoxCount = 0;
				int audioCount = 0;
				int videoCount = 0;
				int imageCount = 0;
				int youtubeCount = 0;
				int galleryCount = 0;
				// The first pass counts the items of each kind and the second fills them.
				// itemIndex gives every item its position across kinds, wrapped as Image(index,
				// type, id).
				for (int i = 0; i < localNodeList2.getLength(); i++) {
					if (localNodeList2.item(i).getNodeType() == 1) {
						if ((localNodeList2.item(i).getAttributes().getNamedItem("params_edmodul") != null) &&
								(localNodeList2.item(i).getAttributes().getNamedItem("params_edmodul").getNodeValue().equals("gallery"))) {
							galleryCount += 1;
						} else if ((localNodeList2.item(i).getNodeName().equals("eDition_png")) || (localNodeList2.item(i).getNodeName().equals("eDition_jpg")) || (localNodeList2.item(i).getNodeName().equals("eDition_gif"))) {
							imageCount += 1;
						} else if (localNodeList2.item(i).getNodeName().equals("eDition_flv")) {
							videoCount += 1;
						} else if (localNodeList2.item(i).getNodeName().equals("eDition_youtube")) {
							youtubeCount += 1;
						} else if (localNodeList2.item(i).getNodeName().equals("eDition_mp3")) {
							audioCount += 1;
						} else if (localNodeList2.item(i).getNodeName().equals("eDition_textbox")) {
							textBoxCount += 1;
						}
					}
				}
				book.cells[k].setGalleryCount(galleryCount);
				book.cells[k].setImageCount(imageCount);
				book.cells[k].setVideoCount(videoCount);
				book.cells[k].setYoutubeCount(youtubeCount);
				book.cells[k].setAudioCount(audioCount);
				book.cells[k].setTextBoxCount(textBoxCount);
				book.cells[k].allocateItems(textBoxCount + audioCount + videoCount + imageCount + galleryCount + youtubeCount);
				this.bookmarkStore.setFlags(2);
				int itemIndex = -1;
				int textBoxIndex = -1;
				int audioIndex = -1;
				int videoIndex = -1;
				int imageIndex = -1;
				int youtubeIndex = -1;
				int galleryIndex = -1;
				for (int i5 = 0; i5 < localNodeList2.getLength(); i5++) {
					Node localNode5 = localNodeList2.item(i5);
					if (localNode5.getNodeType() != 1) {
						continue;
					}
					if ((localNode5.getAttributes().getNamedItem("params_edmodul") != null) && (localNode5.getAttributes().getNamedItem("params_edmodul").getNodeValue().equals("gallery"))) {
						galleryIndex += 1;
						itemIndex += 1;
						this.bookmarkStore.setEndFrame(galleryIndex);
						errorCode += galleryIndex;
						localNamedNodeMap = localNode5.getAttributes();
						book.cells[k].galleries[galleryIndex] = new GalleryItem();
						book.cells[k].galleries[galleryIndex].id = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
						this.bookmarkStore.setSampleSize(book.cells[k].galleries[galleryIndex].id);
						book.cells[k].galleries[galleryIndex].goToStats = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
						book.cells[k].galleries[galleryIndex].x = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
						book.cells[k].galleries[galleryIndex].y = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
						book.cells[k].galleries[galleryIndex].height = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
						book.cells[k].galleries[galleryIndex].width = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
						book.cells[k].galleries[galleryIndex].designWidth = Integer.parseInt(localNamedNodeMap.getNamedItem("dW").getNodeValue());
						book.cells[k].galleries[galleryIndex].designHeight = Integer.parseInt(localNamedNodeMap.getNamedItem("dH").getNodeValue());
						book.cells[k].galleries[galleryIndex].size = Integer.parseInt(localNamedNodeMap.getNamedItem("size").getNodeValue());
						book.cells[k].galleries[galleryIndex].xmlPath = localNamedNodeMap.getNamedItem("params_xmlpath").getNodeValue();
						// The gallery's XML is read here too. When that fails, the item gets type
						// 99 and the gallery entry becomes null, which mountGalleries skips.
						book.cells[k].galleries[galleryIndex].overlay = loadGalleryXml(book.cells[k].galleries[galleryIndex].id,
								book.cells[k].galleries[galleryIndex].xmlPath, checkCache);
						if (book.cells[k].galleries[galleryIndex].overlay == null) {
							book.cells[k].items[itemIndex] = new Image(galleryIndex, 99, -1);
							String message = "Interactive.PhotoGallery.data is null. (p=" + k + " n=" + galleryIndex
									+ " id=" + book.cells[k].galleries[galleryIndex].id + ")";
							String report = this.debugInfo != null ? message + "\n\n" + this.debugInfo : message;
							Log.e("eDitionPlayer.Player", message);
							saveLastError(report);
							book.cells[k].galleries[galleryIndex] = null;
						} else if (book.cells[k].galleries[galleryIndex].overlay.swipeEnabled) {
							book.cells[k].items[itemIndex] = new Image(galleryIndex, 6, book.cells[k].galleries[galleryIndex].id);
						} else {
							book.cells[k].items[itemIndex] = new Image(galleryIndex, 1, book.cells[k].galleries[galleryIndex].id);
						}
					} else if ((!localNode5.getNodeName().equals("eDition_png")) && (!localNode5.getNodeName().equals("eDition_jpg")) && (!localNode5.getNodeName().equals("eDition_gif"))) {
						if (localNode5.getNodeName().equals("eDition_flv")) {
							videoIndex += 1;
							itemIndex += 1;
							errorCode += galleryIndex;
							localNamedNodeMap = localNode5.getAttributes();
							book.cells[k].videos[videoIndex] = new Column();
							book.cells[k].videos[videoIndex].id = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
							book.cells[k].videos[videoIndex].x = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
							book.cells[k].videos[videoIndex].y = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
							book.cells[k].videos[videoIndex].height = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
							book.cells[k].videos[videoIndex].width = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
							book.cells[k].videos[videoIndex].goToStats = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
							if (localNamedNodeMap.getNamedItem("mp4") != null) {
								book.cells[k].videos[videoIndex].mp4 = (this.cachePath + localNamedNodeMap.getNamedItem("mp4").getNodeValue());
							} else {
								// Without an mp4 attribute, the video path is built from the
								// project and the video id.
								book.cells[k].videos[videoIndex].mp4 = (this.cachePath + "modules_files/video_mp4/" + this.authToken + "/" + book.cells[k].videos[videoIndex].id + ".mp4");
							}
							if (localNamedNodeMap.getNamedItem("videoImage") != null) {
								book.cells[k].videos[videoIndex].videoImage = (this.cachePath + localNamedNodeMap.getNamedItem("videoImage").getNodeValue());
							}
							book.cells[k].videos[videoIndex].connect = ((localNamedNodeMap.getNamedItem("connect") != null) && (localNamedNodeMap.getNamedItem("connect").getNodeValue().equals("true")));
							book.cells[k].videos[videoIndex].autoPlayMode = ((localNamedNodeMap.getNamedItem("autoPlayMode") != null) && (localNamedNodeMap.getNamedItem("autoPlayMode").getNodeValue().equals("1")));
							book.cells[k].items[itemIndex] = new Image(videoIndex, 3, book.cells[k].videos[videoIndex].id);
						} else if (localNode5.getNodeName().equals("eDition_youtube")) {
							youtubeIndex += 1;
							itemIndex += 1;
							errorCode += galleryIndex;
							localNamedNodeMap = localNode5.getAttributes();
							book.cells[k].youtubes[youtubeIndex] = new Label();
							book.cells[k].youtubes[youtubeIndex].id = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
							book.cells[k].youtubes[youtubeIndex].x = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
							book.cells[k].youtubes[youtubeIndex].y = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
							book.cells[k].youtubes[youtubeIndex].height = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
							book.cells[k].youtubes[youtubeIndex].width = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
							book.cells[k].youtubes[youtubeIndex].goToStats = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
							book.cells[k].youtubes[youtubeIndex].youtubeId = localNamedNodeMap.getNamedItem("youtubeid").getNodeValue();
							book.cells[k].items[itemIndex] = new Image(youtubeIndex, 4, book.cells[k].youtubes[youtubeIndex].id);
						} else if (localNode5.getNodeName().equals("eDition_mp3")) {
							audioIndex += 1;
							itemIndex += 1;
							errorCode += galleryIndex;
							localNamedNodeMap = localNode5.getAttributes();
							book.cells[k].audios[audioIndex] = new AudioItem();
							book.cells[k].audios[audioIndex].id = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
							book.cells[k].audios[audioIndex].x = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
							book.cells[k].audios[audioIndex].y = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
							book.cells[k].audios[audioIndex].height = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
							book.cells[k].audios[audioIndex].width = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
							book.cells[k].audios[audioIndex].goToStats = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
							book.cells[k].audios[audioIndex].url = (this.issueFolder + localNamedNodeMap.getNamedItem("mp3").getNodeValue() + "&vn=" + this.authToken + "&vpn=" + this.issueName);
							book.cells[k].audios[audioIndex].invisible = ((localNamedNodeMap.getNamedItem("invisible") != null) && (localNamedNodeMap.getNamedItem("invisible").getNodeValue().equals("true")));
							book.cells[k].audios[audioIndex].autoplay = ((localNamedNodeMap.getNamedItem("autoplay") != null) && (localNamedNodeMap.getNamedItem("autoplay").getNodeValue().equals("true")));
							book.cells[k].audios[audioIndex].repeat = ((localNamedNodeMap.getNamedItem("repeat") != null) && (localNamedNodeMap.getNamedItem("repeat").getNodeValue().equals("true")));
							book.cells[k].audios[audioIndex].connect = ((localNamedNodeMap.getNamedItem("connect") != null) && (localNamedNodeMap.getNamedItem("connect").getNodeValue().equals("true")));
							book.cells[k].items[itemIndex] = new Image(audioIndex, 5, book.cells[k].audios[audioIndex].id);
						} else if (localNode5.getNodeName().equals("eDition_textbox")) {
							textBoxIndex += 1;
							itemIndex += 1;
							errorCode += galleryIndex;
							localNamedNodeMap = localNode5.getAttributes();
							book.cells[k].textBoxes[textBoxIndex] = new TextBoxItem();
							book.cells[k].textBoxes[textBoxIndex].id = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
							book.cells[k].textBoxes[textBoxIndex].x = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
							book.cells[k].textBoxes[textBoxIndex].y = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
							book.cells[k].textBoxes[textBoxIndex].height = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
							book.cells[k].textBoxes[textBoxIndex].width = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
							book.cells[k].textBoxes[textBoxIndex].goToStats = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
							// [DEVICE] in the text box URL becomes "android". Each box's content
							// is fetched by its own TextBoxLoadTask.
							book.cells[k].textBoxes[textBoxIndex].url = (this.accessToken + localNamedNodeMap.getNamedItem("dat").getNodeValue().replace("[DEVICE]", "android") + "&vn=" + this.authToken + "&vpn=" + this.issueName + "&txtId=" + book.cells[k].textBoxes[textBoxIndex].id);
							book.cells[k].textBoxes[textBoxIndex].settings = localNamedNodeMap.getNamedItem("settings").getNodeValue();
							book.cells[k].textBoxes[textBoxIndex].preload = localNamedNodeMap.getNamedItem("preload").getNodeValue().equals("true");
							new TextBoxLoadTask(this, (byte) 0).execute(new Integer[] { Integer.valueOf(k), Integer.valueOf(book.cells[k].textBoxes[textBoxIndex].id), Integer.valueOf(textBoxIndex) });
							book.cells[k].items[itemIndex] = new Image(textBoxIndex, 7, book.cells[k].textBoxes[textBoxIndex].id);
							this.hasTextBoxes = true;
						}
					} else {
						imageIndex += 1;
						itemIndex += 1;
						errorCode += galleryIndex;
						localNamedNodeMap = localNode5.getAttributes();
						book.cells[k].images[imageIndex] = new ImageItem();
						book.cells[k].images[imageIndex].id = Integer.parseInt(localNamedNodeMap.getNamedItem("id").getNodeValue());
						book.cells[k].images[imageIndex].index = imageIndex;
						book.cells[k].images[imageIndex].x = Integer.parseInt(localNamedNodeMap.getNamedItem("x").getNodeValue());
						book.cells[k].images[imageIndex].y = Integer.parseInt(localNamedNodeMap.getNamedItem("y").getNodeValue());
						book.cells[k].images[imageIndex].height = Integer.parseInt(localNamedNodeMap.getNamedItem("h").getNodeValue());
						book.cells[k].images[imageIndex].width = Integer.parseInt(localNamedNodeMap.getNamedItem("w").getNodeValue());
						// Declared sizes above the texture limit are clamped, and the oversize is
						// logged.
						if ((book.cells[k].images[imageIndex].width > this.maxImageSize) || (book.cells[k].images[imageIndex].height > this.maxImageSize)) {
							Log.w("eDitionPlayer.Player", "Picture " + book.cells[k].images[imageIndex].id + " oversize: w=" + book.cells[k].images[imageIndex].width + " h=" + book.cells[k].images[imageIndex].height);
							if (book.cells[k].images[imageIndex].width > this.maxImageSize) {
								book.cells[k].images[imageIndex].width = this.maxImageSize;
							}
							if (book.cells[k].images[imageIndex].height > this.maxImageSize) {
								book.cells[k].images[imageIndex].height = this.maxImageSize;
							}
						}
						book.cells[k].images[imageIndex].goToStats = localNamedNodeMap.getNamedItem("goToStats").getNodeValue().equals("1");
						// The &vn= parameter is added only when the picture URL lacks it.
						book.cells[k].images[imageIndex].url = (this.baseUrl + localNamedNodeMap.getNamedItem("dat").getNodeValue() + (localNamedNodeMap.getNamedItem("dat").getNodeValue().indexOf("&vn=") == -1 ?
							"&vn=" + this.authToken : "") + "&vpn=" + this.issueName);
						if (localNode5.getNodeName().equals("eDition_png")) {
							book.cells[k].images[imageIndex].extension = "png";
						} else if (localNode5.getNodeName().equals("eDition_jpg")) {
							book.cells[k].images[imageIndex].extension = "jpg";
						} else if (localNode5.getNodeName().equals("eDition_gif")) {
							book.cells[k].images[imageIndex].extension = "gif";
						}
						if (localNamedNodeMap.getNamedItem("connect") != null) {
							book.cells[k].images[imageIndex].connect = localNamedNodeMap.getNamedItem("connect").getNodeValue().equals("true");
						} else {
							book.cells[k].images[imageIndex].connect = false;
						}
						if (localNamedNodeMap.getNamedItem("closeonclick") != null) {
							book.cells[k].images[imageIndex].closeOnClick = localNamedNodeMap.getNamedItem("closeonclick").getNodeValue().equals("true");
						} else {
							// Pictures close on click unless the attribute says otherwise.
							book.cells[k].images[imageIndex].closeOnClick = true;
						}
						if (localNamedNodeMap.getNamedItem("preload") != null) {
							book.cells[k].images[imageIndex].preload = localNamedNodeMap.getNamedItem("preload").getNodeValue().equals("true");
						}
						// A page with a preload picture is marked visible.
						if (book.cells[k].images[imageIndex].preload) {
							book.cells[k].visible = true;
						}
						if (localNamedNodeMap.getNamedItem("anim_show") != null) {
							book.cells[k].images[imageIndex].animShow = localNamedNodeMap.getNamedItem("anim_show").getNodeValue();
						} else {
							book.cells[k].images[imageIndex].animShow = "";
						}
						if (localNamedNodeMap.getNamedItem("anim_hide") != null) {
							book.cells[k].images[imageIndex].animHide = localNamedNodeMap.getNamedItem("anim_hide").getNodeValue();
						} else {
							book.cells[k].images[imageIndex].animHide = "";
						}
						if (localNamedNodeMap.getNamedItem("order") != null) {
							book.cells[k].images[imageIndex].order = localNamedNodeMap.getNamedItem("order").getNodeValue();
						}
						if ((book.cells[k].images[imageIndex].order == null) || (book.cells[k].images[imageIndex].order.equals(""))) {
							book.cells[k].images[imageIndex].order = "default";
						}
						// scroll is −1 for none, 0 for $scrollimage$ in dev_name, and 1, 2 and 3
						// for horizontal, vertical and both. The scroll bar is on unless scrollbar
						// is "false", and the position defaults to "tl".
						book.cells[k].images[imageIndex].scroll = -1;
						if (localNamedNodeMap.getNamedItem("dev_name") != null) {
							if (localNamedNodeMap.getNamedItem("dev_name").getNodeValue().contains("$scrollimage$")) {
								book.cells[k].images[imageIndex].scroll = 0;
							}
							if (localNamedNodeMap.getNamedItem("dev_name").getNodeValue().contains("$ontop$")) {
								book.cells[k].images[imageIndex].layer = "top";
							}
						}
						if ((book.cells[k].images[imageIndex].scroll == -1) && (localNamedNodeMap.getNamedItem("scrollable") != null)) {
							book.cells[k].images[imageIndex].scroll = -1;
							if (localNamedNodeMap.getNamedItem("scrollable").getNodeValue().equals("sc_horz")) {
								book.cells[k].images[imageIndex].scroll = 1;
							} else if (localNamedNodeMap.getNamedItem("scrollable").getNodeValue().equals("sc_vert")) {
								book.cells[k].images[imageIndex].scroll = 2;
							} else if (localNamedNodeMap.getNamedItem("scrollable").getNodeValue().equals("sc_both")) {
								book.cells[k].images[imageIndex].scroll = 3;
							}
						}
						book.cells[k].images[imageIndex].scrollbar = 1;
						if (book.cells[k].images[imageIndex].scroll != -1) {
							if ((localNamedNodeMap.getNamedItem("scrollbar") != null) && (localNamedNodeMap.getNamedItem("scrollbar").getNodeValue().equals("false"))) {
								book.cells[k].images[imageIndex].scrollbar = -1;
							}
							if (localNamedNodeMap.getNamedItem("scrollpos") != null) {
								book.cells[k].images[imageIndex].scrollPos = localNamedNodeMap.getNamedItem("scrollpos").getNodeValue();
							} else {
								book.cells[k].images[imageIndex].scrollPos = "tl";
							}
						}
						if (book.cells[k].images[imageIndex].layer == null) {
							book.cells[k].images[imageIndex].layer = "xml";
						}
						// The page's index counts pictures that have a show script.
						if (!book.cells[k].images[imageIndex].animShow.equals("")) {
							book.cells[k].index++;
						}
						// The last "c=" parameter of the picture URL, when longer than 20
						// characters, is registered against the picture id.
						if (localNamedNodeMap.getNamedItem("dat").getNodeValue().indexOf("c=") != -1) {
							String[] arrayOfString = localNamedNodeMap.getNamedItem("dat").getNodeValue().split("&");
							for (int p = arrayOfString.length - 1; p >= 0; p--) {
								if (arrayOfString[p].startsWith("c=")) {
									String str5 = arrayOfString[p].substring(2);
									if (str5.length() > 20) {
										book.putAttribute(str5, book.cells[k].images[imageIndex].id);
									}
									break;
								}
							}
						}
						book.cells[k].addId(book.cells[k].images[imageIndex].id);
						book.cells[k].items[itemIndex] = new Image(imageIndex, 2, book.cells[k].images[imageIndex].id);
					}
				}
			}
			if (this.hasTextBoxes) {
				this.bookmarkStore.setSource("TextBox");
				errorCode = 7000000;
				localNodeList1 = localDocument.getElementsByTagName("textBox");
				localNode1 = localNodeList1.item(0);
				if (localNode1 != null) {
					localNodeList2 = localNode1.getChildNodes();
					if (localNodeList2 != null) {
						for (int i = 0; i < localNodeList2.getLength(); i++) {
							localNode2 = localNodeList2.item(i);
							if (localNode2.getNodeType() == 1) {
								if (localNode2.getNodeName().equals("cssStyle")) {
									this.cssStyle = localNode2.getTextContent();
								} else if (localNode2.getNodeName().equals("fonts")) {
									int fontCount = localNode2.getChildNodes().getLength();
									this.fonts = new ArrayList<>(fontCount);
									for (int k = 0; k < fontCount; k++) {
										if (localNode2.getNodeType() == 1) {
											localNamedNodeMap = localNode2.getChildNodes().item(k).getAttributes();
											if (localNamedNodeMap != null) {
												this.fonts.add(new LinkInfo(this, localNamedNodeMap.getNamedItem("name").getNodeValue(), localNamedNodeMap.getNamedItem("web_name").getNodeValue(), localNamedNodeMap.getNamedItem("web_css").getNodeValue()));
											}
										}
									}
								}
							}
						}
					}
				}
				errorCode = 7001000;
				this.bookmarkStore.setFlags(1);
				this.baseId = 16;
				if (this.cssStyle != null) {
					for (int k = 0; this.fonts != null && k < this.fonts.size(); k++) {
						// Each font's "ED_" + linkTarget name in the CSS is replaced by its
						// linkTitle.
						this.cssStyle = this.cssStyle.replace("ED_" + ((LinkInfo) this.fonts.get(k)).linkTarget,
								((LinkInfo) this.fonts.get(k)).linkTitle);
					}
					// The base size is the number before "px" after the first "font-size:"
					// following "body": "body{font-size: 14px}" gives 14.
					int bodyIndex = this.cssStyle.indexOf("body");
					if (bodyIndex != -1) {
						int fontSizeIndex = this.cssStyle.substring(bodyIndex).indexOf("font-size:");
						if (fontSizeIndex != -1) {
							int pxIndex = this.cssStyle.substring(bodyIndex + fontSizeIndex + 10).indexOf("px");
							if (pxIndex != -1) {
								this.baseId = Common.parseIntOrDefault(this.cssStyle.substring(bodyIndex + fontSizeIndex + 10,
										bodyIndex + fontSizeIndex + 10 + pxIndex).trim(), 16);
							}
						}
					}
				}

				this.bookmarkStore.setFlags(2);
				errorCode = 7100000;
				// The raw text box template is read line by line without line breaks, and a
				// leading byte-order mark is removed.
				InputStream localInputStream = getResources().openRawResource(com.landrover.officialmagazine.R.raw.textbox);
				BufferedReader localReader = new BufferedReader(new InputStreamReader(localInputStream));
				StringBuilder localBuilder = new StringBuilder();
				for (;;) {
					String line = localReader.readLine();
					if (line == null) {
						break;
					}
					localBuilder.append(line);
				}

				localReader.close();
				localInputStream.close();
				if (this.cssStyle == null) {
					this.cssStyle = "";
				}
				if (localBuilder.toString().startsWith("\uFEFF")) {
					this.languageCode = localBuilder.toString().substring(1);
				} else {
					this.languageCode = localBuilder.toString();
				}
			}
			this.bookmarkStore.setSource("Events");
			errorCode = 8000000;
			this.bookmarkStore.setFlags(1);
			localNodeList1 = localDocument.getElementsByTagName("events");
			// Only the onexitpubl event is kept, under key 1.
			if (localNodeList1.getLength() == 1) {
				localNodeList2 = localNodeList1.item(0).getChildNodes();
				for (int i = 0; i < localNodeList2.getLength(); i++) {
					localNode2 = localNodeList2.item(i);
					this.bookmarkStore.setEndFrame(i);
					if ((localNode2.getNodeType() == 1) &&
							(localNode2.getNodeName().equals("event")) &&
							(localNode2.getAttributes().getNamedItem("name").getTextContent().equals("onexitpubl"))) {
						this.eventMap.put(Integer.valueOf(1), new StringPair(this, localNode2.getAttributes().getNamedItem("actions").getTextContent(), localNode2.getAttributes().getNamedItem("values").getTextContent()));
					}
				}
			}
			this.eventsLoaded = true;
			if (localFile2 == null) {
				localFile2 = new File(fileMd5Path);
			}
			if (localFile2.exists()) {
				try {
					this.bookmarkStore.setSource("Statistics");
					FileInputStream localObject7 = new FileInputStream(fileMd5Path);
					byte[] arrayOfByte = new byte[100];
					// the statistics comment sits in the last 100 bytes of the file
					localObject7.skip(localFile2.length() - 100L);
					int m = localObject7.read(arrayOfByte);
					String str6 = new String(arrayOfByte, 0, m);
					m = str6.indexOf("<!-- si=");
					if (m != -1) {
						String[] arrayOfString = str6.substring(m, 100).split(" ");
						for (int i = 1; i < arrayOfString.length - 1; i++) {
							this.bookmarkStore.setEndFrame(i);
							if (arrayOfString[i].startsWith("si=")) {
								this.library.index = Integer.parseInt(arrayOfString[i].split("=")[1]);
							} else if (arrayOfString[i].startsWith("sui=")) {
								this.library.sequence = Integer.parseInt(arrayOfString[i].split("=")[1]);
							} else if ((allowDownload) && (!cached) && (arrayOfString[i].startsWith("ra="))) {
								this.library.label = arrayOfString[i].split("=")[1];
							} else if (arrayOfString[i].startsWith("fr=")) {
								this.library.selected = arrayOfString[i].split("=")[1].equals("1");
								if (this.library.selected) {
									this.library.size = 1001;
								}
							}
						}
					}
					localObject7.close();
				} catch (Exception ex2) {
					Log.e("eDitionPlayer.Player", "getAndParseEditionXML fileXML parse: " + ex2.getMessage());
				}
			}
			// Script keywords are set up only when some page is active.
			if (book.hasActiveCell()) {
				AnimationParser.initKeywords();
			}
			return 0;
		} catch (Exception ex) {
			Log.e("eDitionPlayer.Player", "getAndParseEditionXML.main: (" + errorCode + ") " + ex.getMessage());

			String error = "getAndParseEditionXML.main: (" + this.bookmarkStore.startFrame + "." + this.bookmarkStore.source + "#" + this.bookmarkStore.endFrame +
				"[" + this.bookmarkStore.sampleSize + "]@" + this.bookmarkStore.flags + ") <" + ex.getMessage() + ">";
			Log.e("eDitionPlayer.Player", error);
			saveLastError(error);
			// The bad cache file is deleted and the error trail is saved before returning 900000.
			new File(fileMd5Path).delete();
			ResourceCache.saveTrail(fileMd5Path, "pblc." + editionId, error);
			return 900000;
		}
	}

    /**
     * Frames of the text search hits, in the order the search returned them.
     */
    PageCoords[] searchHits;   // pages and coordinates of hits found
    String searchQuery;
    int searchIndex;           // index of selected search result
    int searchPage;
    private int scrollY;
    Handler saveHandler;
    private float deltaY;
    private int downIndex;
    Handler loadHandler;
    Handler idleHandler;
    final Runnable hideBarTask = new ProgressUpdateTask(this);
    boolean hasSearchResults;
    boolean effectEnabled;
    private float scrollTolerance;
    private CancelFlag settings;
    private static final String LOG_TAG = "eDitionPlayer.Player";

    /**
     * Key of the exit event in eventMap.
     */
    final static int EVENT_TYPE_NAME = 1;         // Event types map keys

    /**
     * Result code that closes the reader without extras.
     */
    private final static int CHANNEL_OPENED = 1000001;
    /**
     * Result code that asks for another publication and page.
     */
    private final static int CHANNEL_OPENED2 = 1000003;
    private final static int TEXT_SEARCH = 5;

    ElementCallback pictureListener = new PageChangeListener(this);
    GalleryListener pageTapListener = new GestureListener(this);

    /**
     * Request 1 returns from the full-screen gallery. A non-zero result starts LinkParser with the
     * selected images. Request 5 returns text search hits: the hit frames are kept and the reader
     * goes to the result's page with a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        overridePendingTransition(R.anim.slide_in_top,
                R.anim.slide_out_bottom);
        switch (requestCode) {
            case 1: {
                //get all selected images
                if(resultCode!=0){
                    String images =intent.getStringExtra("Images");
                    Thread thread = new Thread(new LinkParser(this, images, resultCode),"***addGallerySelectImageStatistics");
                    thread.start();
                }
            }
            break;
            case TEXT_SEARCH:
                if (resultCode != RESULT_CANCELED) {
                    TextSearchParceable txs = intent.getExtras().getParcelable("com.quavaren.player.TextSearchResults");
                    final int n = txs.getHitCount(); // n = number of hits found
                    final int p = txs.getPage(); // p = page to return to
                    int[] searchLefts = txs.getCoordinates(1);
                    int[] searchTops = txs.getCoordinates(2);
                    int[] searchWidths = txs.getCoordinates(3);
                    int[] searchHeights = txs.getCoordinates(4);
                    this.searchQuery = txs.getQuery();
                    this.searchIndex = txs.getSelectedIndex(); // index of currently selected search result in list
                    searchHits = null;
                    searchHits = new PageCoords[n];
                    for (int i = 0; i < n; i++) {
                        searchHits[i] = new PageCoords(this, searchLefts[i], searchTops[i], searchWidths[i], searchHeights[i]);
                    }
                    this.hasSearchResults = true;
                    this.searchPage = p; // p = index of currently selected page
                    goToPage(p, true, 0);
                } else {
                    searchQuery = null;
                    searchIndex = 0;
                }
                break;
        }
    }

    /**
     * Acts only when the orientation is not locked. It switches pendingPage between portrait and
     * landscape, refreshes the sizes and buttons, and reloads the current spread. effectEnabled
     * ends up as forceReload and not the "none" theme.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int notification = this.animationDuration;
        if (notification == -1) {
            this.downIndex = 0;
            this.scrollY = 0;
            Display display = getWindowManager().getDefaultDisplay();
            this.viewWidth = (float) display.getWidth();
            this.centerX = this.viewWidth / 2.0F;
            this.viewHeight = (float) display.getHeight();
            this.centerY = this.viewHeight / 2.0F;
            updateLayoutForRotation();
            if (this.pendingPage == 0)
                pendingPage = 1;
            else
                pendingPage = 0;
            if (pageNavigator != null) {
                resetPages();
                Common.clearImage(pageViews[pageAnimator.getDisplayedChild()]);
                int page = getSpreadStart(currentPage);
                currentPage = page;
                goToPage(page, true, 0);
                this.updateMaxZoom();
                this.forceReload = this.hasSubpages;
                this.effectEnabled = ((!this.forceReload) || (this.themeName.equals("none")));
                effectEnabled = !effectEnabled;
                Log.d(LOG_TAG, "ConfigurationChanged: orientation = " + this.pendingPage);
            }
        }

    }


    /**
     * Ids below 100000000 are table-of-contents page ids; larger ones are menu items.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean i;
        if (item.getItemId() < 100000000) {
            goToPage(item.getItemId(), false, 181);
            i = super.onContextItemSelected(item);
        } else {
            i = onOptionsItemSelected(item);
        }
        return i;
    }


    /**
     * The table of contents button works only when the edition lists contents.
     */
    public final void onPageStateChanged() {
        if (contentIds.length != 0) {
            registerForContextMenu(((View) findViewById(R.id.buttonTOC)));
            coverImage.setEnabled(true);
        }
    }

    /**
     * The flags stop every loop and worker. The result is 1000001 with no extras, 1000003 with the
     * publication and page, or any other code with the exit event when there is one. The last page
     * is saved on a thread, then views, handlers and holders are released.
     */
    @Override
    public void finish() {
        Log.d(LOG_TAG, "Player.finish");
        this.busy = true;
        this.finished = true;
        this.targetPage = 0;
        this.chromeLocked = true;
        this.cancelled = true;
        Intent intent = new Intent();
        intent.putExtra("id", editionId);
        int i = this.resultCode;
        switch (i) {
            case CHANNEL_OPENED:
                break;
            case CHANNEL_OPENED2:
                intent.putExtra("open", this.targetPage2);
                intent.putExtra("page", this.scrollOffset);
                break;
            default: {
                StringPair pair = (StringPair) this.eventMap.get(EVENT_TYPE_NAME);
                if (pair != null) {
                    intent.putExtra("event", EVENT_TYPE_NAME);
                    intent.putExtra("actions", pair.title);
                    intent.putExtra("values", pair.url);
                }
            }
            break;
        }
        setResult(i, intent);
        // save the last visited page in the background
        Thread saver = new Thread(new LastPageSaver(this), "###saveLastPageVisited");
        saver.setPriority(Thread.MIN_PRIORITY);
        saver.start();

        if (settings != null) {
            settings.cancel();
        }
        this.flushLayouts();
        releaseViews();

        // media player
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.stop();
        }
        //view resources
        releaseViewResources(this.bottomBar);
        // other handlers
        loadHandler.removeCallbacksAndMessages(null);
        saveHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);

        this.releaseResources();
        this.clearSubPageArrows();
        this.clearPanels();
        super.finish();
    }
    public static boolean drawPanel;
    private int leftOffset;
    private int rightOffset;
    int stageWidth;
    int stageHeight;
    int spreadIndex;
    private double pageScale;
    private int pageOffset;
    String editionTitle;
    private int uniqueId;
    private boolean isFreeEdition;
    private boolean appLogin;
    private String appVersion;
    private String apiKey;
    private int allCount;
    private boolean autoOpened;
    private int displayMode;
    boolean publicationVersionChanged;
    private String backCaption;
    boolean eventsPending;
    boolean flingPending;
    boolean zoomPending;
    boolean layoutPending;
    ElementLayer[] elementLayers;
    ProgressBar loadProgress;
    private Animation posterInAnimation;
    private Animation posterOutAnimation;
    private AudioManager am;
    private Interpolator accelerator;
    Interpolator deceler;
    private Interpolator interpol;
    private float[] pageOffsets;
    private boolean[] isPortrait;
    int gradientBg;
    boolean customBackground;
    long lastEventTime;
    /**
     * Ids of the elements whose animations a pinch cancels, collected on its first move.
     */
    List pendingPageIndexes;
    int pdfVersion;
    Animation fadeAnimation;
    private LinkedHashMap pageEventMap;
    private PageBitmapCache downloadHandler;
    int[] swipeGalleryLoads;
    int[] photoGalleryLoads;
    int[] pageCompletion;
    boolean useMemoryCache;
    int lastRequestedPage;
    boolean thisIsLowMemoryDevice;
    private StringBuilder textPageDetail;
    int maxTextureSize;
    private PointF dragPoint = new PointF();
    private PointF currentPoint = new PointF();
    private PointF lastMovePoint = new PointF();
    ElementCallback elementListener = new PageChangeListener(this);
    Animation.AnimationListener mSlideAnimationListener = new PageAnimationListener(this);
    private View.OnClickListener buttonClickListener = new PlayerClickListener(this);
    private View.OnClickListener altClickListener = new PlayerToggleListener(this);
    private View.OnLongClickListener pageLongClickListener = new PlayerLongClickListener(this);
    private PlayerCallback defaultPageListener = new DownloadListenerImpl(this);
    private PageStateListener defaultScrollListener = new PageEventListener(this);

    /**
     * Reads the edition parameters from the intent, resets the static state that outlives earlier
     * readers, binds the views and listeners, measures the device, and starts InitLoadTask with
     * the edition id.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        final Intent intent = getIntent();

        pageOffset = intent.getIntExtra("paramPageId", 1);
        editionId = intent.getIntExtra("paramEditionId", 0);
        authToken = intent.getStringExtra("paramProject");
        editionName = intent.getStringExtra("paramEdition");
        pageCount2 = intent.getIntExtra("paramAllPages", 1);
        editionTitle = intent.getStringExtra("paramEditionTitle");
        uniqueId = intent.getIntExtra("paramUniqueId", 0);
        dataVersion = intent.getStringExtra("paramEditionXML");
        audioTrack = intent.getIntExtra("paramVersionId", 0);
        isFreeEdition = intent.getBooleanExtra("paramFree", true);
        appLogin = intent.getBooleanExtra("paramAppLogin", false);
        appVersion = intent.getStringExtra("paramAppVersion");
        apiKey = intent.getStringExtra("paramId");
        allCount = intent.getIntExtra("paramAllCount", 1);
        autoOpened = intent.getBooleanExtra("paramAutoOpened", false);
        displayMode = intent.getIntExtra("paramNotifications", 1);
        // The requested start page is used only if the edition has that many pages; otherwise the
        // reader starts on page 1.
        currentPage = pageCount2 >= pageOffset ? pageOffset : 1;

        targetPage = 1;

        Log.d("eDitionPlayer.Player", "EditionId = " + editionId);

        finished = false;
        cancelled = false;
        busy = false;
        drawPanel = false;
        animationDuration = -1;
        resetCaches();
        leftOffset = 0;
        rightOffset = 0;
        hasSubpages = false;
        forceReload = false;
        // Six slot entries; slots 1 and 2 start with pages 1 and 2, and −1 marks an empty one.
        pageHistory = new int[6];
        pageHistory[0] = -1;
        pageHistory[1] = 1;
        pageHistory[2] = 2;
        pageHistory[3] = -1;
        pageHistory[4] = -1;
        pageHistory[5] = -1;
        lastEventTime = 0L;
        landscapeNop = 1;
        landscapePages = 1;
        resultCode = 1000099;
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        pageOffsets = new float[2];
        pageOffsets[0] = 0.0f;
        pageOffsets[1] = 0.0f;
        isPortrait = new boolean[2];
        isPortrait[0] = false;
        isPortrait[1] = false;
        // spreadSizes is static, so it is reused, and both entries are 1 until the edition is
        // known.
        if (spreadSizes == null) {
            spreadSizes = new int[2];
        }
        spreadSizes[0] = 1;
        spreadSizes[1] = 1;
        pendingPage = -1;
        gradientBg = -16777216;
        customBackground = false;
        pageScale = 1.0d;
        previousPage = -1;
        flingPending = false;
        zoomPending = false;
        layoutPending = false;
        pageMatrix3 = new Matrix();
        uiHandler = new Handler();
        mainHandler = new Handler();
        book = null;
        elements = null;
        allowDownload = false;
        pageSampleSizes = new int[pageCount2];
        hasTextBoxes = false;
        lastRequestedPage = -1;
        downloadState = new Counter();
        eventMap = new LinkedHashMap<>(5);
        pendingPages = new ArrayList<>();
        pendingPageIndexes = new ArrayList<>();
        eventsPending = false;
        thisIsLowMemoryDevice = false;
        isLowResDevice = false;
        isFlipping = false;
        pageMatrix = new Matrix();
        baseMatrix = new Matrix();
        pageMatrix3 = new Matrix();
        accelerator = new AccelerateInterpolator();
        interpolator = new OvershootInterpolator(0.9f);
        deceler = new DecelerateInterpolator();
        interpol = new LinearInterpolator();
        slideInterpolator = deceler;
        animationInterpolator = interpolator;
        animationInterpolator2 = deceler;
        pageInterpolator = accelerator;
        inAnimation2 = interpol;
        elementLayers = new ElementLayer[2];
        loadHandler = new Handler();
        saveHandler = new Handler();
        idleHandler = new Handler();
        downloadHandler = new PageBitmapCache();
        visibleRect = new Rect();
        downPoint = new PointF();
        pinchCenter = new PointF();
        dragPoint = new PointF();
        currentPoint = new PointF();
        lastMovePoint = new PointF();

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        // Heap classes over 48 get the memory cache, under 72 count as low memory, and under 64
        // make ResourceCache save memory.
        useMemoryCache = (activityManager.getMemoryClass() > 48 ? true : false);

        thisIsLowMemoryDevice = (activityManager.getMemoryClass() < 72 ? true : false); //Check for Low Memory Device based on Ram Memory size

        ResourceCache.useLowMemory = activityManager.getMemoryClass() < 64;

        // A display whose longest side is under 1000 px counts as low resolution.
        isLowResDevice = (Math.max(this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight()) < 1000 ? true : false); //Check for display resolution

        Log.d("eDitionPlayer.Player", "useMemoryCache = " + useMemoryCache);
        Log.d("eDitionPlayer.Player", "thisIsLowMemoryDevice = " + thisIsLowMemoryDevice);
        Log.d("eDitionPlayer.Player", "isLowResDevice = " + isLowResDevice);
        Log.d("eDitionPlayer.Player", "extremelyLowMemoryDevice = " + ResourceCache.useLowMemory);

        if (useMemoryCache) {
            assetSource = new MediaCache();
        }

        if (posterOutAnimation == null) {
            posterOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            posterOutAnimation.setDuration(500);
            posterOutAnimation.setInterpolator(deceler);
            posterOutAnimation.setAnimationListener(mSlideAnimationListener);
        }

        if (posterInAnimation == null) {
            posterInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            posterInAnimation.setDuration(500);
            posterInAnimation.setInterpolator(deceler);
            posterInAnimation.setAnimationListener(mSlideAnimationListener);
        }
        effectPlayers = new PanelElement[4];
        mediaPlayers = new SubPageArrow[2];
        pageList = new ArrayList<>();
        pageEventMap = new LinkedHashMap<>();

        final ViewConfiguration configuration = ViewConfiguration.get(this);

        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 15.0f;

        // Six slots; only 0 to 2 are bound here.
        pageViews = new ImageView[6];

        pageViews[0] = (ImageView) findViewById(R.id.imageView0);
        pageViews[1] = (ImageView) findViewById(R.id.imageView1);
        pageViews[2] = (ImageView) findViewById(R.id.imageView2);

        pageViews[0].setAlpha(255);
        pageViews[1].setAlpha(255);
        pageViews[2].setAlpha(255);

        contentLayout = (RelativeLayout) findViewById(R.id.mainStage);

        pageLayouts = new RelativeLayout[6];

        pageLayouts[0] = (RelativeLayout) findViewById(R.id.layerBottom0);
        pageLayouts[1] = (RelativeLayout) findViewById(R.id.layerBottom1);
        pageLayouts[2] = (RelativeLayout) findViewById(R.id.layerBottom2);

        bottomBars = new RelativeLayout[6];
        bottomBars[0] = (RelativeLayout) findViewById(R.id.layerMiddle0);
        bottomBars[1] = (RelativeLayout) findViewById(R.id.layerMiddle1);
        bottomBars[2] = (RelativeLayout) findViewById(R.id.layerMiddle2);

        layersTop = new RelativeLayout[6];
        layersTop[0] = (RelativeLayout) findViewById(R.id.layerTop0);
        layersTop[1] = (RelativeLayout) findViewById(R.id.layerTop1);
        layersTop[2] = (RelativeLayout) findViewById(R.id.layerTop2);

        // pdfVersion is fixed at 2, which creates the overlay view, its fade and the list of
        // cropped tasks.
        pdfVersion = 2;
        switch (pdfVersion) {
            case 1: {
                Log.d("eDitionPlayer.Player", "PDF renderer on.");
            }
            break;
            case 2:
                overlayView = new ImageView(this);
                overlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                overlayView.setScaleType(ImageView.ScaleType.MATRIX);

                fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeAnimation.setInterpolator(accelerator);
                fadeAnimation.setDuration(50);
                fadeAnimation.setFillAfter(true);
                bookmarks = new ArrayList<>();
                break;
            default:
                break;
        }

        loadCounters = new int[6];
        swipeGalleryLoads = new int[6];
        photoGalleryLoads = new int[6];
        pageCompletion = new int[6];
        pageAnimator = (ViewAnimatorEx) findViewById(R.id.flip);
        // The animator starts on slot 1, which pageHistory gives to page 1.
        pageAnimator.setDisplayedChild(1);
        pageAnimator.setEnabled(false);

        rootLayout = (RelativeLayout) findViewById(R.id.header);
        bottomBar = (RelativeLayout) findViewById(R.id.toolbar);
        thumbStrip = (LinearLayout) findViewById(R.id.scrollThumbsLayout);
        thumbStrip.setId(-1);

        thumbStrip.setBackgroundColor(0x99191919);  // thumbs color

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollThumbs);

        hideTaskbar = false;
        isHeaderDisabled = false;

        if (pageCount2 == 1) {
            bottomBar.setVisibility(View.GONE);
        }
        headlineButton = (ImageView) findViewById(R.id.showHeadline);

        // With both bars hidden the headline button is removed.
        if (hideTaskbar && isHeaderDisabled) {
            headlineButton.setVisibility(View.GONE);
            headlineButton = null;
        } else {
            headlineButton.setOnClickListener(new OverlayClickListener(this));
        }

        if ((!hideTaskbar) || (!isHeaderDisabled)) {
            setControlsVisible(true);
        }

        if (eventsLoaded) {
            final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x77222222, 0x77555555, 0x77222222});

            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setShape(GradientDrawable.RECTANGLE);
            if (isHeaderDisabled) {
                rootLayout.setBackgroundDrawable(gd);
            }
            if (hideTaskbar) {
                bottomBar.setBackgroundDrawable(gd);
            }
        }

        fadeIn2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut2 = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        blinkAnimation.setDuration(200);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setInterpolator(accelerator);
        blinkAnimation.setRepeatCount(1);

        leftImage = (ImageView) findViewById(R.id.buttonSearch);
        leftImage.setOnClickListener(buttonClickListener);
        leftImage.setVisibility(View.VISIBLE);

        coverImage = (ImageView) findViewById(R.id.buttonTOC);
        coverImage.setEnabled(false);
        coverImage.setOnClickListener(buttonClickListener);
        coverImage.setVisibility(View.VISIBLE);

        backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(buttonClickListener);

        downloadButton = (ImageView) findViewById(R.id.buttonPlayerMenu);
        downloadButton.setOnClickListener(buttonClickListener);

        firstButton = (ImageView) findViewById(R.id.buttonFirst);
        firstButton.setOnClickListener(buttonClickListener);
        this.bottomView = (ImageView) findViewById(R.id.buttonLast);
        this.bottomView.setOnClickListener(buttonClickListener);
        bottomImage = (ImageView) findViewById(R.id.buttonNext);
        bottomImage.setOnClickListener(buttonClickListener);

        backView = (ImageView) findViewById(R.id.buttonPrev);
        backView.setOnClickListener(buttonClickListener);

        if (!isHeaderDisabled) {
            rootLayout.setOnClickListener(altClickListener);
        }
        if (!hideTaskbar) {
            bottomBar.setOnClickListener(altClickListener);
            bottomBar.setOnLongClickListener(pageLongClickListener);
        }

        // remember the last seen version of this edition and note whether it changed
        final SharedPreferences versions = getSharedPreferences("Versions", 0);
        final String versionKey = Integer.toString(editionId);
        // A version that differs from the stored one is stored and noted as changed.
        if (versions.getInt(versionKey, -1) != audioTrack) {
            versions.edit().putInt(versionKey, audioTrack).commit();
            publicationVersionChanged = true;
        } else {
            publicationVersionChanged = false;
        }
        Log.d("eDitionPlayer.Player", "publicationVersionId = " + audioTrack);
        Log.d("eDitionPlayer.Player", "publicationVersionChanged = " + publicationVersionChanged);

        // Holders of the spread's elements, each bound to this reader.
        audioItems = new PageHolder(this);
        hotspotLayer = new ImageLoader(this, (byte) 0);
        elements = new BitmapHolder(this);
        buttonViews = new PageWindow(this, (byte) 0);
        bitmapLoader = new ResourceHolder(this, (byte) 0);
        elementList = new SlotHolder(this);
        searchHelper = new PageSlotCache(this);
        bitmapPool = new ListHolder(this, (byte) 0);

        ((TextView) findViewById(R.id.textTitle)).setText(editionTitle);
        pageLabel = (TextView) findViewById(R.id.textStatus);
        pageLabel.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
        pageLabel.setOnClickListener(new ActionClickListener2(this));

        final int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        maxTextureSize = textureSize[0];
        // A texture limit of 0 falls back to 2048.
        if (maxTextureSize == 0) {
            maxTextureSize = 2048;
        }
        ResourceCache.setMaxTextureSize(maxTextureSize);
        // Pages and pictures are drawn no larger than a texture.
        maxImageSize = maxTextureSize;
        // Link taps click (playClickSound).
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.i("eDitionPlayer.Player", "maxTextureSize=" + maxTextureSize + "x" + maxTextureSize);

        loadingBar = (ProgressBar) findViewById(R.id.progressPage);

        loadProgress = (ProgressBar) findViewById(R.id.progressLoad);
        loadProgress.setVisibility(View.GONE);
        loadProgress.setMax(pageCount2);
        loadProgress.setProgress(0);
        downloadButton.setEnabled(false);
        setControlsEnabled(false);
        backButton.setEnabled(true);
        if (!Common.isNetworkAvailable(this)) {
            allowDownload = false;
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            allowDownload = true;
        }

        final ActivityManager activityManager2 = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int width = this.getWindowManager().getDefaultDisplay().getWidth();
        final int height = this.getWindowManager().getDefaultDisplay().getHeight();

        textPageDetail = new StringBuilder();

        textPageDetail.append("Heap: " + activityManager2.getMemoryClass() + " / " + activityManager2.getLargeMemoryClass() + "\n");
        textPageDetail.append("Display: " + width + "x" + height + " " + displayMetrics.densityDpi + " dpi " + String.format("%.2f", this.getWindowManager().getDefaultDisplay().getRefreshRate()) + " fps\n");
        textPageDetail.append("SDK: " + Build.VERSION.SDK_INT + "\n");
        textPageDetail.append(this.getApplicationContext().getPackageName() + "\n");
        textPageDetail.append("ID: " + editionId);

        // diagonal inches
        diagonalInches = Math.sqrt(Math.pow((double) height / displayMetrics.densityDpi, 2.0) + Math.pow((double) width / displayMetrics.densityDpi, 2.0));
        pageListener = defaultScrollListener;
        pageChangeListener = defaultPageListener;
        library = new ItemInfo();
        new InitLoadTask(this, (byte) 0).execute(new Integer[]{Integer.valueOf(editionId)});

        if (!allowDownload) {
            Toast.makeText(this, getResources().getString(R.string.offline_mode_capitalized), Toast.LENGTH_SHORT).show();
        }

        am = (AudioManager) getSystemService(AUDIO_SERVICE);

        final Thread saver = new Thread(new RecentPagesSaver(this), "***saveRecent");
        saver.setPriority(Thread.MIN_PRIORITY);
        saver.start();

        bookTitle = getResources().getString(R.string.of);
        backCaption = getResources().getString(R.string.back_button_caption_player);
        backButton.setText(backCaption);
        // 1 marks a free edition and 2 any other.
        library.size = (isFreeEdition ? 1 : 2);

        Log.d("eDitionPlayer.Player", "deviceIsOnline = " + allowDownload);
        Log.d("eDitionPlayer.Player", "HEAP.free=" + freeHeapKb() + "kB");
    }

	int pageLimit;
	int elapsedCount;
	boolean downloading;
	Thread downloadThread;
	int pageLoadInProgress;
	Counter downloadState;
	long downloadStartTime;

	static Matrix transformMatrix;

	boolean downloadStarted;

	private float absMoveDeltaY;

	/**
	 * The table of contents button lists the contents by page id. Any other view gets the player
	 * menu and is unregistered once the menu is built.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		switch (v.getId()) {
		case R.id.buttonTOC:
			for (int i = 0; i < contentIds.length; i++) {
				menu.add(Menu.NONE, contentIds[i], 0, contentTitles[i]);
			}
			break;
		default:
			if (!hideTaskbar) {
				MenuItem mi = menu.add(Menu.NONE, 100000001, Menu.NONE, getString(R.string.show_toolbar));
				mi.setIcon(android.R.drawable.ic_menu_agenda);
				mi = menu.add(Menu.NONE, 100000005, Menu.NONE, getString(R.string.show_navigation));
				mi.setIcon(android.R.drawable.ic_menu_directions);
			}
			String capitalizedDownloadTitle;
			if (autoOpened) {
				capitalizedDownloadTitle = getString(R.string.download_all_menu);
			}
			else {
				capitalizedDownloadTitle = getString(R.string.download_capitalized);
			}
			if (Build.VERSION.SDK_INT >= 11) {
	      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
	      mi.setIcon(R.drawable.download_menu);
			}
			else {
		      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
		      mi.setIcon(android.R.drawable.stat_sys_download);
			}
			// The notification toggle shows only online and when notifications are not off
			// (displayMode 0).
			if (allowDownload && displayMode != 0) {
				MenuItem mi = menu.add(Menu.NONE, 1000000008, Menu.NONE, displayMode == 1 ? getString(R.string.notifications_disable) : getString(R.string.notifications_enable));
				mi.setIcon(android.R.drawable.stat_notify_chat);
			}
			MenuItem mi = menu.add(Menu.NONE, 100000002, Menu.NONE, getString(R.string.clear_cache));
			mi.setIcon(android.R.drawable.ic_menu_delete);
			mi = menu.add(Menu.NONE, 100000003, Menu.NONE, getString(R.string.about));
			mi.setIcon(android.R.drawable.ic_menu_info_details);
			unregisterForContextMenu(v);
		}
	}

	/**
	 * Builds the options menu with the same ids the context menu uses; onPrepareOptionsMenu then
	 * hides items that do not apply.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.optionsMenuCreated = true;
		if (!hideTaskbar) {
			MenuItem mi = menu.add(Menu.NONE, 100000001, Menu.NONE, getString(R.string.show_toolbar));
			mi.setIcon(android.R.drawable.ic_menu_agenda);
		}
		String capitalizedDownloadTitle;
		if (autoOpened) {
			capitalizedDownloadTitle = getString(R.string.download_all_menu);
		}
		else {
			capitalizedDownloadTitle = getString(R.string.download_capitalized);
		}
		if (Build.VERSION.SDK_INT >= 11) {
      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
      mi.setIcon(R.drawable.download_menu);
		}
		else {
	      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
	      mi.setIcon(android.R.drawable.stat_sys_download);
		}
		if (allowDownload && displayMode != 0) {
			MenuItem mi = menu.add(Menu.NONE, 1000000008, Menu.NONE, displayMode == 1 ? getString(R.string.notifications_disable) : getString(R.string.notifications_enable));
			mi.setIcon(android.R.drawable.stat_notify_chat);
		}
		MenuItem mi = menu.add(Menu.NONE, 100000002, Menu.NONE, getString(R.string.clear_cache));
		mi.setIcon(android.R.drawable.ic_menu_delete);
		mi = menu.add(Menu.NONE, 100000003, Menu.NONE, getString(R.string.about));
		mi.setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A reader that never set up its views ends here. Otherwise gallery flipping is restarted and
	 * the picture animations of the displayed slot are cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("eDitionPlayer.Player", "Player.Destroy start ...");

		if (pageAnimator == null) {
			return;
		}
		pageAnimator.release();
		final int ch = pageAnimator.getDisplayedChild();
		for (int j = pageLayouts[ch].getChildCount() - 1; j >= 0; j--) {
			if (pageLayouts[ch].getChildAt(j) instanceof PhotoGalleryElement) {
				((PhotoGalleryElement) pageLayouts[ch].getChildAt(j)).restartFlipping();
			}
			else if (pageLayouts[ch].getChildAt(j) instanceof AnimatedView) {
				pageLayouts[ch].getChildAt(j).clearAnimation();
			}
		}

		Log.d("eDitionPlayer.Player", "Player.Destroy end.");
		System.gc();
	}

	/**
	 * Handles the menu items: 1000000008 closes with 1000005 to toggle notifications, 100000002
	 * asks before clearing the cache, 100000003 shows device details and the about page, 100000001
	 * shows the bars, 100000005 the thumbnails, and 100000004 downloads the whole edition.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case 1000000008:
			resultCode = 1000005;
			finish();
			return true;
		case 100000002:
			final AlertDialog clearCacheAlert = new AlertDialog.Builder(this).create();
			clearCacheAlert.setTitle(getString(R.string.clear_publication_cache_title));
			clearCacheAlert.setMessage(getString(R.string.clear_publication_cache_msg));
			clearCacheAlert.setIcon(createAppIcon());
			clearCacheAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_capitalized), new ClearCacheConfirmListener(this, clearCacheAlert));
			clearCacheAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_capitalized), new NoOpDialogListener(this));
			clearCacheAlert.show();
			return true;
		case 100000003:
			final Toast version = Toast.makeText(this, "Player version " + appVersion, Toast.LENGTH_LONG);
			version.setGravity(Gravity.TOP | Gravity.END, 0, 0);
			version.show();
			String cacheSize;
			cacheSize = String.format("%.2f", Common.directorySize(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId) / (1024.0f * 1024.0f))
			    + " MB";
			String savedPath = "";
			if (!getSavedDownloadPath().equals("")) {
				savedPath = "\n\n" + getSavedDownloadPath();
			}
			final String buildInfo = textPageDetail.toString();
			final Toast copyright = Toast.makeText(this, buildInfo + "\n" + cacheSize + savedPath, Toast.LENGTH_LONG);
			copyright.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);
			copyright.show();
      Intent browser = new Intent(this, Browser.class);
      browser.putExtra("URL", "file:///android_asset/specific_about.html");
      browser.putExtra("local", "1");
      startActivity(browser);
      overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			return true;
		case 100000001:
			setControlsVisible(true);
			return true;
		case 100000005:
			showThumbnails();
			return true;
		case 100000004:
			// When the reader was opened automatically, download closes it with 1000002 instead.
			if (autoOpened) {
				resultCode = 1000002;
				finish();
			}
			else {
				// A running download shows its dialog again with Hide enabled.
				if (downloading) {
					progressDialog.show();
					progressDialog.show();
					progressDialog.getButton(DialogInterface.BUTTON3).setEnabled(true);
				}
				else {
					Log.d("eDitionPlayer.Player", "Download request started");
					downloadButton.setEnabled(false);
					progressDialog = null;
					downloadThread = null;
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.download_message_start));
					if (allCount == 1) {
						progressDialog.setTitle(getString(R.string.download_title) + " " + getString(R.string.app_name));
						progressDialog.setIcon(createAppIcon());
					}
					else {
						progressDialog.setTitle(getString(R.string.download_title) + " " + editionTitle);
						final Counter c = new Counter();
						final String thumb = ResourceCache.downloadOtherResource("null", editionId, 0, "thumb", audioTrack, false, c);
						if (thumb != null) {
							progressDialog.setIcon(BitmapDrawable.createFromPath(thumb));
						}
						else {
							progressDialog.setIcon(createAppIcon());
						}
					}
					progressDialog.setMessage(getString(R.string.download_message_start));
					progressDialog.getWindow().setGravity(Gravity.CENTER);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgress(0);
					// Progress total. In mode 0, with 10 pages, 2 galleries, 1 sound and 3
					// pictures, it is 10 + 4 + 2 + 2 + 16 + 12 + 2 = 48; mode 1 counts the pages
					// twice, and mode 2 adds one per page.
					final int pages2Download = (downloadMode == 1) ? pageCount2 + pageCount2 : pageCount2;
					int maxLimit = pages2Download + 2 + 1 + 1 + countCovers() + 1 + 1 + 16 * countAudioItems() + 4 * countPlayableElements() + 2
					    + (downloadMode == 2 ? pageCount2 : 0);
					progressDialog.setMax(maxLimit);
					progressDialog.setProgress(0);
					progressDialog.setCancelable(false);
					progressDialog.setButton(ProgressDialog.BUTTON2, getString(R.string.cancel), new CancelDialogListener(this));
					progressDialog.setButton(ProgressDialog.BUTTON3, getString(R.string.hide), new DialogDismissListener(this));
					progressDialog.setOnShowListener(new DialogShowListener(this));
					progressDialog.show();
					downloading = true;
					pageLimit = 0;
					downloadFailed = false;
					downloadState.value = 0;
					downloadStartTime = SystemClock.uptimeMillis();
					elapsedCount = 0;
					loadProgress.setProgress(0);
					loadProgress.setVisibility(View.VISIBLE);
					// The download and a progress poller run on their own threads.
					downloadThread = new Thread(new PublicationDownloader(this), "***downloadPublication");
					downloadThread.setPriority(Thread.NORM_PRIORITY);
					downloadStarted = true;
					downloadThread.start();
					Thread poller = new Thread(new ProgressPollerTask(this));
					poller.setName("***UserExpirience");
					poller.setPriority(Thread.MIN_PRIORITY);
					poller.start();
				}
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Log.d("eDitionPlayer.Player", "Player.Pause");
		super.onPause();
	}

	/**
	 * The toolbar item shows only while the bars are hidden; download shows only when its button
	 * works and the device is online.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (!hideTaskbar) {
			menu.findItem(100000001).setVisible(!isControlsVisible());
		}
		menu.findItem(100000004).setVisible(downloadButton.isEnabled() && allowDownload);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Once the orientation is known, the listener is told which page is shown again.
	 */
	@Override
	protected void onResume() {
		Log.d("eDitionPlayer.Player", "Player.Resume");
		if (pendingPage != -1) {
			pageListener.onPageSelected(pageAnimator.getDisplayedChild(), currentPage);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.d("eDitionPlayer.Player", "Player.Start");
		super.onStart();
	}

	/**
	 * busy stops mounts and loads of the page while the reader is not visible.
	 */
	@Override
	protected void onStop() {
		Log.d("eDitionPlayer.Player", "Player.Stop");
		busy = true;
		super.onStop();
	}


	boolean optionsMenuCreated;
	private int lastPage;
	private float absMoveDeltaX;
	private double flingVelocity2;
	private Interpolator animationInterpolator;
	private boolean gestureDisabled;
	private boolean gestureConsumed;
	private long downTime2;
	private long eventTime;
	private Animation.AnimationListener fadeEndListener = new AnimationClearListener(this);

	/**
	 * Drives gestures through downIndex (0 none or consumed, 1 dragging on the page, 2 pinching, 3
	 * touch began off the page) and scrollY (0 no tap, 1 one tap seen, 2 double tap). Always
	 * returns true, so the view keeps getting the gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		lastEventTime = SystemClock.uptimeMillis();
		gestureConsumed = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			switch (downloadMode) {
			case 2:
				cancelCroppedTasks();
				clearOverlay();
				break;
			default:
				break;
			}
			// Moves and pinches are applied to this snapshot, so each event starts from the state
			// at touch down.
			pageMatrix.set(pageMatrix3);
			downPoint.set(event.getX(), event.getY());
			downTime = SystemClock.uptimeMillis();
			ImageView cimg = (ImageView) view;
			visibleRect = getImageBounds(cimg);
			downIndex = 3;
			if (isPointInView(cimg, downPoint.x, downPoint.y)) {
				downIndex = 1;
				if (scrollY == 1 && SystemClock.uptimeMillis() - downTime > ViewConfiguration.getTapTimeout()) {
					scrollY = 0;
				}
			}
			totalDeltaX = 0.0f;
			totalDeltaY = 0.0f;
			lastMovePoint.set(event.getX(), event.getY());
			// A touch within half the header height of the top or bottom edge shows hidden bars
			// and ends the gesture.
			if ((downPoint.y < rootLayout.getHeight() / 2.0f || viewHeight - downPoint.y < rootLayout.getHeight() / 2.0f)
					&& !(hideTaskbar && isHeaderDisabled) && !isControlsVisible()) {
				setControlsVisible(true);
				downIndex = 0;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			eventTime = SystemClock.uptimeMillis();
			if (downIndex != 1 && downIndex != 3) {
				if (downIndex == 2) {
					float currentScale = Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
					Rect imgRect = getImageBounds((ImageView) view);
					int leftUp = imgRect.left;
					float rightBottom = pinchCenter.x;
					int tx = imgRect.top;
					float right = pinchCenter.y;
					int currentPageIndex = Player.currentPage;
					float minScaleValue = Player.minScale;

					// pinched below the minimum: animate back to the base matrix
					if (currentScale < Player.minScale) {
						pageMatrix3.set(baseMatrix);
						float tr = currentScale / Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
						ScaleAnimation anim = new ScaleAnimation(tr, 1.0f, tr, 1.0f, pinchCenter.x, pinchCenter.y);
						anim.setDuration(300L);
						anim.setInterpolator(animationInterpolator);
						view.setAnimation(anim);
						pageLayouts[pageAnimator.getDisplayedChild()].setAnimation(anim);
						bottomBars[pageAnimator.getDisplayedChild()].setAnimation(anim);
						layersTop[pageAnimator.getDisplayedChild()].setAnimation(anim);
					} else if (currentScale > displayWidth) {
						// pinched above the maximum: clamp the zoom around the pinch center
						pageMatrix3.set(baseMatrix);
						pageMatrix3.postScale(baseWidth, baseWidth, pinchCenter.x, pinchCenter.y);
						Rect dstRect = getImageBounds((ImageView) view);
						float zdiffx = (pinchCenter.x - dstRect.left) / currentScale * displayWidth;
						float zdiffy = (pinchCenter.y - dstRect.top) / currentScale * displayWidth;
						float xtran = pinchCenter.x - Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_X) - zdiffx;
						float ytran = pinchCenter.y - Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_Y) - zdiffy;
						pageMatrix3.postTranslate(xtran, ytran);
						float f3 = contentWidth / Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
						ScaleAnimation anim = new ScaleAnimation(f3, 1.0f, f3, 1.0f, pinchCenter.x, pinchCenter.y);
						anim.setDuration(600L);
						anim.setInterpolator(animationInterpolator);
						view.setAnimation(anim);
						pageLayouts[pageAnimator.getDisplayedChild()].setAnimation(anim);
						bottomBars[pageAnimator.getDisplayedChild()].setAnimation(anim);
						layersTop[pageAnimator.getDisplayedChild()].setAnimation(anim);
					}

					switch (downloadMode) {
					case 1:
						break;
					case 2:
						maybePrefetch(Player.currentPage, pageAnimator.getDisplayedChild(),
								Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X));
						break;
					default: {
						int currentPage = Player.currentPage;
						int showIndex = pageAnimator.getDisplayedChild();
						float min = Player.minScale;
						float cur = Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
						if (cur != 0.0f && cur > min) {
							int pageIndex = currentPage - 1;
							// After a zoom in mode 0, a page decoded at sample size 2 or more is
							// decoded again at a finer size (2 becomes 1, 4 becomes 2) while the
							// estimate stays under 6291457 bytes. A 512x683 page at size 4 gives 4
							// × 349696 ÷ 2 × 2 = 1398784, so it is reloaded.
							if (pageSampleSizes[pageIndex] > 1) {
								int sampleSize;
								if (pageSampleSizes[pageIndex] == 2) {
									sampleSize = 1;
								} else {
									sampleSize = pageSampleSizes[pageIndex] - 2;
								}
								int kyLine = pageHeights[pageIndex] * pageWidths[pageIndex];
								// reload the page at a finer sample size only while it stays under the memory limit
								if (6291457 > pageSampleSizes[pageIndex] * kyLine / sampleSize * getBytesPerPixel(bitmapConfig)) {
									new PageImageReloadTask(this, (byte) 0).execute(new Integer[] {
											Integer.valueOf(showIndex), Integer.valueOf(Player.currentPage),
											Integer.valueOf(sampleSize), Integer.valueOf((int) (1000.0f * min)),
											Integer.valueOf((int) (1000.0f * cur)),
											Integer.valueOf((int) Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_X)),
											Integer.valueOf((int) Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_Y)) });
								}
							}
						}
						break;
					}
					}
					onZoomEnd();
				}
			} else {
				// A drag or tap starts again from the matrix at touch down. At the fitted scale a
				// drag adds no offset, while a zoomed page is panned by the whole move.
				pageMatrix3.set(pageMatrix);
				float upDeltaX = downPoint.x - event.getX();
				float upDeltaY = downPoint.y - event.getY();
				totalDeltaX += Math.abs(upDeltaX);
				totalDeltaY += Math.abs(upDeltaY);
				if (!gestureDisabled && downIndex == 1
						&& (Math.abs(upDeltaX) > touchSlop || Math.abs(upDeltaY) > touchSlop)) {
					if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
						pageMatrix3.postTranslate(0.0f, 0.0f);
					} else {
						pageMatrix3.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
						switch (downloadMode) {
						case 2:
							maybePrefetch(Player.currentPage, pageAnimator.getDisplayedChild(),
									Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X));
							break;
						default:
							break;
						}
					}
				}

				// A tap is under the tap timeout plus 100 ms and within the slop. The first tap
				// runs handleTap at once; a tap it does not consume is kept in case a second one
				// follows.
				if (eventTime - downTime < ViewConfiguration.getTapTimeout() + 100
						&& Math.abs(upDeltaX) <= touchSlop && Math.abs(upDeltaY) <= touchSlop) {
					switch (scrollY) {
					case 0:
						downTime2 = eventTime;
						scrollY = 1;
						if (handleTap(view, downPoint.x, downPoint.y, pageAnimator.getDisplayedChild())) {
							gestureConsumed = true;
							downTime2 = 0L;
							scrollY = 0;
							downIndex = 0;
						}
						break;
					case 1: {
						float dragDeltaX = dragPoint.x - event.getX();
						float dragDeltaY = dragPoint.y - event.getY();
						// A second tap within the double-tap timeout and slop of the last tap's
						// end point toggles zoom; any other tap counts as a new first tap.
						if (eventTime - downTime2 < ViewConfiguration.getDoubleTapTimeout()
								&& Math.abs(dragDeltaX) <= doubleTapSlop && Math.abs(dragDeltaY) <= doubleTapSlop) {
							// double tap: toggle between zoomed in and fit
							scrollY = 2;
							float xval = downPoint.x;
							float yval = downPoint.y;
							if (isPointInView((ImageView) view, xval, yval)) {
								// Below 1.5 times the fit, the base matrix is zoomed about the tap
								// by 2 ÷ minScale, or by minScale × 2 when minScale is above 2:
								// minScale 0.5 gives 4, which makes the scale 2. Otherwise the
								// page goes back to the fit.
								if (Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X) / Player.minScale < 1.5f) {
									pageMatrix3.set(baseMatrix);
									float fScale;
									if (Player.minScale > 2.0f) {
										fScale = Player.minScale * 2.0f;
									} else {
										fScale = 2.0f / Player.minScale;
									}
									pageMatrix3.postScale(fScale, fScale, xval, yval);
								} else {
									pageMatrix3.reset();
									pageMatrix3.postScale(Player.minScale, Player.minScale);
									pageMatrix3.postTranslate(
											centerX - ((ImageView) view).getDrawable().getIntrinsicWidth() / 2.0f
													* Player.minScale,
											centerY - ((ImageView) view).getDrawable().getIntrinsicHeight() / 2.0f
													* Player.minScale);
								}
								switch (downloadMode) {
								case 2:
									maybePrefetch(Player.currentPage, pageAnimator.getDisplayedChild(),
											Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X));
									break;
								default:
									break;
								}
								notifyZoomChanged();
							} else if (!hideTaskbar || !isHeaderDisabled) {
								setControlsVisible(!isControlsVisible());
							}
							gestureConsumed = true;
							scrollY = 0;
							downIndex = 0;
							break;
						}
						downTime2 = eventTime;
						scrollY = 1;
						if (handleTap(view, downPoint.x, downPoint.y, pageAnimator.getDisplayedChild())) {
							gestureConsumed = true;
							downTime2 = 0L;
							scrollY = 0;
							downIndex = 0;
						}
						break;
					}
					default:
						scrollY = 0;
						break;
					}
				} else {
					// A long press moves less than the slop, travels under 50 px in total, lasts
					// past the long-press timeout, and opens the menu.
					if ((scrollY == 0 || scrollY == 1) && Math.abs(upDeltaX) <= touchSlop
							&& Math.abs(upDeltaY) <= touchSlop && totalDeltaX < 50.0f && totalDeltaY < 50.0f
							&& eventTime - downTime > ViewConfiguration.getLongPressTimeout()) {
						float xval = downPoint.x;
						float yval = downPoint.y;
						gestureConsumed = showMenuOnTouch(view);
					}
					scrollY = 0;
				}
				if (gestureDisabled) {
					break;
				}
				if (!gestureConsumed) {
					// Speeds in px per second: 300 px in 150 ms gives 2000. Angles from 45 to 135
					// degrees count as vertical.
					float moveX = 1000.0f * Math.abs(upDeltaX / (downTime - eventTime));
					float moveY = 1000.0f * Math.abs(upDeltaY / (downTime - eventTime));
					currentPoint.set(event.getX(), event.getY());
					int degree = (int) Math.abs(Math.atan2(downPoint.y - currentPoint.y, downPoint.x - currentPoint.x)
							* 180.0 / Math.PI);
					// 1 = vertical swipe, 2 = horizontal swipe
					lastPage = degree >= 45 && degree <= 135 ? 1 : 2;
					if (!(Math.abs(upDeltaX) > pagingTouchSlop) && !(Math.abs(upDeltaY) > pagingTouchSlop)
							|| !(moveX > flingVelocity) && !(moveY > flingVelocity)) {
						// no fling: bounce the page back into place
						if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
							deltaX = event.getX() - downPoint.x;
							if (deltaX != 0.0f) {
								if (Player.currentPage == 1 && deltaX > 0.0f || isLoading() && deltaX < 0.0f) {
									deltaX /= 2.0f;
								}
								TranslateAnimation anim = new TranslateAnimation(deltaX, 0.0f, 0.0f, 0.0f);
								anim.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
								anim.setDuration(500L);
								anim.setAnimationListener(fadeEndListener);
								pageAnimator.getCurrentView().setAnimation(anim);
							}
						}
					} else if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
						boolean flag = false;
						if (lastPage == 2) {
							// A fling at the fitted scale turns pages: left goes to the next,
							// right to the previous, up to the page below unless pinned, down to
							// the page above unless muted.
							flag = upDeltaX > 0.0f ? goToNextPage(false) : goToPrevPage(180, false);
						} else if (upDeltaY > 0.0f) {
							if (!pageNavigator.isPinned(Player.currentPage)) {
								flag = goToDownPage(false);
							}
						} else if (!pageNavigator.isMuted(Player.currentPage)) {
							flag = goToUpPage(false);
						}
						if (flag) {
							downIndex = 0;
							break;
						}
					} else if (lastPage == 2) {
						if (upDeltaX > 0.0f) {
							// A zoomed page flung left turns to the next page only when its right
							// edge is within 2 px of the view's; otherwise it snaps its right edge
							// there.
							if (visibleRect.right >= viewWidth - 2.0f && visibleRect.right <= viewWidth + 2.0f
									&& !isLoading()) {
								goToNextPage(false);
								downIndex = 0;
								break;
							}
							// snap the zoomed page to its right edge
							Rect imgRect = getImageBounds((ImageView) view);
							pageMatrix3.postTranslate(viewWidth - imgRect.right, 0.0f);
							TranslateAnimation anim = new TranslateAnimation(imgRect.right - viewWidth, 0.0f, 0.0f, 0.0f);
							anim.setInterpolator(animationInterpolator);
							anim.setDuration(500L);
							view.setAnimation(anim);
							int pageTurnAnimationChild = pageAnimator.getDisplayedChild();
							pageLayouts[pageTurnAnimationChild].setAnimation(anim);
							bottomBars[pageTurnAnimationChild].setAnimation(anim);
							layersTop[pageTurnAnimationChild].setAnimation(anim);
						} else {
							// Flung right, it turns back only when its left edge is at 0 and page
							// 1 is not shown; otherwise it snaps its left edge to 0.
							if (visibleRect.left == 0.0f && Player.currentPage > 1) {
								goToPrevPage(180, false);
								downIndex = 0;
								break;
							}
							// snap the zoomed page to its left edge
							Rect imgRect = getImageBounds((ImageView) view);
							pageMatrix3.postTranslate(-imgRect.left, 0.0f);
							TranslateAnimation anim = new TranslateAnimation(imgRect.left, 0.0f, 0.0f, 0.0f);
							anim.setInterpolator(animationInterpolator);
							anim.setDuration(500L);
							view.setAnimation(anim);
							int pageTurnAnimationChild = pageAnimator.getDisplayedChild();
							pageLayouts[pageTurnAnimationChild].setAnimation(anim);
							bottomBars[pageTurnAnimationChild].setAnimation(anim);
							layersTop[pageTurnAnimationChild].setAnimation(anim);
						}
					}
				}
			}
			downIndex = 0;
			((ImageView) view).setImageMatrix(pageMatrix3);
			notifyZoomChanged();
			dragPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// At the fitted scale a drag moves only sideways, at half speed beyond page 1 or the
			// last spread; when zoomed it pans freely and stops running view animations.
			if (downIndex == 1 && !gestureDisabled) {
				pageMatrix3.set(pageMatrix);
				currentPoint.set(event.getX(), event.getY());
				deltaX = currentPoint.x - downPoint.x;
				deltaY = currentPoint.y - downPoint.y;
				absMoveDeltaX = Math.abs(currentPoint.x - lastMovePoint.x);
				absMoveDeltaY = Math.abs(currentPoint.y - lastMovePoint.y);
				// Movements of 0.6 px or less since the last applied move are ignored, which filters
				// sensor jitter; slow moves add up until they pass it.
				if (absMoveDeltaX > 0.6f || absMoveDeltaY > 0.6f) {
					if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
						if (Player.currentPage == 1 && deltaX > 0.0f || isLoading() && deltaX < 0.0f) {
							deltaX /= 2.0f;
						}
						pageMatrix3.postTranslate(deltaX, 0.0f);
					} else {
						view.setAnimation(null);
						pageMatrix3.postTranslate(deltaX, event.getY() - downPoint.y);
					}
					totalDeltaX += absMoveDeltaX;
					totalDeltaY += absMoveDeltaY;
					notifyZoomChanged();
					((ImageView) view).setImageMatrix(pageMatrix3);
					lastMovePoint.set(currentPoint);
				}
				break;
			}
			if (downIndex == 2) {
				pinchDistance = distance(event);
				if (pinchDistance > 10.0) {
					pageMatrix3.set(pageMatrix);
					// Scale is the current finger distance over the distance at the second
					// finger's down: 200 px growing to 300 px gives 1.5.
					scaleFactor = (float) (pinchDistance / flingVelocity2);
					midpoint(pinchCenter, event);
					pageMatrix3.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y);
					notifyZoomChanged();
					((ImageView) view).setImageMatrix(pageMatrix3);
					// The first move of a pinch collects the visible elements that change
					// position, plus any visible element that shares a target with one of them;
					// all of them stop animating while the pinch lasts.
					if (pendingPageIndexes.size() <= 0 && !elements.isEmpty()) {
						int cnt = 0;
						for (int i = 0; i < elements.bitmaps.length; i++) {
							if (elements.bitmaps[i].isVisibleNow()) {
								cnt++;
								if (elements.bitmaps[i].hasPositionChanges()) {
									pendingPageIndexes.add(Integer.valueOf(elements.bitmaps[i].getId()));
								}
							}
						}
						// also collect active elements that share a group with a collected one
						if (cnt != pendingPageIndexes.size()) {
							for (int i = 0; i < elements.bitmaps.length; i++) {
								if (elements.bitmaps[i].isVisibleNow()
										&& pendingPageIndexes.indexOf(Integer.valueOf(elements.bitmaps[i].getId())) == -1) {
									for (int j = 0; j < pendingPageIndexes.size(); j++) {
										int index = elements.indexOfPage((Integer) pendingPageIndexes.get(j));
										if (elements.bitmaps[i].getTargetIndex() == elements.bitmaps[index].getTargetIndex()) {
											pendingPageIndexes.add(Integer.valueOf(elements.bitmaps[i].getId()));
											break;
										}
									}
								}
							}
						}
					}
					if (!elements.isEmpty()) {
						for (int i = 0; i < pendingPageIndexes.size(); i++) {
							int index = elements.indexOfPage((Integer) pendingPageIndexes.get(i));
							if (index != -1 && elements.bitmaps[index] != null && elements.bitmaps[index].isVisibleNow()) {
								elements.bitmaps[index].cancelAnimation();
							}
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger more than 10 px from the first turns a drag into a pinch, and in
			// mode 2 cancels the cropped tasks.
			if (downIndex == 1) {
				flingVelocity2 = distance(event);
				if (flingVelocity2 > 10.0) {
					pageMatrix.set(pageMatrix3);
					midpoint(pinchCenter, event);
					downIndex = 2;
					switch (downloadMode) {
					case 2:
						cancelCroppedTasks();
						break;
					default:
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void openOptionsMenu() {
		Configuration configuration = getResources().getConfiguration();
		// report a large screen layout while the menu opens on bigger screens
		if ((configuration.screenLayout & 0xf) > 3) {
			// The whole screenLayout value is replaced by 3 only for the call, then put back.
			int screenLayout = configuration.screenLayout;
			configuration.screenLayout = 3;
			super.openOptionsMenu();
			configuration.screenLayout = screenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	/** Restarts the timer that hides the bars again after 5 s. */
	final Runnable showControlsTask = new ControlsAutoHideTask(this);

	/** Stops the sound and the element animations before another screen takes over. */
	final void prepareToLeave() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		flushLayouts();
	}

	/** Without a mask the mask offsets stay 0, so no unset value reaches the frames. */
	static void resetPageBounds(AnimCommand animCommand) {
		if (!animCommand.hasMask) {
			animCommand.xMaskFrom = 0;
			animCommand.xMaskTo = 0;
			animCommand.yMaskFrom = 0;
			animCommand.yMaskTo = 0;
		}
	}

	/**
	 * The exclusive end index of the spread that page starts: page 1 and the pages at the end
	 * stand alone, so page 4 in spreads of 2 gives 5.
	 */
	final int getSpreadEndPage(int page) {
		return page == 1 || isOutOfRange(page) ? page : page - 1 + spreadSizes[pendingPage];
	}

	/**
	 * The bars count as visible when either bar shows.
	 */
	final boolean isControlsVisible() {
		return rootLayout.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE;
	}

	private void resetHideTimer() {
		// Any pending hide is removed first, so only one timer runs.
		mainHandler.removeCallbacks(showControlsTask);
		mainHandler.postDelayed(showControlsTask, 5000);
	}

	/** Empties every page slot, so the pages are loaded again from their files. */
	/** Empties every slot and hides its layers, on the main thread (the loader calls it too). */
	final void resetPages() {
		runOnUiThread(new Runnable() {
			public void run() {
				for (int i = 0; i < pageViews.length; i++) {
					if (pageViews[i] != null) {
						Common.clearImage(pageViews[i]);
						resetPageFlags(i);
					}
				}
			}
		});
	}

	/**
	 * Drops the spread's holders and the sub-page arrows.
	 */
	final void releasePage() {
		releaseResources();
		clearSubPageArrows();
	}

	final void resetZoom() {
		pageMatrix3.reset();
	}

	/** The largest zoom is four times the scale that fits the page. */
	final void updateMaxZoom() {
		displayWidth = minScale * 4.0F;
	}

	/** After a pinch: the next one collects its elements again, and they follow the new zoom. */
	private void onZoomEnd() {
		pendingPageIndexes.clear();
		notifyZoomChanged();
	}

	/** Marks the thumbnail of the page shown; the thumbnails carry their page number as id. */
	final void highlightThumbnail(int page) {
		for (int i = 0; i < thumbStrip.getChildCount(); i++) {
			thumbStrip.getChildAt(i).setAlpha(thumbStrip.getChildAt(i).getId() == page ? 1.0F : 0.6F);
		}
	}

	final void handleActionButton() {
		showThumbnails();
	}

	/** Starts the prepared animation of the element. */
	static void unloadPage(int elementIndex) {
		if (elements.hasBitmapAt(elementIndex)) {
			elements.bitmaps[elementIndex].startAnimation();
		}
	}

	/** True once the reader left the spread of page or is closing. */
	final boolean isLoadingCancelled(int page) {
		return busy || chromeLocked || getSpreadStart(page) != getSpreadStart(currentPage);
	}

	/**
	 * A picture counts as queued once its id is in the holder; page is not used.
	 */
	static boolean isItemQueued(int page, int itemId) {
		return elements.indexOfPage(itemId) != -1;
	}

	/** Registers the picture of the page for loading; a high priority one goes first. */
	static void queueItem(int page, int itemId, boolean highPriority) {
		if (highPriority) {
			elements.loadedIndices.add(0, Integer.valueOf(itemId));
		} else {
			elements.loadedIndices.add(Integer.valueOf(itemId));
		}
	}

	/**
	 * Status 1 marks a load that is running.
	 */
	static boolean isItemLoading(int itemId) {
		int index = elements.indexOfPage(itemId);
		return elements.hasBitmapAt(index) && elements.bitmaps[index].status == 1;
	}

	/** Link actions whose value is an object id: showobject and layershowobject. */
	private static boolean isSpecialLayout(int actionCode) {
		return actionCode == 5 || actionCode == 6;
	}

	/** Sizes the per-page state for pageCount2 pages. */
	/** The index of the spread sizes for the screen's orientation: 0 portrait, 1 landscape. */
	final void resolveOrientation() {
		pendingPage = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	/** The pages shown side by side in portrait and in landscape, as the edition gives them. */
	final void updateOrientation() {
		spreadSizes[0] = landscapePages;
		spreadSizes[1] = landscapeNop;
	}

	/**
	 * Static bridges to the instance navigation and playback methods, for the helper classes.
	 */
	static void goToPage(Player player, int page, boolean reload, int step) {
		player.goToPage(page, reload, step);
	}

	static void playMp3(Player player, int pageNo, int id, String path, boolean isDownloaded, boolean isLooped) {
		player.playMp3(pageNo, id, path, isDownloaded, isLooped);
	}

	/** Shows the bars (true) or hides them (false). */
	static void setControlsEnabled(Player player, boolean shown) {
		player.setControlsVisible(shown);
	}

	/** Shows the bars the first time, which starts their auto-hide. */
	static void resetBars(Player player) {
		player.barsInitialized = true;
		player.setControlsVisible(true);
	}

	/** The sub-page arrows: the upper one (id 1) goes up, the lower one down. */
	final View.OnClickListener subPageArrowClickListener = new SubPageArrowClickListener(this);

	static void goToUpPage(Player player) {
		player.goToUpPage(false);
	}

	static void goToDownPage(Player player) {
		player.goToDownPage(false);
	}

	/** After a page turn: the new page's holder is ready. */
	final void notifyPageListeners() {
		// Passes the displayed slot and the current page to the listener's onPageError.
		pageListener.onPageError(getDisplayedChild(), currentPage);
	}

	/** A tapped swipe gallery page that stands for another page of the edition goes there. */
	static void goToSelectedPage(Player player, int page, int current) {
		// A tap on the page already shown does nothing; any other page is opened with code 181.
		if (page != current) {
			player.goToPage(page, false, 181);
		}
	}

	/**
	 * Ends the download state and enables the controls again.
	 */
	final void onDownloadFinished() {
		downloading = false;
		setControlsEnabled(true);
	}

	/** Loads the picture element that a gallery photo links to. */
	static void prefetchElement(Player player, int page, int elementId, int slot) {
		final int index = elements.indexOfPage(elementId);
		// Loads only a mounted picture that has no bitmap yet, in the displayed slot.
		if (index != -1 && elements.hasBitmapAt(index) && elements.bitmaps[index].hasNoImage()) {
			new PictureLoadTask(player, (byte) 0).execute(new Integer[] {Integer.valueOf(getDisplayedChild()), Integer.valueOf(page - 1), Integer.valueOf(index), Integer.valueOf(1), Integer.valueOf(0)});
		}
	}

	/** Puts the mounted link views into the middle layer of the slot, at the page's scale. */
	final void attachLinkViews(int slot) {
		// The link list is filled on a worker and cleared by the next mount: one at a time.
		synchronized (Player.class) {
			for (int i = 0; i < elementList.views.size(); i++) {
				if (elementList.views.get(i).getParent() != null) {
					((ViewGroup) elementList.views.get(i).getParent()).removeView(elementList.views.get(i));
				}
				bottomBars[slot].addView(elementList.views.get(i));
				elementList.views.get(i).applyScale(getBaseScale(), layoutParams, pageSampleSizes[currentPage - 1]);
				// A link that shows an icon gets the one its link style names.
				if (elementList.views.get(i).getLinkStyle().iconStyle.visible) {
					new LinkIconTask(this, (byte) 0).execute(new Integer[] {slot, i, 0, elementList.pageIndex - 1});
				}
			}
		}
	}

	/** Updates the download progress bar from pageCursor. */
	final Runnable hideControlsTask = new ProgressUpdater2(this);

	/**
	 * Marks the download as started.
	 */
	final void prepareDownload() {
		downloadStarted = true;
	}

	/** Records the version of the edition now in the cache. */
	final void saveDownloadState(int version) {
		// Same preferences and key as the version check in onCreate and clearCache.
		getSharedPreferences("Versions", 0).edit().putInt(Integer.toString(editionId), version).commit();
	}

	/** The page shown while the offline download runs. */
	int pageCursor;
	/** The context menu opens on a long press while swiping is off. */
	boolean isSwipeEnabled;
	/** No gallery media is loading any more. */
	boolean mediaLoaded;

	/** Video taps open VideoFull. */
	final VideoClickListener videoListener = new VideoFullLauncher(this);

	/**
	 * Mounts the spread's videos, YouTube films and sounds in the middle layer of this slot, each
	 * with its listener; the holders keep them by index, the view's tag, its id the element's.
	 */
	final void mountMediaElements(int slot, int page) {
		// The slot's layers, hidden while the page turned, show again with the page's elements.
		for (int layer = 1; layer <= 3; layer++) {
			setSectionVisibility(slot, layer, true);
		}
		// Scalable elements left from an earlier page are removed from the slot's middle and
		// bottom layers before new ones are added.
		for (int i = bottomBars[slot].getChildCount() - 1; i >= 0; i--) {
			if (bottomBars[slot].getChildAt(i) instanceof ScalableLayout) {
				bottomBars[slot].removeViewAt(i);
			}
		}
		for (int i = pageLayouts[slot].getChildCount() - 1; i >= 0; i--) {
			if (pageLayouts[slot].getChildAt(i) instanceof ScalableLayout) {
				pageLayouts[slot].removeViewAt(i);
			}
		}
		final int first = page - 1;
		// The end is clamped to the number of cells, so a spread never reads past the last page.
		final int end = Math.min(book.cells.length, page != 1 && !isOutOfRange(page) ? first + spreadSizes[pendingPage] : page);
		int videoCount = 0, youtubeCount = 0, audioCount = 0, textCount = 0;
		for (int c = first; c < end; c++) {
			textCount += book.cells[c].textBoxes == null ? 0 : book.cells[c].textBoxes.length;
			videoCount += book.cells[c].videos == null ? 0 : book.cells[c].videos.length;
			youtubeCount += book.cells[c].youtubes == null ? 0 : book.cells[c].youtubes.length;
			audioCount += book.cells[c].audios == null ? 0 : book.cells[c].audios.length;
		}
		final VideoElement[] videos = new VideoElement[videoCount];
		final YouTubeElement[] films = new YouTubeElement[youtubeCount];
		final AudioElement[] sounds = new AudioElement[audioCount];
		final TextBoxElement[] texts = new TextBoxElement[textCount];
		int v = 0, y = 0, a = 0, t = 0;
		for (int c = first; c < end; c++) {
			// Each page of a spread is offset by one page width; in spreads of 2, the second
			// page's elements are shifted right by pageWidth.
			final int offset = pageWidth * (c - first);
			// Text boxes: the HTML the parser fetched (TextBoxLoadTask), in the raw template with the edition's CSS.
			for (int i = 0; book.cells[c].textBoxes != null && i < book.cells[c].textBoxes.length; i++) {
				final TextBoxItem box = book.cells[c].textBoxes[i];
				final TextBoxElement element = new TextBoxElement(this, box.x, box.y, box.width, box.height, i, offset, 0, box.settings, false, baseId, 1.0F);
				element.setId(box.id);
				element.setLinkListener(pageListener2);
				// A text box shows content fetched during parsing when there is some, and
				// otherwise its cached file.
				element.setFilePath(box.content != null ? box.content : ResourceCache.getCachedFilePath(box.url, editionId, box.id, "textbox", audioTrack, false, null));
				searchHelper.pending.add(Integer.valueOf(box.id));
				texts[t++] = element;
				mountElement(bottomBars[slot], element);
				element.loadContent(languageCode, cssStyle);
			}
			for (int i = 0; book.cells[c].videos != null && i < book.cells[c].videos.length; i++) {
				final Column video = book.cells[c].videos[i];
				final VideoElement element = new VideoElement(this, video.x, video.y, video.width, video.height, offset, i, video.id);
				element.setId(video.id);
				element.setTag(Integer.valueOf(v));
				element.setPageId(c + 1);
				element.setVideoUrl(video.mp4);
				element.setVideoListener(videoListener);
				videos[v++] = element;
				mountElement(bottomBars[slot], element);
				if (video.videoImage != null) {
					element.showThumbnail();
				}
				element.show();
			}
			for (int i = 0; book.cells[c].youtubes != null && i < book.cells[c].youtubes.length; i++) {
				final Label film = book.cells[c].youtubes[i];
				final YouTubeElement element = new YouTubeElement(this, film.x, film.y, film.width, film.height, offset, i, film.id);
				element.setId(film.id);
				element.setTag(Integer.valueOf(y));
				element.setPageId(c + 1);
				element.setVideoUrl(film.youtubeId);
				element.setYouTubeListener(swipeListener);
				films[y++] = element;
				mountElement(bottomBars[slot], element);
				element.showThumbnail();
				element.show();
			}
			for (int i = 0; book.cells[c].audios != null && i < book.cells[c].audios.length; i++) {
				final AudioItem sound = book.cells[c].audios[i];
				final AudioElement element = new AudioElement(this, sound.x, sound.y, sound.height, sound.width, sound.invisible, offset, i, sound.id);
				element.setId(sound.id);
				element.setTag(Integer.valueOf(a));
				element.setPageId(c + 1);
				element.setAudioUrl(sound.url);
				element.setListener(panelActionListener);
				audioItems.pending.add(Integer.valueOf(sound.id));
				sounds[a++] = element;
				mountElement(bottomBars[slot], element);
				element.show();
			}
		}
		// The holders are replaced only after every element exists; a spread without sounds gets
		// null instead of an empty array.
		searchHelper.slots = texts;
		buttonViews.slots = videos;
		hotspotLayer.pages = films;
		audioItems.bitmaps = audioCount == 0 ? null : sounds;
		// The posters load once the holders hold every element; a film's is YouTube's own picture.
		for (int i = 0; i < videos.length; i++) {
			if (book.cells[(Integer) videos[i].getTag(R.id.page_id) - 1].videos[videos[i].getPageIndex()].videoImage != null) {
				new VideoImageLoadTask(this, (byte) 0).execute(new Integer[] {slot, (Integer) videos[i].getTag(R.id.page_id) - 1, i});
			}
		}
		for (int i = 0; i < films.length; i++) {
			new YouTubeImageLoadTask(this, (byte) 0).execute(new Integer[] {slot, (Integer) films[i].getTag(R.id.page_id) - 1, i, 1});
		}
		mountGalleries(slot, page);
		mountPictures(slot, first, end);
		// The arrows to the page's sub-pages, unless the edition asks for none.
		if (hasSubpages && !themeName.equals("none")) {
			new SubPageArrowsTask(this, (byte) 0).execute(new Integer[] {slot, page});
		}
	}

	/**
	 * Mounts the page's photo galleries and swipe galleries in the bottom layer, each by its index
	 * in the page; their images load on the initializers' workers.
	 */
	private void mountGalleries(int slot, int page) {
		// Only the first page of the spread is searched for galleries.
		final GalleryItem[] galleries = book.cells[page - 1].galleries;
		if (galleries == null) {
			return;
		}
		final PhotoGalleryElement[] inline = new PhotoGalleryElement[galleries.length];
		final SwipeGallery[] swiped = new SwipeGallery[galleries.length];
		int photoCount = 0, swipeCount = 0;
		for (int i = 0; i < galleries.length; i++) {
			final GalleryItem gallery = galleries[i];
			final ScalableLayout element;
			if (gallery == null) {
				continue;
			} else if (gallery.overlay.swipeEnabled) {
				final SwipeGallery swipe = new SwipeGallery(this, gallery.x, gallery.y, gallery.width, gallery.height, gallery.overlay.items.length, gallery.overlay.backgroundColor, 0, gallery.overlay.rollVisible, 0, i, 1);
				// Swipe galleries take their index as id, while photo galleries take the gallery
				// id and keep the index as a tag.
				swipe.setId(i);
				swipeCount++;
				swipe.setListener(gestureListener);
				element = swiped[i] = swipe;
			} else {
				final PhotoGalleryElement photos = new PhotoGalleryElement(this, gallery.x, gallery.y, gallery.width, gallery.height, gallery.overlay.items.length, gallery.overlay.backgroundColor, (int) (gallery.overlay.interval * 1000), gallery.overlay.rollVisible, 0, i, page - 1);
				photos.setId(gallery.id);
				photos.setTag(Integer.valueOf(i));
				photos.setPageId(page);
				photos.setListener(pageTapListener);
				photoCount++;
				element = inline[i] = photos;
			}
			mountElement(pageLayouts[slot], element);
		}
		bitmapLoader.bitmaps = inline;
		bitmapLoader.swipeBitmaps = swiped;
		// Each loader's waiter waits on a count of the galleries it starts, so a kind the page lacks
		// starts none.
		if (photoCount > 0) {
			new Thread(new PhotoGalleryInitializer(this, slot, page), "***activatePhotoGalleries#" + page).start();
		}
		if (swipeCount > 0) {
			new Thread(new SwipeGalleryMountTask(this, slot, page), "***activateSwipeGalleries#" + page).start();
		}
	}

	/**
	 * Makes the spread's pictures, by their ids in the order of elements.bitmaps; their scripts
	 * attach them to the shown layer (showPage). Pictures marked preload are fetched with the
	 * page's other preloads (loadPageItems), the others here.
	 */
	private void mountPictures(int slot, int first, int end) {
		// All pictures of the spread are made, whether or not they show at first, and registered
		// in load order.
		int count = 0;
		for (int c = first; c < end; c++) {
			count += book.cells[c].images == null ? 0 : book.cells[c].images.length;
		}
		final AnimatedView[] pictures = new AnimatedView[count];
		int n = 0;
		for (int c = first; c < end; c++) {
			for (int i = 0; book.cells[c].images != null && i < book.cells[c].images.length; i++, n++) {
				final ImageItem image = book.cells[c].images[i];
				pictures[n] = new AnimatedView(this, image.x, image.y, image.width, image.height, 1.0F, i, pageWidth * (c - first), c + 1, image.scroll, image.scrollbar, image.scrollPos, true, false);
				pictures[n].setId(image.id);
				pictures[n].setListener(pictureListener);
				elements.loadedIndices.add(Integer.valueOf(image.id));
			}
		}
		elements.bitmaps = pictures;
		// PictureLoadTask counts each finished load in pageCompletion; WaitAndIncrementTask then
		// counts the pictures' step of the slot's load, as the gallery waiters count theirs.
		pageCompletion[slot] = 0;
		int loads = 0;
		for (int i = 0; i < pictures.length; i++) {
			// Preload pictures are left to loadPageItems; the others start loading here, and their
			// count tells the waiter how many to wait for.
			if (!book.cells[pictures[i].getKind() - 1].images[pictures[i].getIndex()].preload) {
				new PictureLoadTask(this, (byte) 0).execute(new Integer[] {slot, pictures[i].getKind() - 1, i, 1, 0});
				loads++;
			}
		}
		if (loads > 0) {
			final Thread waiter = new Thread(new WaitAndIncrementTask(this, loads, slot), "***loadPictures#" + slot);
			waiter.setPriority(Thread.MIN_PRIORITY);
			waiter.start();
		}
	}

	/** An element joins a layer of the slot (media the middle one) and the zoom's list, at the page's scale. */
	private void mountElement(RelativeLayout layer, ScalableLayout element) {
		// Elements in the zoom's list are rescaled by notifyZoomChanged; the margins are refreshed
		// first so that a new element lines up with the page.
		bitmapPool.items.add(element);
		layer.addView(element);
		applyLayoutMargins();
		element.applyScale(getBaseScale(), layoutParams, pageSampleSizes[currentPage - 1]);
	}

	/** Stops the sound playing, before other media starts. */
	static void stopAudio() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/** After thumbnails load: the controls work again and nothing animates. */
	static void lockChrome(Player player, boolean enabled) {
		// Passes the flag to the controls and clears isAnimating, so that paging works again.
		player.setControlsEnabled(enabled);
		player.isAnimating = false;
	}

	static void updateThumbnails(Player player) {
		player.highlightThumbnail(currentPage);
	}

	/** A picture that failed to decode is in the cache: its page is not fetched again. */
	static void markPageLoaded(Player player, int page) {
		// page is an index here, counted from 0.
		pageLoadedFlags[page] = true;
	}

	static void retryPictureLoad(Player player, int slot, int page, int cacheIndex, int pictureIndex) {
		player.startPictureLoad(slot, page, cacheIndex, pictureIndex);
	}

	/** A coarser sample size after a decode failed: 1 becomes 2, others grow by 2. */
	static int scaleSampleSize(int sampleSize) {
		// For example, 1 becomes 2, 2 becomes 4 and 4 becomes 6.
		return sampleSize < 2 ? 2 : sampleSize + 2;
	}

	/** The offset of the zoomed page from the view's corner. */
	static float getScrollOffsetX() {
		// Horizontal and vertical translation of the live page matrix.
		return Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_X);
	}

	static float getScrollOffsetY() {
		return Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_Y);
	}

	/** Thumbnail decoding: options, layout and matrices of even and odd pages, pages done. */
	BitmapFactory.Options decodeOptions;
	LinearLayout.LayoutParams evenParams, oddParams;
	Matrix evenMatrix, oddMatrix;
	List<Integer> loadedPageIds;

	/** The thumbnail of a page: a tap on it, its id being the page number, goes to the page. */
	static View createPageView(Player player, int page) {
		// In spreads of 2, odd pages use their own layout and matrix while those exist; other
		// pages use the even ones, or fit centre when no matrix is set.
		final boolean odd = spreadSizes[pendingPage] == 2 && page % 2 == 1 && player.oddParams != null;
		final ImageView view = new ImageView(player);
		view.setId(page);
		view.setLayoutParams(odd ? player.oddParams : player.evenParams);
		final Matrix matrix = odd ? player.oddMatrix : player.evenMatrix;
		if (matrix != null) {
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setImageMatrix(matrix);
		} else {
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The page file is downloaded or read from the cache and decoded on the calling thread.
		view.setImageBitmap(BitmapFactory.decodeFile(ResourceCache.downloadPage(
				buildRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName),
				editionId, page, player.pageDownloaded[page - 1]), player.decodeOptions));
		view.setOnClickListener(new ButtonClickListener(player));
		// Each thumbnail's step in the strip is its width plus its left margin.
		thumbStep = thumbWidth + ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin;
		player.loadedPageIds.add(Integer.valueOf(page));
		return view;
	}

	/** Drops what only the thumbnail loading needed. */
	static void onGalleryLoaded(Player player) {
		// The even layout and the decode options stay, because later thumbnails still use them.
		player.oddParams = null;
		player.evenMatrix = null;
		player.oddMatrix = null;
	}

	/** The bars hide themselves after 5 s once they were shown. */
	boolean autoHideEnabled = true;
	boolean barsInitialized;
	/** The thumbnails' width and the space each takes in the strip. */
	static int thumbWidth, thumbStep;

	/** Set while a page's views are recycled for another page. */
	boolean isRecycling;
	/** The page shown is ready, and its ready event was handled. */
	boolean pageReady, pageHandled;
	/** Pictures whose show animation waits for pageReadyTarget to be ready. */
	boolean pageReadyActionsEnabled;
	int[] pageReadyItems;
	int pageReadyTarget;

	/** Refreshes the placeholders of the pictures preloaded for page. */
	final void refreshPreloadedPage(int page) {
		// Runs on its own thread, named after the page.
		new Thread(new PlaceholderRefresher(this, page), "***refreshPreloadedPage#" + page).start();
	}

	/** Shows the pictures of the spread with their show animations. */
	final void runPageReadyActions() {
		// Runs the show script for the whole shown spread.
		AnimationParser.runAnimation(-11, 0, "show", currentPage, getSpreadEndPage(currentPage), true, false);
	}

	/** Shows the pictures that waited for their page. */
	final void runPageReadyItems() {
		for (int i = 0; i < pageReadyItems.length; i++) {
			AnimationParser.runAnimation(pageReadyItems[i], 0, "show", currentPage, getSpreadEndPage(currentPage), true, false);
		}
		// The list is dropped once its pictures have been shown.
		pageReadyItems = null;
	}

	/** Forgets the gesture under way. */
	final void resetTouch() {
		// Clears both gesture states so that the next touch starts fresh.
		downIndex = 0;
		scrollY = 0;
	}

	final void clearDeltaX() {
		deltaX = 0;
	}

	final void clearDeltaY() {
		deltaY = 0;
	}

	/** A new page lets the animations run again. */
	static void resetPlayback() {
		// Lets scripts and waits run again after a cancel.
		cancelled = false;
	}

	/** The custom sub-page arrow image, when the edition names one. */
	String currentSection;
	/** Set when the edition loads without the background download. */
	boolean silentLoad;

	/**
	 * Sizes the per-page arrays to pageCount2, which drops what they held. It must run again
	 * whenever pageCount2 changes, before pages are loaded.
	 */
	final void resetCaches() {
		pageWidths = new int[pageCount2];
		pageHeights = new int[pageCount2];
		pageSampleSizes = new int[pageCount2];
		pageDownloaded = new boolean[pageCount2];
		pageDrawn = new boolean[pageCount2];
		pageLoadedFlags = new boolean[pageCount2];
	}
}
