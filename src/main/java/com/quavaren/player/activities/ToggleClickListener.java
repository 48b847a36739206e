/*
 * Dialog button handler that applies a hide or show choice for one issue. It dismisses the dialog,
 * updates the activity's hiddenIssues and the hidden flag of the matching index entry, records the
 * id as selectedId, and then refreshes the display according to inlineMode and viewMode.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;
import android.view.View;

final class ToggleClickListener implements DialogInterface.OnClickListener {

    final FrontEnd activity;
    private final boolean checked;
    private final Integer id;

    ToggleClickListener(FrontEnd activity, boolean checked, Integer id) {
        this.activity = activity;
        this.checked = checked;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (checked)
            activity.hiddenIssues.add(id);
        else
            activity.hiddenIssues.remove(id);

        // The id must be in publicationIndex.ids, because otherwise indexOf returns -1 and the
        // array access throws.
        activity.publicationIndex.entries[activity.publicationIndex.ids.indexOf(id)].hidden = checked;

        activity.selectedId = id;

        // Outside inline mode the display is rebuilt. viewMode 1 drops the overlay and resets the
        // layout, viewMode 2 discards pageView and reloads the content, and other modes change
        // nothing.
        if (!activity.inlineMode) {
            switch (activity.viewMode) {
                case 1:
                    activity.overlayLayout = null;
                    activity.overlayImage = null;
                    activity.resetLayout();
                    break;
                case 2:
                    activity.pageView = null;
                    activity.reloadContent();
                    break;
                default:
                    break;
            }
        } else {
            switch (activity.viewMode) {
                case 1:
                    // Inline mode 1 edits in place: the first child whose view id equals the issue
                    // id has its imageHidden view made visible when hidden and gone otherwise.
                    for (int j = 0; j < activity.contentLayout.getChildCount(); j++) {
                        if (activity.contentLayout.getChildAt(j).getId() == id) {
                            final View cellImageView = activity.contentLayout
                                    .getChildAt(j).findViewWithTag("imageHidden");
                            if (cellImageView != null)
                                cellImageView.setVisibility(checked ? View.VISIBLE
                                        : View.GONE);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
