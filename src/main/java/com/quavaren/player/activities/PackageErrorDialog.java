/*
 * Runnable that shows an alert after a failed package load. The code passed to the
 * PositionRunnable constructor, read back as index, picks the message: -3 gives a warning that no
 * package is present, -1 a package error, and any other value the empty-package message. The
 * single button is wired to DialogFinishListener. The dialog is shown only while FrontEnd is not
 * paused.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;

import com.landrover.officialmagazine.R;

final class PackageErrorDialog extends PositionRunnable {
    final PackageXmlLoader loader;

    PackageErrorDialog(PackageXmlLoader loader, FrontEnd end, int code)
    {
        super(end, code);
        this.loader = loader;
        return;
    }

    @Override
    public final void run()
    {
        AlertDialog dialog = new AlertDialog.Builder(this.loader.frontEnd).create();
        String title;
        String buttonText;
        String message;
        // PackageXmlLoader passes -2 after an exception, and -2 falls through to the default,
        // empty-package case.
        switch (this.index) {
            case -3:
                title = this.loader.frontEnd.getLocalizedString(R.string.warning);
                buttonText = this.loader.frontEnd.getLocalizedString(R.string.continue_caption);
                message = this.loader.frontEnd.getLocalizedString(R.string.no_package_present);
                break;
            case -1:
                title = this.loader.frontEnd.getLocalizedString(R.string.error);
                buttonText = this.loader.frontEnd.getLocalizedString(R.string.continue_caption);
                message = this.loader.frontEnd.getLocalizedString(R.string.package_error);
                break;
            default:
                title = this.loader.frontEnd.getLocalizedString(R.string.error);
                buttonText = this.loader.frontEnd.getLocalizedString(R.string.continue_caption);
                message = this.loader.frontEnd.getLocalizedString(R.string.package_empty);
                break;
        }
        dialog.setMessage(message);
        dialog.setTitle(title);
        // -1 is AlertDialog.BUTTON_POSITIVE, so this is the dialog's only button.
        dialog.setButton(-1, buttonText, new DialogFinishListener(this));
        dialog.setIcon(this.loader.frontEnd.getAppIcon());
        // While FrontEnd is paused the dialog is built but not shown.
        if (!FrontEnd.paused) {
            dialog.show();
        }
        return;
    }
}
