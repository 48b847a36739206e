package com.quavaren.player.activities;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Cell;
import com.quavaren.player.model.Overlay;
import com.quavaren.player.model.SkinConfig;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Player extends FragmentActivity implements View.OnTouchListener {

	public static boolean finished;
	static ViewAnimatorEx pageAnimator;
	public static boolean allowDownload;
	static RelativeLayout[] pageLayouts;

	public static com.quavaren.player.model.Layout book;
	com.quavaren.player.animation.MediaCache assetSource;
	Matrix baseMatrix;
	String baseUrl2;
	static int[] pageSampleSizes;

	int pageCount;
	int pageCount2;
    RelativeLayout[] layersTop;
	RelativeLayout[] bottomBars;
	long lastPageChangeTime;
	ImageView bottomView;
	ImageView bottomImage;
	ImageView backView;
	RelativeLayout bottomBar;

	ImageView[] pageViews;
	String themeName = "default";

	static int currentPage;
	public GalleryListener pageListener;


	static Handler mainHandler;
	final Runnable hide = new ProgressUpdateTask(this);
	final Runnable playSoundRunnable = new DownloadProgressTask(this);

	public boolean busy;
	static boolean cancelled;
	private double diagonalInches;
	static PageLayout elements;
	LinkManager elementList;
	Interpolator inAnimation2;
	static int editionId;
	int lastPageIndex;
	int targetPage;
	int maxImageSize;
	boolean hideTaskbar;
	com.quavaren.player.model.ChannelTable pageNavigator;
	float viewHeight;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	Animation inAnimationDown, inAnimationUp;
	Animation fadeIn, fadeOut;
	TextView pageLabel;
	ProgressBar loadingBar;
	private AudioManager audioManager;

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
			if (!hideTaskbar) bottomBar.requestLayout();
		}
	}

	final void playClickSound() {
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, -1.0F);
	}
	private static double distance(MotionEvent event){
		double dx = event.getX(0) - event.getX(1);
		double dy = event.getY(0) - event.getY(1);
		return Math.sqrt(dx * dx + dy * dy);
	}
	private static void midpoint(PointF outVar, MotionEvent event){
		outVar.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}
	final int loadPictureAsync(int layoutId, int pageId, int sectionId, String imagePath, BitmapFactory.Options options, int reqWidth, boolean usePrimaryAsset) {
		Bitmap decoded;
		
		int result = 1;
		try {

			Bitmap bitmap = null;
			if ((this.busy) || (!elements.hasBitmapAt(layoutId))) {
				result = -1;
				return result;
			}
			int sizeIndex = elements.bitmaps[layoutId].getIndex();

			if ((isDragBeyondSlop(options.outWidth, book.cells[pageId].sizes[sizeIndex].width, options.outHeight, book.cells[pageId].sizes[sizeIndex].height))) {
				if (!usePrimaryAsset) {
					decoded = BitmapFactory.decodeFile(imagePath, options);
				} else {
					decoded = BitmapFactory.decodeStream(this.assetSource.getStream(imagePath), null, options);
				}
				if (decoded == null) {
					bitmap = null;
				} else {
					bitmap = Bitmap.createScaledBitmap(decoded, book.cells[pageId].sizes[sizeIndex].width, book.cells[pageId].sizes[sizeIndex].height, true);
				}
			} else {
				if (!usePrimaryAsset) {
					bitmap = BitmapFactory.decodeFile(imagePath, options);
				} else {
					bitmap = BitmapFactory.decodeStream(this.assetSource.getStream(imagePath), null, options);
				}
			}

			if ((bitmap != null) && (!this.busy)  && (elements.hasBitmapAt(layoutId))) {
				elements.bitmaps[layoutId].state = 2;
				mainHandler.post(new BitmapApplier(this, pageId, layoutId, bitmap));
			}
		} catch (Error error) {
			System.gc();
			Log.e("eDitionPlayer.Player", "loadPictureAsync#" + sectionId + ".error: (" + reqWidth + ")" + getDebugState());
			result = 0;
		}
		return result;
	}

	static int callBytesPerPixel(Bitmap.Config config) {
		return bytesPerPixel(config);
	}

	// Scales the bitmap down so that neither side exceeds the player's maximum image size.
	static Bitmap scaleToMaxSize(Player player, Bitmap bitmap) {
		if (player.maxImageSize < bitmap.getHeight() || player.maxImageSize < bitmap.getWidth()) {
			float max = Math.max((float) bitmap.getWidth() / player.maxImageSize, (float) bitmap.getHeight() / player.maxImageSize);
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

	static Rect callGetImageBounds(ImageView view) {
		return getImageBounds(view);
	}

	private Overlay loadGalleryXml(int galleryId, String xmlPath, boolean useCache) throws MalformedURLException,
			ParserConfigurationException {
		String dumpPath = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId + "/PhotoGallery";
		File galleryDir = new File(dumpPath);
		if(!galleryDir.isDirectory())
			galleryDir.mkdirs();
		dumpPath = dumpPath + "/" + Common.md5Hex(galleryId+".dump");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
		boolean parsed = false;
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
		int step = 30;
		try {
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
					if (setting.getNodeType() == 1) {
						if (setting.getNodeName().equals("rootpath")) {
							rootPath = setting.getTextContent();
						} else if (setting.getNodeName().equals("width")) {
							overlay.width = Integer.parseInt(setting.getTextContent());
						} else if (setting.getNodeName().equals("height")) {
							overlay.height = Integer.parseInt(setting.getTextContent());
						} else if (setting.getNodeName().equals("time")) {
							overlay.scale = Float.parseFloat(setting.getTextContent());
						} else if (setting.getNodeName().equals("bgcolor")) {
							if ((setting.getTextContent().equals("none")) || (setting.getTextContent().equals("transparent"))) {
								overlay.top = -16777216;
							} else {
								overlay.top = Integer.decode(setting.getTextContent());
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
							if (setting.getTextContent().equals("mask")) {
								overlay.left = 1;
							} else {
								overlay.left = 2;
							}
						} else if (setting.getNodeName().equals("thumbdimension")) {
							if (setting.getTextContent().equals("small")) {
								overlay.alpha = 1;
							} else if (setting.getTextContent().equals("medium")) {
								overlay.alpha = 2;
							} else {
								overlay.alpha = 3;
							}
						} else if (setting.getNodeName().equals("transitioneffect")) {
							overlay.zIndex = 1;
						} else if (setting.getNodeName().equals("swipeenabled")) {
							overlay.hidden = setting.getTextContent().equals("true");
						}
					}
				}
			}
			if (rootPath == null) {
				rootPath = baseUrl2;
			}
			if (overlay.zIndex == 0) {
				overlay.zIndex = 1;
			}
			NodeList listImages = document.getElementsByTagName("image");
			if ((listImages == null) || (listImages.getLength() == 0)) {
				overlay = null;
			} else {
				overlay.allocateItems(listImages.getLength());
				step=400000;
				numberOfItems = listImages.getLength();
				for (int i = 0; i < numberOfItems; i++) {
					step=400000+(1+i)*1000;
					Node imageNode = listImages.item(i);
					overlay.items[i] = new Cell(book);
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
	public static SkinConfig createPageTheme(int themeId){
		SkinConfig theme = new SkinConfig();
		switch (themeId) {
			case 1:
				theme.linkStyle.color = 39168;
				theme.linkStyle.size = 25;
				theme.linkStyle.fill = 39168;
				theme.linkStyle.alpha = 76;
				break;
			case 2:
				theme.linkStyle.color = 26316;
				theme.linkStyle.size = 25;
				theme.linkStyle.fill = 26316;
				theme.linkStyle.alpha = 76;
				break;
			case 3:
				theme.linkStyle.color = 26316;
				theme.linkStyle.size = 25;
				theme.linkStyle.fill = 26316;
				theme.linkStyle.alpha = 76;
				break;
			case 4:
				theme.linkStyle.color = 39168;
				theme.linkStyle.size = 25;
				theme.linkStyle.fill = 39168;
				theme.linkStyle.alpha = 76;
				break;
			default:
				theme.linkStyle.color = 16750848;
				theme.linkStyle.size = 76;
				theme.linkStyle.fill = 16750848;
				theme.linkStyle.alpha = 127;
				break;
		}
		theme.linkStyle.stroke = 5;
		theme.radius = 5;
		return theme;
	}
	public static String buildRequestUrl(String resLink, String command, String prefix, String deviceName) {
		String requestsUrl = resLink + "requests/";
		String str = requestsUrl + command+"&vn="+prefix+"&vpn="+deviceName;

		return str;
	}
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

		float currentTop = (getImageBounds(pageViews[newPageIndex]).top - Common.getMatrixValue(baseMatrix, 5)) / viewHeight;
		TranslateAnimation slideToMid = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, currentTop, 2, pivotOnTapXorT);
		if (currentTop > 1.0F) {currentTop = 1.0F;}
		slideToMid.setInterpolator(inAnimation2);
		slideToMid.setDuration((int)(500.0F * (1.0F - currentTop)));
		pageAnimator.setOutAnimation(slideToMid);
		return;
	}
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
	private void activateLinks(int pageId, List elementList) {
		if(!this.elementList.isEmpty()){
			Thread linkThread = new Thread(new GalleryStateUpdater(this, pageId, elementList), "***activateLinks");
			linkThread.setPriority(1);
			linkThread.start();
		}
	}
	public static void setImageEnabled(int pageId, boolean enabled) {
		int index = elements.indexOfPage(pageId);if (index != -1){elements.bitmaps[index].setEnabled(enabled);}
	}
	private void goToPage(int pageId, boolean reload, int targetPageId){
		int directionalSign = 1;
        lastPageIndex = -1;
        if((!reload) && (currentPage == this.getSpreadStart(pageId))){return;}
		this.loadingBar.setVisibility(View.VISIBLE);
		int loadedIndex = pageAnimator.getDisplayedChild();
		int currentIndex = Player.currentPage;
		loadPageImage(currentIndex,loadedIndex);

		int oldPageId = Player.currentPage;
		int newPageId = this.getSpreadStart(pageId);
        busy = true;
        targetPage = newPageId;
		int stepOffset = newPageId - oldPageId;
        if (stepOffset == 1) {
			if (pageNavigator.getId(targetPage) == -1) {
				goToNextPage(reload);
			} else {
				goToDownPage(reload);
			}
		} else if(stepOffset==-1){
			if (pageNavigator.getId(oldPageId) == -1) {
				goToPreviousPage(targetPageId,reload);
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
			for (int i = 0; i < pageCount; i++) {
				if (i != pageAnimator.getDisplayedChild()) {
					Common.clearImage(this.pageViews[i]);
				}
				if (targetPageId != 182) {
					resetPageFlags(i);
				}
			}
			if (pageNavigator.getId(newPageId) != -1) {
				setPageAnimations(newPageId, newPageIndex, stepOffset < 0 ? 1.0F : -1.0F);
			} else {
				if (stepOffset > 0){
					pageAnimator.setInAnimation(fadeOutAnim);
				}else{ pageAnimator.setInAnimation(fadeInAnim);
				}
			}
			pageNavigator.getId(newPageId);
			PageChangeTask pageChangeProcess = new PageChangeTask(this);
			pageChangeProcess.execute(
					Integer.valueOf(newPageIndex), Integer.valueOf(newPageId),
					Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(newPageId), Integer.valueOf(directionalSign));
			pageAnimator.setDisplayedChild(newPageIndex);
			lastPageChangeTime = SystemClock.uptimeMillis();
			Thread pageLoadProcess = new Thread(new PageLoadTask(this, newPageIndex, newPageId, directionalSign), "***goToPage");
			pageLoadProcess.setPriority(1);
			pageLoadProcess.start();

			fitPageToView(newPageId);
			applyPageMatrix(pageAnimator.getDisplayedChild());
			pageLabel.setText(buildPageLabel(newPageId, pageCount2));
		}
	}
	public static void sleepUnlessStopped(long millis) {
		long l = 0L;
		while ((!cancelled) && (!finished) && (l < 1L + millis)) {
			l += 50L;
			SystemClock.sleep(50L);
		}
	}
	private void releaseViewResources(View view) {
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

	static void callRefreshElement(com.quavaren.player.animation.MediaElement element) {
		refreshElement(element);
	}

	static void callPlaceElement(com.quavaren.player.animation.MediaElement element, int first, int second) {
		placeElement(element, first, second);
	}
}
