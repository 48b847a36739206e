package com.quavaren.player.activities;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.quavaren.player.element.LinkListener;
import com.quavaren.player.animation.AnimationParser;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.AudioItem;
import com.quavaren.player.model.ChannelState;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.model.Column;
import com.quavaren.player.model.GalleryItem;
import com.quavaren.player.model.Image;
import com.quavaren.player.model.ImageItem;
import com.quavaren.player.model.ItemInfo;
import com.quavaren.player.model.Label;
import com.quavaren.player.model.Layout;
import com.quavaren.player.model.LinkOptions;
import com.quavaren.player.model.ActiveOptions;
import com.quavaren.player.model.RollOptions;
import com.quavaren.player.model.SkinConfig;
import com.quavaren.player.model.SkinSpec;
import com.quavaren.player.model.TextBoxItem;
import com.quavaren.player.util.Common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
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

public class Player extends FragmentActivity implements View.OnTouchListener {
	public static Layout book;
	public static boolean allowDownload;
	static int editionId;
	static int pageWidth;
	static int pageHeight;
	Matrix matrix;
	String baseUrl;
	String baseUrl2;
	private String cachePath;
	private String baseUrl3;
	private String issueFolder;
	private String accessToken;
	private String cssStyle;
	private String languageCode;
	private int baseId;
	private List fonts;
	private boolean eventsLoaded;
	boolean hasSubpages;
	private boolean hasTextBoxes;
	int pageCount2;
	String authToken;
	String issueName;
	String dataVersion;
	private String locale;
	boolean hiresHtml5;
	private int animationDuration;
	boolean hideTaskbar;
	private ItemInfo library;
	ChannelTable pageNavigator;
	SkinSpec contents;
	private SkinConfig defaultLinkStyle;
	int backgroundColor;
	private int landscapeNop;
	private int landscapePages;
	private String[] contentTitles;
	int[] contentIds;
	String[] pageNames;
	private LinkedHashMap eventMap;
	private LoadState bookmarkStore;
	boolean isFlipping;
	private boolean isLowResDevice;
	private String debugInfo;
	int maxImageSize;
	String themeName = "default";
	LinkListener swipeListener = new YouTubeLinkOpener(this);

