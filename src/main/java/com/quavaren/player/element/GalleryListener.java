/*
 * Callbacks a gallery element and its helper listeners use to report selection, taps, presses and
 * page changes.
 */
package com.quavaren.player.element;

public interface GalleryListener {
    void onElementSelected(int groupId, int pageId);

    void onLabelTapped(int imageId, int pageIndex, String label);

    void onImageTapped(int groupId, int pageIndex, int id);

    void onPressAt(int groupId, int pageIndex, int id, float x, float y);

    void onPageChanged(int groupId, int displayedChild);
}
