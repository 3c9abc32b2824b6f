/*
 * Collects picker options through chained setters and turns them into the extras that
 * MultiImageSelectorActivity reads. Each setter returns the same builder, so the setters may be
 * called in any order. start comes last: it launches the picker, and the result arrives in the
 * caller's onActivityResult under the given request code.
 */
package com.renrera.app.gallery;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builder that opens MultiImageSelectorActivity. The result holds the absolute paths of the
 * chosen pictures under EXTRA_RESULT.
 */
public class MultiImageSelector {
    /**
     * Key under which the picker returns its ArrayList of paths, read with
     * getStringArrayListExtra.
     */
    public static final String EXTRA_RESULT = "select_result";
    private boolean showCamera;
    /**
     * Defaults to one picture, and the picker caps the selection at this number.
     */
    private int count = 1;
    /**
     * Paths to show as already checked; null means none.
     */
    private ArrayList<String> origin;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /**
     * The picker always lets several pictures be chosen, up to count.
     */
    public MultiImageSelector multi() {
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count);
        // A null origin is passed as it is, and the picker then starts with nothing checked.
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