	protected final int loadEdition(boolean checkCache) throws MalformedURLException, ParserConfigurationException {
		this.bookmarkStore = new LoadState();
		this.bookmarkStore.setSource("file");
		int errorCode = 10;
		File localFile1 = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId);
		if (!localFile1.isDirectory()) {
			localFile1.mkdirs();
		}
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
			if (this.pageCount2 != Integer.parseInt(localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue())) {
				this.pageCount2 = Integer.parseInt(localNodeList1.item(0).getAttributes().getNamedItem("dat").getNodeValue());
				onPageCountChanged();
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
				int i = Integer.parseInt(localNode3.getParentNode().getAttributes().getNamedItem("id").getNodeValue()) - 1;
				this.bookmarkStore.setStartFrame(i + 1);
				errorCode = 1000000 + i * 1000;
				int elementCount = 0;
				for (int k = 0; k < localNodeList2.getLength(); k++) {
					if (localNodeList2.item(k).getNodeType() == 1) {
						elementCount++;
					}
				}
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
							}
						}
						this.bookmarkStore.setFlags(2);
						if ((localNamedNodeMap.getNamedItem("actions") != null) && (localNamedNodeMap.getNamedItem("values") != null)) {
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
							}
						}
						this.bookmarkStore.setFlags(2);
						if ((localNamedNodeMap.getNamedItem("actions") != null) && (localNamedNodeMap.getNamedItem("values") != null)) {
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
									String[] valueParts = str3.split(",");
									this.contents.entries[i].shapeLinks[n].enabledValues.add(Integer.valueOf(Common.parseIntOrDefault(valueParts[0], 0)));
								}
							}
						}
						this.bookmarkStore.setFlags(1);
						if ((localNamedNodeMap.getNamedItem("actions") != null) && (localNamedNodeMap.getNamedItem("values") != null)) {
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
						book.cells[k].galleries[galleryIndex].data = loadGalleryData(book.cells[k].galleries[galleryIndex].id,
								book.cells[k].galleries[galleryIndex].xmlPath, checkCache);
						if (book.cells[k].galleries[galleryIndex].data == null) {
							book.cells[k].items[itemIndex] = new Image(galleryIndex, 99, -1);
							String message = "Interactive.PhotoGallery.data is null. (p=" + k + " n=" + galleryIndex
									+ " id=" + book.cells[k].galleries[galleryIndex].id + ")";
							String report = this.debugInfo != null ? message + "\n\n" + this.debugInfo : message;
							Log.e("eDitionPlayer.Player", message);
							saveLastError(report);
							book.cells[k].galleries[galleryIndex] = null;
						} else if (book.cells[k].galleries[galleryIndex].data.altLayout) {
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
							book.cells[k].textBoxes[textBoxIndex].url = (this.accessToken + localNamedNodeMap.getNamedItem("dat").getNodeValue().replace("[DEVICE]", "android") + "&vn=" + this.authToken + "&vpn=" + this.issueName + "&txtId=" + book.cells[k].textBoxes[textBoxIndex].id);
							book.cells[k].textBoxes[textBoxIndex].settings = localNamedNodeMap.getNamedItem("settings").getNodeValue();
							book.cells[k].textBoxes[textBoxIndex].preload = localNamedNodeMap.getNamedItem("preload").getNodeValue().equals("true");
							new TextBoxLoadTask(this).execute(new Integer[] { Integer.valueOf(k), Integer.valueOf(book.cells[k].textBoxes[textBoxIndex].id), Integer.valueOf(textBoxIndex) });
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
							book.cells[k].images[imageIndex].closeOnClick = true;
						}
						if (localNamedNodeMap.getNamedItem("preload") != null) {
							book.cells[k].images[imageIndex].preload = localNamedNodeMap.getNamedItem("preload").getNodeValue().equals("true");
						}
						if (book.cells[k].images[imageIndex].preload) {
							book.cells[k].hasPreload = true;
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
						if (!book.cells[k].images[imageIndex].animShow.equals("")) {
							book.cells[k].animationCount++;
						}
						if (localNamedNodeMap.getNamedItem("dat").getNodeValue().indexOf("c=") != -1) {
							String[] arrayOfString = localNamedNodeMap.getNamedItem("dat").getNodeValue().split("&");
							for (int p = arrayOfString.length - 1; p >= 0; p--) {
								if (arrayOfString[p].startsWith("c=")) {
									String str5 = arrayOfString[p].substring(2);
									if (str5.length() > 20) {
										book.registerImageCode(str5, book.cells[k].images[imageIndex].id);
									}
									break;
								}
							}
						}
						book.cells[k].registerImage(book.cells[k].images[imageIndex].id);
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
									this.fonts = new ArrayList<>(fontCount - 1);
									for (int k = 0; k < fontCount; k++) {
										if (localNode2.getNodeType() == 1) {
											localNamedNodeMap = localNode2.getChildNodes().item(k).getAttributes();
											if (localNamedNodeMap != null) {
												this.fonts.add(new LinkInfo(localNamedNodeMap.getNamedItem("name").getNodeValue(), localNamedNodeMap.getNamedItem("web_name").getNodeValue(), localNamedNodeMap.getNamedItem("web_css").getNodeValue()));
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
					for (int k = 0; k < this.fonts.size(); k++) {
						this.cssStyle = this.cssStyle.replace("ED_" + ((LinkInfo) this.fonts.get(k)).linkTarget,
								((LinkInfo) this.fonts.get(k)).linkTitle);
					}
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
			if (localNodeList1.getLength() == 1) {
				localNodeList2 = localNodeList1.item(0).getChildNodes();
				for (int i = 0; i < localNodeList2.getLength(); i++) {
					localNode2 = localNodeList2.item(i);
					this.bookmarkStore.setEndFrame(i);
					if ((localNode2.getNodeType() == 1) &&
							(localNode2.getNodeName().equals("event")) &&
							(localNode2.getAttributes().getNamedItem("name").getTextContent().equals("onexitpubl"))) {
						this.eventMap.put(Integer.valueOf(1), new EventAction(localNode2.getAttributes().getNamedItem("actions").getTextContent(), localNode2.getAttributes().getNamedItem("values").getTextContent()));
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
			new File(fileMd5Path).delete();
			ResourceCache.saveTrail(fileMd5Path, "pblc." + editionId, error);
			return 900000;
		}
	}
}
