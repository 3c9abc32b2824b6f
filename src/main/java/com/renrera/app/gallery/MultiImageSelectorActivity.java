/*
 * Builds a checkable list of image paths and returns the checked ones. onCreate reads the limit
 * and the preselected paths from the intent, fills images from a MediaStore query, and binds the
 * list to an ArrayAdapter whose rows take their checkbox state from selected. Every change to the
 * selection goes through toggle, which enforces the limit, redraws the rows and refreshes the
 * counter. A camera photo arrives in onActivityResult, is saved to a file, placed at the top of
 * images and then toggled.
 */
package com.renrera.app.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrera.app.R;
import com.renrera.app.helpers.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the pictures on the device, newest first, and returns the paths of those checked, at
 * most "count". The camera button adds the photo taken (the camera's preview size) to the list.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    /**
     * These keys are package-private so that MultiImageSelector can fill them in.
     */
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_ORIGIN = "default_list";
    /**
     * Request code for the camera capture, matched again in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Paths shown in the list, in display order. The adapter is backed by this same list, so any
     * change to it needs notifyDataSetChanged.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Checked paths in the order they were picked, which is also the order returned. It can hold
     * preselected paths that are not in images, and those still count toward the limit.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int count;
    private ArrayAdapter<String> adapter;
    private TextView selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.mainDirections(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_multi_image_selector);

        // Falls back to 1 when the extra is absent, although the builder always sends it.
        count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);
        // Preselected paths are kept even when there are more than count of them; in that case
        // only unchecking works until the number drops below the limit.
        if (origin != null) selected.addAll(origin);

        // Asks only for the file path column, newest first by DATE_ADDED.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows with no path or whose file no longer exists, so every listed path is
                // a real file.
                if (path != null && new File(path).isFile()) images.add(path);
            }
            cursor.close();
        }

        selectedCount = findViewById(R.id.tv_selectorCount);
        ListView list = findViewById(R.id.lv_selectorImages);
        // The empty view is shown in place of the list when no images were found.
        list.setEmptyView(findViewById(R.id.tv_selectorEmpty));
        // ArrayAdapter writes the path text into tv_selectorPath, and getView adds the checkbox
        // state and the thumbnail.
        adapter = new ArrayAdapter<String>(this, R.layout.item_selector_image, R.id.tv_selectorPath, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String path = getItem(position);
                ((CheckBox) view.findViewById(R.id.cb_selectorImage)).setChecked(selected.contains(path));
                // Glide loads the thumbnail off the main thread and replaces any pending load on a
                // reused row's ImageView.
                Glide.with(MultiImageSelectorActivity.this).load(new File(path))
                        .into((ImageView) view.findViewById(R.id.iv_selectorImage));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on the row toggles the path at that position.
                toggle(images.get(position));
            }
        });
        // Shows the starting count, which already includes the preselected paths.
        showCount();

        View camera = findViewById(R.id.btn_selectorCamera);
        // The camera button is hidden unless the caller asked for it.
        camera.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false) ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With no output URI, the camera returns only a small bitmap in the data
                    // extra, which onActivityResult handles.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } catch (ActivityNotFoundException e) {
                    // If no camera app is installed, the tap has no other effect.
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btn_selectorDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the selection as RESULT_OK, even when it is empty.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, selected));
                finish();
            }
        });
    }

    /**
     * Unchecks a selected path, or checks an unselected one while fewer than count are selected.
     * Otherwise it shows the limit message and changes nothing. Example with count 3 and two paths
     * selected: a new path is added, making 3, and the next new path hits the limit.
     */
    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < count) {
            selected.add(path);
        } else {
            Toast.makeText(this, getString(R.string.textSelectorLimit, count), Toast.LENGTH_SHORT).show();
            // The redraw is skipped because nothing changed.
            return;
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        // The string resource takes two numbers, the selected size and the limit.
        selectedCount.setText(getString(R.string.textSelectorCount, selected.size(), count));
    }

    /**
     * Saves the photo the camera returned into the app's files and picks it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled capture and a reply without extras.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) return;
        // The time in the file name gives each capture its own file in the app's private files
        // folder.
        File file = new File(getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the photo is neither listed nor selected.
            return;
        }
        // Placed first, matching the newest-first order of the list.
        images.add(0, file.getAbsolutePath());
        adapter.notifyDataSetChanged();
        // Selected through toggle, so at the limit the new photo is listed but left unchecked, and
        // the limit message shows.
        toggle(file.getAbsolutePath());
    }
}
