// Stand-in for the ImagePicker library (com.lzy.imagepicker): the grid of the device's images to pick from.
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * The device's images (MediaStore, newest first) in a grid, plus a camera cell when ImagePicker
 * says so. Taps select up to the select limit; Done finishes with ImagePicker.RESULT_CODE_ITEMS and
 * the picked items under ImagePicker.EXTRA_RESULT_ITEMS. Views are built in code.
 */
public class ImageGridActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1, REQUEST_CAMERA = 2, COLUMNS = 3;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView count;
    private Button done;
    private GridAdapter adapter;
    private int cellSize;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        count = new TextView(this);
        count.setTextColor(Color.WHITE);
        count.setTextSize(18);
        count.setPadding(24, 0, 0, 0);
        bar.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithSelection());
        bar.addView(done);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateCount();
        String[] permissions = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : Build.VERSION.SDK_INT >= 29 ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Images load whether or not the permission was granted, whereas the library shows a
        // message when storage permission is denied.
        loadImages();
    }

    /** Reads the image files' paths from MediaStore, newest first. */
    private void loadImages() {
        // All images go into one grid, newest first; this stub has none of the library's folder
        // list or full-screen preview.
        paths.clear();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onCellClick(int position) {
        if (picker.isShowCamera() && position == 0) {
            takePhoto();
            return;
        }
        String path = (String) adapter.getItem(position);
        if (!selected.remove(path)) {
            if (selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "Max " + picker.getSelectLimit(), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        updateCount();
        adapter.notifyDataSetChanged();
    }

    /** The camera app writes the photo into a new MediaStore entry. */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || photoUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(photoUri, null, null);
            return;
        }
        try (Cursor c = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && selected.size() < picker.getSelectLimit()) {
                selected.add(c.getString(0));
            }
        }
        loadImages();
        updateCount();
    }

    private void updateCount() {
        count.setText(selected.size() + "/" + picker.getSelectLimit());
        done.setEnabled(!selected.isEmpty());
    }

    private void finishWithSelection() {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : selected) {
            items.add(new ImageItem(path));
        }
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picker.getImageLoader().clearMemoryCache();
    }

    /** Camera cell first (when shown), then one square cell per image with its pick number. */
    private class GridAdapter extends BaseAdapter {
        private int offset() {
            return picker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return paths.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            return position < offset() ? null : paths.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                ImageView camera = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                camera.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                camera.setScaleType(ImageView.ScaleType.CENTER);
                camera.setBackgroundColor(Color.GRAY);
                camera.setImageResource(android.R.drawable.ic_menu_camera);
                return camera;
            }
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageGridActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                TextView mark = new TextView(ImageGridActivity.this);
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0xFF2B73DF);
                int size = cellSize / 5;
                cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            }
            String path = (String) getItem(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            picker.getImageLoader().displayImage(ImageGridActivity.this, path, image, cellSize, cellSize);
            int index = selected.indexOf(path);
            image.setAlpha(index >= 0 ? 0.6f : 1f);
            mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            mark.setText(String.valueOf(index + 1));
            return cell;
        }
    }
}
