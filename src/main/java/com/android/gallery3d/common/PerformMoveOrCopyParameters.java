/*
 * Carries the four values a move-or-copy paste needs (executor, progress listener, path list and
 * location) as one object whose field references are set once in the constructor.
 */
package com.android.gallery3d.common;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutor.ProgressListener;

import java.util.ArrayList;

public class PerformMoveOrCopyParameters {
    private final MenuExecutor menuExecutor;
    private final ProgressListener pasteProcessListener;
    private final ArrayList<Path> pasteListCopy;
    private final int pasteLocation;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getPasteListCopy.
     */
    public PerformMoveOrCopyParameters(MenuExecutor menuExecutor,
            ProgressListener pasteProcessListener,
            ArrayList<Path> pasteListCopy, int pasteLocation) {
        this.menuExecutor = menuExecutor;
        this.pasteProcessListener = pasteProcessListener;
        this.pasteListCopy = pasteListCopy;
        this.pasteLocation = pasteLocation;
    }

    public MenuExecutor getMenuExecutor() {
        return menuExecutor;
    }

    public ProgressListener getPasteProcessListener() {
        return pasteProcessListener;
    }

    /**
     * Returns that same list, so edits made through it reach every holder of the reference.
     */
    public ArrayList<Path> getPasteListCopy() {
        return pasteListCopy;
    }

    public int getPasteLocation() {
        return pasteLocation;
    }

}
