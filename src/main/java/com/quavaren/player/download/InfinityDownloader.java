/*
 * Mirrors a web page and the files it lists into a local book folder for offline reading. download
 * fetches the page, reads the file list it names, and saves the page as start.html. It then
 * collects scripts, stylesheets and CSS url() targets, saves them under flattened names, rewrites
 * links in the saved HTML and CSS to match, and fetches the listed items below the list's base
 * URL. The parse methods fill cssPaths and resources, which download then drains, so each parse
 * must run before its download loop. download returns 0 on success, 1 when cancelled among the
 * items, and -1 otherwise.
 */
package com.quavaren.player.download;

import android.util.Log;

import com.quavaren.player.model.Counter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class InfinityDownloader {
    /**
     * Set from a total_kb token in the file list.
     */
    private int totalKb;
    /**
     * Base URL from the file list's first entry; item paths are appended to it, and host-less CSS
     * references fall back to it.
     */
    private String baseUrl;
    /**
     * One entry per file-list entry after the first; cleared once download has processed them.
     */
    private PageItem[] items;
    /**
     * Book directory plus "/inf"; every downloaded file is saved under it.
     */
    private String localDir;
    /**
     * Set by cancel and never reset, so a cancelled instance also stops any later download.
     */
    private boolean cancelled = false;
    /**
     * Stylesheet-like URLs found in start.html; each is saved, and if its extension is css it is
     * scanned for url() references.
     */
    private List cssPaths;
    /**
     * ResourceRef entries to fetch: scripts and other links from start.html, plus url() targets
     * found inside stylesheets.
     */
    private List resources;
    /**
     * Must be set before download, which calls it without a null check.
     */
    public ProgressListener listener;
    /**
     * Selects the book directory through ResourceCache.
     */
    private int offlineId;

    private static String toRelativePath(String url) {
        int slashPos;
        String result = url;
        int protocolPos = url.indexOf("//");
        int quotePos = url.indexOf("\"\"");
        if (protocolPos != -1 && quotePos == -1 || quotePos > protocolPos) {
            int protocolEnd = url.indexOf("/", protocolPos + 2);
            if (url.substring(protocolEnd).startsWith("/")) {
                result = url.substring(protocolEnd).substring(1);
            }
        } else if (url.startsWith("/")) {
            result = url.substring(1);
        }
        slashPos = result.indexOf("?");
        if (slashPos != -1) {
            result = result.substring(0, slashPos);
        } else {
            slashPos = result.indexOf("#");
            if (slashPos != -1) {
                result = result.substring(0, slashPos);
            }
        }
        return result;
    }

    private void parseCssUrls(String url, String cssFilePath) {
        try {
            String rootUrl;
            int protocolPos = url.indexOf("//");
            if (protocolPos != -1) {
                // Skips the "//" and the first host character, so the search finds the slash that
                // ends the host.
                protocolPos += 3;
                protocolPos = url.indexOf("/", protocolPos);
                // A URL with no path gets a trailing slash, so appended references stay separated
                // from the host.
                if (protocolPos == -1) {
                    rootUrl = url.concat("/");
                } else {
                    rootUrl = url.substring(0, protocolPos + 1);
                }
            } else {
                rootUrl = null;
            }
            File file = new File(cssFilePath);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                int urlPos = line.indexOf("url(");
                if (urlPos != -1 && line.indexOf(")", urlPos) != -1) {
                    // The closing parenthesis is the first ")" after url(, so only one url( per
                    // line is handled, and one closed on a later line is not.
                    int endPos = line.indexOf(")", urlPos);
                    String urlRef = line.substring(urlPos + 4, endPos).replace("\"", "").replace("'", "");
                    int innerProtocol = urlRef.indexOf("//");
                    if (innerProtocol != -1) {
                        this.resources.add(new ResourceRef(this, "http://" + urlRef.substring(innerProtocol + 2), null));
                    } else {
                        // The root ends with "/", so a reference from the root drops its own.
                        ResourceRef ref = new ResourceRef(this, new StringBuilder(String.valueOf(rootUrl != null ? rootUrl : this.baseUrl)).append(urlRef.startsWith("/") ? urlRef.substring(1) : urlRef).toString(), url);
                        this.resources.add(ref);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites each line of a saved file in place through rewriteUrlInLine, then writes the whole
     * text back with "\n" after every line. With isCss true, links become the flattened "--" names
     * that download saves files under; with false, only the host is stripped. A read error is
     * printed and the file is not rewritten.
     */
    private static void rewriteLinks(String filePath, boolean isCss) {
        try {
            File file = new File(filePath);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder content = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                line = rewriteUrlInLine(line, isCss);
                content.append(line).append("\n");
            }
            reader.close();
            FileWriter writer = new FileWriter(filePath);
            writer.write(content.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tried in this order; the first prefix found in a line is used, unless the line also contains
     * that prefix followed by two double quotes, in which case the next prefix is tried.
     */
    private static final String[] URL_PREFIXES = new String[]{"src=", "href=", "edge_offline_content=", "url("};

    private static String rewriteUrlInLine(String line, boolean isCss) {
        int start = 0;
        int startPos = -1;
        int i;
        boolean foundPrefix = false;
        for (i = 0; i < URL_PREFIXES.length; i++) {
            startPos = line.indexOf(URL_PREFIXES[i]);
            if (startPos != -1 && line.indexOf(new StringBuilder(String.valueOf(URL_PREFIXES[i])).append("\"\"").toString()) == -1) {
                foundPrefix = true;
                break;
            }
        }
        int endPos;
        if (foundPrefix) {
            // A quote right after the prefix marks a quoted value that ends at the same quote; any
            // other character is handled as url(...) and closed by ")".
            char quoteChar = line.charAt(URL_PREFIXES[i].length() + startPos);
            if (quoteChar == '\"' || quoteChar == '\'') {
                startPos = line.indexOf(quoteChar, startPos);
                // endPos holds the closing delimiter character here and becomes its position
                // below.
                endPos = quoteChar;
            } else {
                endPos = ')';
                startPos = line.indexOf("(", startPos);
            }
            if (startPos != -1 && line.indexOf(endPos, startPos + 1) != -1) {
                String originalUrl;
                String newUrl;
                endPos = line.indexOf(endPos, startPos + 1);
                originalUrl = line.substring(startPos + 1, endPos);
                startPos = originalUrl.indexOf("//");
                if (startPos != -1) {
                    start = startPos + 2;
                }
                startPos = originalUrl.indexOf("/", start);
                if (isCss) {
                    newUrl = originalUrl.substring(startPos + 1).replace("/", "--");
                } else {
                    newUrl = originalUrl.substring(startPos + 1);
                }
                line = line.replace(originalUrl, newUrl);
            }
        }
        return line;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The target must lie
     * strictly below dir; dir itself, or a path that can't be resolved, gives false. For example,
     * with localDir /b/inf, the src ../x.html resolves to /b/x.html and is rejected.
     */
    private static boolean isInsideDirectory(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text after the last ".", or "" if there is none. A query string stays in the
     * result, so a.css?v=1 yields "css?v=1" and is not treated as CSS.
     */
    private static String getExtension(String filename) {
        String ext = "";
        int i = filename.lastIndexOf(".");
        if (i >= 0) {
            ext = filename.substring(i + 1);
        }
        return ext;
    }

    /**
     * Scans start.html line by line. A line containing language="javascript" adds its first src=
     * value as a resource. Otherwise, a line with the edge_download marker or the exact text "link
     * href=" adds its first href= value: to cssPaths if the marker is present or the extension is
     * css, else to resources. A value is taken from after the first "=" up to any next "=", with
     * double quotes removed, and only from space-separated tokens.
     */
    private void parseHtmlResources(String htmlFilePath) {
        try {
            File file = new File(htmlFilePath);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (line.indexOf("language=\"javascript\"") != -1) {
                    String[] parts = line.split(" ");
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i].startsWith("src=")) {
                            String srcValue = parts[i].split("=")[1].replace("\"", "");
                            if (srcValue.length() > 0) {
                                this.resources.add(new ResourceRef(this, srcValue, null));
                            }
                            break;
                        }
                    }
                } else {
                    int findItem = line.indexOf("<!-- edge_download -->");
                    if (findItem == -1) {
                        findItem = line.indexOf("link href=");
                    }
                    if (findItem != -1) {
                        String[] linkParts = line.split(" ");
                        for (int i = 0; i < linkParts.length; i++) {
                            if (linkParts[i].startsWith("href=")) {
                                String hrefValue = linkParts[i].split("=")[1].replace("\"", "");
                                if (hrefValue.length() > 0) {
                                    if (line.indexOf("<!-- edge_download -->") != -1 || getExtension(hrefValue).equals("css")) {
                                        this.cssPaths.add(hrefValue);
                                    } else {
                                        this.resources.add(new ResourceRef(this, hrefValue, null));
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole mirror for one book. The progress maximum is set three times because the
     * total grows as parsing finds more files. onItemDone(true) follows each stylesheet, resource
     * and item, and one onItemDone(false) marks the switch from page resources to list items.
     * Cancellation is checked only before the list is fetched and before each item.
     */
    public final int download(int offlineId, String baseUrl, Counter counter) {
        boolean listParsed;
        String offlineFilesFileUrl;
        StringBuilder startUrl;
        int totalSize;
        int errorCount;
        int result;
        int i;
        String path;
        this.offlineId = offlineId;
        this.items = null;
        // The page must name its list as offline_files_list="..."; a response under 10 characters,
        // such as a status code from HttpFetcher, counts as failure.
        String htmlFileContent = HttpFetcher.fetchUrl(baseUrl);
        // 检查内容长度
        if (htmlFileContent.length() < 10) {
            listParsed = false;
        } else {
            int startPos = htmlFileContent.indexOf("offline_files_list=");
            if (startPos == -1) {
                listParsed = false;
            } else {
                // Skips the 19 characters of offline_files_list= plus the opening quote, so
                // startPos lands on the list URL's first character.
                startPos += 20;
                int endPos = htmlFileContent.indexOf("\"", startPos);
                if (endPos < 0) {
                    listParsed = false;
                } else {
                    offlineFilesFileUrl = htmlFileContent.substring(startPos, endPos);
                    if (offlineFilesFileUrl == null) {
                        listParsed = false;
                    } else if (this.cancelled) {
                        // 检查是否取消
                        listParsed = false;
                    } else {
                        String offlineFilesContent = HttpFetcher.fetchUrl(offlineFilesFileUrl);
                        if (offlineFilesContent.length() < 10) {
                            listParsed = false;
                        } else {
                            // Entries are separated by "|" and a newline. The first entry's first
                            // space-separated token has the form key="value" and gives the base
                            // URL. Each later entry becomes a PageItem from its src=, size= and
                            // total_kb= tokens, where total_kb also sets the item size.
                            String[] lines = offlineFilesContent.split("\\|\n");
                            if (lines.length != 0) {
                                this.baseUrl = lines[0].split(" ")[0].split("=")[1].replace("\"", "").replace("\n", "");
                                this.items = new PageItem[lines.length - 1];
                                for (int lineIndex = 1; lineIndex < lines.length; lineIndex++) {
                                    String[] itemParts = lines[lineIndex].split(" ");
                                    this.items[lineIndex - 1] = new PageItem(this, (byte) 0);
                                    for (String part : itemParts) {
                                        if (part.startsWith("src=")) {
                                            this.items[lineIndex - 1].src = part.split("=")[1].replace("\"", "");
                                        } else if (part.startsWith("size=")) {
                                            this.items[lineIndex - 1].size = Integer.parseInt(part.split("=")[1].replace("\"", ""));
                                        } else if (part.startsWith("total_kb=")) {
                                            this.items[lineIndex - 1].size = Integer.parseInt(part.split("=")[1].replace("\"", ""));
                                            this.totalKb = this.items[lineIndex - 1].size;
                                        }
                                    }
                                }
                                listParsed = true;
                            } else {
                                listParsed = false;
                            }
                        }
                    }
                }
            }
        }
        if (listParsed) {
            // Provisional; the maximum is raised once start.html has been parsed.
            this.listener.setProgressMax(this.items.length);
            this.localDir = new StringBuilder(String.valueOf(ResourceCache.getBookDirectory(this.offlineId))).append("/inf").toString();
            startUrl = new StringBuilder(String.valueOf(this.localDir)).append("/start.html");
            // The page is fetched again, this time to disk, so parseHtmlResources can read it from
            // start.html.
            ResourceCache.downloadFromUrl(baseUrl, startUrl.toString(), counter);
            this.resources = new ArrayList();
            this.cssPaths = new ArrayList();
            startUrl = new StringBuilder(String.valueOf(this.localDir)).append("/start.html");
            parseHtmlResources(startUrl.toString());
            totalSize = this.items.length + this.cssPaths.size() + this.resources.size();
            this.listener.setProgressMax(totalSize);
            errorCount = 0;
            for (i = 0; i < this.cssPaths.size(); i++) {
                offlineFilesFileUrl = new StringBuilder(String.valueOf(this.localDir)).append("/").append(toRelativePath((String) this.cssPaths.get(i)).replace("/", "--")).toString();
                if (!ResourceCache.downloadFromUrl((String) this.cssPaths.get(i), offlineFilesFileUrl, counter)) {
                    errorCount++;
                }
                // Only a css extension is scanned; files tagged by the marker with other
                // extensions are saved but not parsed.
                if (getExtension((String) this.cssPaths.get(i)).equals("css")) {
                    parseCssUrls((String) this.cssPaths.get(i), offlineFilesFileUrl);
                    rewriteLinks(offlineFilesFileUrl, true);
                }
                this.listener.onItemDone(true);
            }
            // Recomputed because parseCssUrls may have added resources.
            totalSize = this.items.length + this.cssPaths.size() + this.resources.size();
            this.listener.setProgressMax(totalSize);
            this.cssPaths = null;
            for (i = 0; i < this.resources.size(); i++) {
                offlineFilesFileUrl = new StringBuilder(String.valueOf(this.localDir)).append("/").append(toRelativePath(((ResourceRef) this.resources.get(i)).url).replace("/", "--")).toString();
                if (!ResourceCache.downloadFromUrlWithReferer(((ResourceRef) this.resources.get(i)).url, offlineFilesFileUrl, counter, ((ResourceRef) this.resources.get(i)).referer)) {
                    errorCount++;
                }
                this.listener.onItemDone(true);
            }
            this.resources = null;
            startUrl = new StringBuilder(String.valueOf(this.localDir)).append("/start.html");
            // Rewritten only after all stylesheet and resource names are known; isCss true
            // produces the same "--" names used to save them.
            rewriteLinks(startUrl.toString(), true);
            this.listener.onItemDone(false);
            for (i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    if (this.cancelled) {
                        return 1;
                    }
                    if (this.items[i].src != null && this.items[i].src.length() > 0) {
                        startUrl = new StringBuilder(String.valueOf(this.localDir)).append("/").append(this.items[i].src);
                        path = startUrl.toString();
                        // An src that resolves outside localDir is counted as an error and is not
                        // fetched.
                        if (!isInsideDirectory(this.localDir, path)) {
                            errorCount++;
                        // files under edc/ that already exist are not downloaded again
                        } else if (!this.items[i].src.startsWith("edc/") || !new File(path).exists()) {
                            // Items are fetched from the list's baseUrl, not the page URL. Saved
                            // HTML gets host stripping only, so its links keep the directory
                            // layout that items are stored under.
                            startUrl = new StringBuilder(String.valueOf(this.baseUrl));
                            if (!ResourceCache.downloadFromUrl(startUrl.append(this.items[i].src).toString(), path, counter)) {
                                errorCount++;
                            }
                            if (path.endsWith(".html")) {
                                rewriteLinks(path, false);
                            }
                        }
                    }
                    this.listener.onItemDone(true);
                }
            }
            this.items = null;
            ProgressListener progressListener = this.listener;
            // Errors are measured over all counted files: 3 of 100 gives 0.03 and succeeds, while
            // 4 of 100 gives 0.04 and fails. With a total of 0, the rate is NaN, the comparison is
            // false and the result is -1.
            float errorRate = ((float) errorCount) / ((float) totalSize);
            Log.d("eDitionPlayer.Player", "InfinityDownload.failRate = " + errorRate);
            if (errorRate < 0.031f) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Only sets the flag; a running download stops at its next check.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
