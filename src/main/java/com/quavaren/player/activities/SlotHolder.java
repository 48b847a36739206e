package com.quavaren.player.activities;

import com.quavaren.player.element.ElementView;
import com.quavaren.player.element.PolyLinkView;
import com.quavaren.player.element.RectLinkView;
import com.quavaren.player.element.ShapeLinkView;
import com.quavaren.player.model.ChoiceSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the link views mounted for one page spread, keyed by pageIndex: three arrays split by link
 * shape, plus three lists kept in parallel. reset nulls every array entry, drops the arrays,
 * clears the lists and stores the new page index. isInRange tells whether a page belongs to this
 * holder's spread.
 */
final class SlotHolder {
    public int pageIndex;
    RectLinkView[] rectLinks;
    ShapeLinkView[] shapeLinks;
    PolyLinkView[] polyLinks;
    final Player player;
    /** The mounted link views, their link options and their ids, in parallel. */
    List<ElementView> views;
    List<ChoiceSet> choices;
    List<Integer> tasks;

    public SlotHolder(Player player) {
        this.player = player;
        this.views = new ArrayList<>();
        this.choices = new ArrayList<>();
        this.tasks = new ArrayList<>();
    }

    public final void reset(int pageIndex) {
        int i = 0;
        // Entries are nulled one by one before each array reference is dropped.
        if (this.rectLinks != null) {
            int len = this.rectLinks.length;
            for (int i2 = 0; i2 < len; i2++) {
                this.rectLinks[i2] = null;
            }
            this.rectLinks = null;
        }
        if (this.polyLinks != null) {
            int len = this.polyLinks.length;
            for (int i2 = 0; i2 < len; i2++) {
                this.polyLinks[i2] = null;
            }
            this.polyLinks = null;
        }
        if (this.shapeLinks != null) {
            int len = this.shapeLinks.length;
            while (i < len) {
                this.shapeLinks[i] = null;
                i++;
            }
            this.shapeLinks = null;
        }
        // The lists are cleared rather than replaced, so any other code holding these same list
        // objects sees them empty.
        this.views.clear();
        this.choices.clear();
        this.tasks.clear();
        this.pageIndex = pageIndex;
    }

    public final boolean isEmpty() {
        // A present array counts as content even when it has zero length.
        return this.polyLinks == null && this.rectLinks == null && this.shapeLinks == null;
    }

    /**
     * Page 1, which stands alone, matches a holder of page 1. Otherwise the page must round down to
     * this holder's spread start.
     */
    public final boolean isInRange(int page) {
        // With spread size 2, page 1 matches only a pageIndex of 1, and pages 2 and 3 both match a
        // pageIndex of 2.
        return page == 1 ? this.pageIndex == 1 : this.pageIndex == page - (page % Player.spreadSizes[Player.pendingPage]);
    }
}
