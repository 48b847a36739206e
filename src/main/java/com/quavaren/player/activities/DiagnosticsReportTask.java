/*
 * Collects diagnostics on a background thread and then, unless the user cancelled, opens a share
 * chooser with a prefilled email report. The report body comes from Tools.reportBuilder, which
 * collectDiagnostics fills. Up to two files are attached: a package dump if it exists on external
 * storage, and the auth response passed to Tools in its launch intent, written to a temporary file
 * first. The progress dialog created by DiagnosticsClickListener is dismissed at the end in every
 * case.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.quavaren.player.util.Common;
import com.landrover.officialmagazine.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

final class DiagnosticsReportTask extends AsyncTask
{
    final Tools tools;

    private DiagnosticsReportTask (Tools tools)
    {
        this.tools = tools;
    }

    DiagnosticsReportTask (Tools tools, byte b)
    {
        this (tools);
    }

    @Override
    protected final Object doInBackground (Object[] params)
    {
        // Runs off the UI thread; it must finish filling reportBuilder before onPostExecute reads
        // it.
        tools.collectDiagnostics ();
        return null;
    }

    @Override
    protected final void onPostExecute (Object obj)
    {
        // online is false only while a run is active and has not been cancelled through the
        // dialog's Cancel button.
        if (!tools.online)
        {
            Intent i = new Intent ("android.intent.action.SEND_MULTIPLE");
            i.setType ("text/plain");
            i.putExtra ("android.intent.extra.EMAIL", new String[] { "support@vendor.example" });
            i.putExtra ("android.intent.extra.SUBJECT",
                    new StringBuilder ().append ("Android ").append (tools.loadString (R.string.app_name)).append (" Diagnostic report").toString ());
            i.putExtra ("android.intent.extra.TEXT", tools.reportBuilder.toString ());
            ArrayList<Uri> uris = new ArrayList<Uri> ();

            // The dump is attached only when the file already exists; nothing here creates it.
            String tempPackagePath = Environment.getExternalStorageDirectory ()
                    + "/com.quavaren.player.landroverofficialmagazine" + "/misc" + "//"
                    + Common.md5Hex ("package.dump");
            if (new File (tempPackagePath).exists ())
            {
                uris.add (Uri.parse (new StringBuilder ().append ("file://").append (tempPackagePath).toString ()));
            }
            String tempAurePath = Environment.getExternalStorageDirectory () + "/com.quavaren.player.landroverofficialmagazine"
                    + "/" + "/temp" + "/aure.txt";
            // The auth response is written to aure.txt and attached only if the launch intent
            // carried it; with no such extra no file is written.
            String aureResponse = tools.getIntent ().getExtras ().getString ("authResponse");
            if (aureResponse != null)
            {
                try
                {
                    File file = new File (tempAurePath);
                    // The parent folders are created first so the FileWriter can open the file on
                    // a fresh storage card.
                    file.getParentFile ().mkdirs ();
                    try (BufferedWriter out = new BufferedWriter (new FileWriter (file)))
                    {
                        out.write (aureResponse);
                    }
                    // The URI is added only after the write succeeds; an IOException leaves the
                    // report without this attachment and still sends it.
                    uris.add (Uri.parse (new StringBuilder ().append ("file://").append (tempAurePath).toString ()));
                }
                catch (IOException e)
                {
                }
            }
            i.putParcelableArrayListExtra ("android.intent.extra.STREAM", uris);
            tools.startActivity (Intent.createChooser (i, "Send diagnostic report using ..."));
            tools.overridePendingTransition (R.anim.slide_in_bottom, R.anim.slide_out_top);
            tools.startButton.setEnabled (true);
        }
        // Runs whether or not the report was sent, so a cancelled run's dialog is dismissed too.
        tools.progressDialog.dismiss ();

    }
}
