/*
 * Loads an edition in the background and brings the player to its first page. initLoad parses the
 * edition, sets up page sizes and sampling, loads the first page, starts image tasks for the
 * neighbouring pages and reports its progress as codes -1, 0, 1 and 900000. onProgressUpdate does
 * the view work for each code on the UI thread. onPostExecute turns the returned status into
 * finishing the activity, an error alert or nothing. Player.chromeLocked is checked between steps
 * and makes the load stop with -1, and most Player state is shared through static fields.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;
import com.landrover.officialmagazine.R;

final class InitLoadTask extends AsyncTask
{
    final Player player;
    String xmlData;
    PageInfo[] pageSpecs;

    private InitLoadTask (Player player)
    {
        this.player = player;
    }

    InitLoadTask (Player player, byte b)
    {
        this (player);
    }

    /**
     * Returns 0 on success, -1 when stopped by chromeLocked, -2 when downloads are not allowed,
     * the non-zero status from loadEdition, or 900000 after any exception.
     */
    private Integer initLoad ()
    {
        try
        {
            Log.d ("eDitionPlayer.Player", "initLoad.Start ...");
            Thread.currentThread ().setName ("***initLoad");
            // A non-zero status ends the load here: the loading bar is hidden through progress
            // 900000, and the status is written to the trail and returned as it is.
            int status = player.loadEdition (!player.publicationVersionChanged);
            if (status != 0)
            {
                publishProgress (new Integer[] { Integer.valueOf (900000) });
                ResourceCache.saveTrail (null, new StringBuilder ().append ("init.").append (Player.editionId).toString (),
                        new StringBuilder ().append ("parseXMLstatus = ").append (status).toString ());
                return Integer.valueOf (status);
            }
            player.resolveOrientation ();
            // The pending page's spread size is reset to 1 before the layout is built; later steps
            // read it to decide on two-page handling.
            Player.spreadSizes[Player.pendingPage] = 1;
            player.buildPageLayout ();
            // Progress -1 applies the orientation lock on the UI thread before the bitmap settings
            // are chosen.
            publishProgress (new Integer[] { Integer.valueOf (-1) });
            Player.chooseBitmapConfig (player);
            Player.computePageSampling (player);
            if (player.chromeLocked)
            {
                return Integer.valueOf (-1);
            }
            byte firstPage = 1;
            xmlData = player.getPagePath (firstPage);
            if (player.hiresHtml5)
            {
                // The density is the ratio of the hi-res image width to the page width; an image
                // 2048 wide on a 1024-wide page gives 2.0, and without hi-res images it stays 1.0.
                Player.density = (float) player.getPageImageDimensions ()[0] / Player.pageWidth;
            }
            else
            {
                Player.density = 1.0F;
            }
            if (Player.density != 1.0F)
            {
                Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("pageSizeMultiplier=").append (Player.density).toString ());
            }
            if (player.chromeLocked)
            {
                return Integer.valueOf (-1);
            }
            // When pages are not subsampled but the first page's real size differs from the
            // assumed one, that real size is taken, sampling is computed again and the page path
            // is fetched again.
            if (Player.pageSampleSizes[0] == 1
                    && (player.pageWidths[0] != Player.pageWidth || player.pageHeights[0] != Player.pageHeight))
            {
                Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("Re-evaluating ... (useHiResPageImages = ").append (player.hiresHtml5).append (")")
                        .toString ());
                Player.pageWidth = player.pageWidths[0];
                Player.pageHeight = player.pageHeights[0];
                Player.computePageSampling (player);
                if (player.chromeLocked)
                {
                    return Integer.valueOf (-1);
                }
                xmlData = player.getPagePath (1);
            }
            // Assignment inside the test: forceReload takes hasSubpages, and effects are on only
            // with subpages and a theme other than "none".
            if (player.forceReload = player.hasSubpages)
            {
                player.effectEnabled = !player.themeName.equals ("none");
            }
            else
            {
                player.effectEnabled = false;
            }
            Counter counter = new Counter ();
            if (player.effectEnabled)
            {
                if (!player.themeName.equals ("default"))
                {
                    // A theme other than "default" is downloaded as a custom resource, and the
                    // result is stored in currentSection.
                    player.currentSection = ResourceCache.downloadOtherResource (player.themeName, Player.editionId, 1,
                            "custom", player.audioTrack, false, counter);
                }
            }
            if (player.forceReload)
            {
                // Six page slots with subpages, three without; initSecondaryPages is called only
                // in the six-slot case.
                player.pageCount = 6;
                Player.initSecondaryPages (player);
            }
            else
            {
                player.pageCount = 3;
            }
            if (player.chromeLocked)
            {
                return Integer.valueOf (-1);
            }
            player.updateOrientation ();
            // pageSpecs is filled only when there is more than one page; the later reads of
            // pageSpecs[2] sit under the same pageCount2 check.
            if (player.pageCount2 > 1)
            {
                if (!player.forceReload)
                {
                    pageSpecs = Player.loadNeighbourPages (player, 1);
                }
                else
                {
                    pageSpecs = Player.loadSpreadPages (player, 1);
                }
            }
            // forceReload and effectEnabled are derived again from hasSubpages and themeName after
            // the page setup calls above, so they match those values as they stand at this point.
            if (player.forceReload = player.hasSubpages)
            {
                player.effectEnabled = !player.themeName.equals ("none");
            }
            else
            {
                player.effectEnabled = false;
            }
            // For a two-page spread, slots 1 and 2 are both marked as downloaded.
            if (player.pageCount2 > 1 && Player.spreadSizes[Player.pendingPage] > 1)
            {
                player.pageDownloaded[1] = true;
                player.pageDownloaded[2] = true;
            }
            Player.loadFirstPage (player, xmlData);
            // Progress 0 sizes and positions the first page on the UI thread once loadFirstPage
            // has set its image.
            publishProgress (new Integer[] { Integer.valueOf (0) });
            if (player.pageCount2 > 1)
            {
                // Starts a background image load for the next page; a second task is started for
                // pageSpecs[2] only with subpages when page navigator mode 1 is not -1. Progress
                // step 1 centres images under the same conditions.
                new PageImageTask (player, (byte) 0).execute (
                        new Integer[] { Integer.valueOf (2), Integer.valueOf (player.getNextPage ()), Integer.valueOf (0), Integer.valueOf (0),
                                Integer.valueOf (0), Integer.valueOf (1), Integer.valueOf (1) });
                if (player.forceReload && player.pageNavigator.getMode (1) != -1)
                {
                    new PageImageTask (player, (byte) 0).execute (
                            new Integer[] { Integer.valueOf (pageSpecs[2].page), Integer.valueOf (pageSpecs[2].position), Integer.valueOf (0),
                                    Integer.valueOf (0), Integer.valueOf (0), Integer.valueOf (1), Integer.valueOf (1) });
                }
            }
            publishProgress (new Integer[] { Integer.valueOf (1) });
            if (player.forceReload = player.hasSubpages)
            {
                player.effectEnabled = !player.themeName.equals ("none");
            }
            else
            {
                player.effectEnabled = false;
            }
            if (player.pageCount2 > 1 && Player.spreadSizes[Player.pendingPage] > 1)
            {
                player.pageDownloaded[1] = true;
                player.pageDownloaded[2] = true;
            }
            // wait up to 5 seconds for the first page path
            int waited = 0;
            // The page path was set above; if it is still null, this waits in 100 ms steps and
            // gives up after 50 steps, about five seconds.
            while (xmlData == null && waited < 5000)
            {
                Player.sleepUnlessStopped (100L);
                waited += 100;
            }
            // -2 is not shown as an error by itself; onPostExecute treats it like 0 apart from the
            // blank-page check.
            if (!Player.allowDownload)
            {
                return Integer.valueOf (-2);
            }
            // A silent download of the rest of the edition starts only when this is not a silent
            // load and no page flip is running.
            if (!player.silentLoad && !player.isFlipping)
            {
                Player.startSilentDownload (player);
            }
            return Integer.valueOf (0);
        }
        catch (Exception exception)
        {
            // Any exception is logged, written to the trail and turned into progress 900000, which
            // hides the loading bar, and the method then returns 900000 below.
            Log.e ("eDitionPlayer.Player", new StringBuilder ().append ("initLoad.Error: ").append (exception.getMessage ()).toString ());
            ResourceCache.saveTrail (null, new StringBuilder ().append ("init.").append (Player.editionId).toString (),
                    new StringBuilder ().append ("initLoad.Error: ").append (exception.getMessage ()).toString ());
            publishProgress (new Integer[] { Integer.valueOf (900000) });
        }
        return Integer.valueOf (900000);
    }

    @Override
    protected final Object doInBackground (Object[] args)
    {
        return initLoad ();
    }

    @Override
    protected final void onPostExecute (Object resultObj)
    {
        int result = ((Integer) resultObj).intValue ();
        if (!player.silentLoad)
        {
            // 8 is View.GONE; in a silent load the progress view is left as it is.
            player.loadProgress.setVisibility (8);
        }
        // A load that reported success or offline but left page 1 with no drawable, or one of
        // unknown height, is turned into 800000 so the user sees an error instead of a blank page.
        if (!player.chromeLocked && !player.silentLoad && (result == 0 || result == -2)
                && (player.pageViews[1].getDrawable () == null || player.pageViews[1].getDrawable ().getIntrinsicHeight () == -1)
                && Player.currentPage == 1)
        {
            result = 800000;
        }
        Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("initLoad.result: ").append (result).toString ());
        switch (result)
        {
            // -1 and 203 close the player without an alert.
            case -1:
                player.finish ();
                break;
            case 203:
                player.finish ();
                break;
            case 209:
            case 800000:
            case 900000:
            case 900001:

                // The page state is updated and the back button enabled before the alert, so the
                // user can still leave the player.
                Player.callUpdatePageState (player, false);
                player.backButton.setEnabled (true);
                String alertMsg = "";
                String alertTitle = "";
                AlertDialog alertDialog = new AlertDialog.Builder (player).create ();
                alertDialog.setIcon (android.R.drawable.stat_sys_warning);
                switch (result)
                {
                    case 209:
                        alertTitle = player.getResources ().getString (R.string.security);
                        alertMsg = player.getResources ().getString (R.string.max_ipp_restriction);
                        break;
                    // For 800000 and 900001 the offline title and message are used when downloads
                    // are not allowed, and the generic loading error otherwise.
                    case 800000:
                        if (!Player.allowDownload)
                        {
                            alertTitle = player.getResources ().getString (R.string.offline);
                            alertMsg = player.getResources ().getString (R.string.unavailable_offline);
                            break;
                        }
                        alertTitle = player.getResources ().getString (R.string.error);
                        alertMsg = player.getResources ().getString (R.string.error_loading_publication);
                        break;

                    case 900001:
                        if (!Player.allowDownload)
                        {
                            alertTitle = player.getResources ().getString (R.string.offline);
                            alertMsg = player.getResources ().getString (R.string.unavailable_offline);
                            break;
                        }
                        alertTitle = player.getResources ().getString (R.string.error);
                        alertMsg = player.getResources ().getString (R.string.error_loading_publication);
                        break;

                    default:
                        alertTitle = player.getResources ().getString (R.string.error);
                        alertMsg = player.getResources ().getString (R.string.error_loading_publication);
                }

                alertDialog.setCancelable (false);
                alertDialog.setTitle (alertTitle);
                alertDialog.setMessage (alertMsg);

                alertDialog.setButton (AlertDialog.BUTTON_NEUTRAL, player.getResources ().getString (R.string.ok),
                        new InitDialogClickListener (this));
                // The alert is skipped while chromeLocked is set or the activity is finishing, so
                // no dialog is shown on an activity that is going away.
                if (!player.chromeLocked && !player.isFinishing ())
                {
                    alertDialog.show ();
                }
                Player.pageAnimator.setVisibility (8);
                break;
        }
        // The listener always gets the final code, including the 800000 substitution and success
        // values that need no alert.
        player.pageChangeListener.onPageChanged (result);
    }

    @Override
    protected final void onProgressUpdate (Object[] values)
    {
        Integer[] progressState = (Integer[]) values;
        // Every progress step is ignored while chromeLocked is set.
        if (!player.chromeLocked)
        {
            switch (progressState[0].intValue ())
            {
                case -1:
                    player.applyOrientationLock ();
                    break;
                case 0:
                    Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("initLoad.Progress.").append (progressState[0]).append (".Start").toString ());
                    player.contentLayout.setBackgroundColor (player.backgroundColor);
                    player.pageLabel.setText (Player.pageText (player, player.pageCount2));
                    if (Player.spreadSizes[Player.pendingPage] > 1)
                    {
                        float pageHeight = player.pageViews[1].getDrawable ().getIntrinsicHeight ();
                        float pageWidth = player.pageViews[1].getDrawable ().getIntrinsicWidth ();
                        // The scale fits the whole drawable in the view; a 1080 x 1920 view and a
                        // 2000 x 1400 page give min(0.54, 1.37) = 0.54.
                        Player.minScale = Math.min (player.viewWidth / pageWidth, player.viewHeight / pageHeight);
                    }
                    player.fitPageToView (1);
                    player.applyPageMatrix (1);
                    Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("initLoad.Progress.").append (progressState[0]).append (".End").toString ());
                    break;
                case 1:
                    Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("initLoad.Progress.").append (progressState[0]).append (".Start").toString ());
                    if (player.pageCount2 > 1)
                    {
                        Player.centerPageImage (player, player.getNextPage (), 2);
                        if (player.forceReload && player.pageNavigator.getMode (1) != -1)
                        {
                            Player.centerPageImage (player, pageSpecs[2].position, pageSpecs[2].page);
                        }
                    }
                    player.pageListener.onPageError (1, 1);
                    player.onPageStateChanged ();
                    Player player2 = player;
                    Player.emptyHook ();
                    player2 = player;
                    Player.emptyPageHook ();
                    // The controls are shown after five seconds unless both the taskbar and the
                    // header are hidden.
                    if (!player.hideTaskbar || !player.isHeaderDisabled)
                    {
                        Player.mainHandler.postDelayed (player.showControlsTask, 5000L);
                    }
                    Player.mainHandler.post (new InitFinishRunnable (this));
                    // The last page change time is set five seconds ahead, just before the
                    // fail-safe thread starts.
                    player.lastPageChangeTime = SystemClock.uptimeMillis () + 5000L;
                    Player.startFailSafeThread (player);
                    Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("initLoad.Progress.").append (progressState[0]).append (".End").toString ());
                    break;
                case 900000:
                    player.loadingBar.setVisibility (8);
                    break;
            }
        }
    }

}
