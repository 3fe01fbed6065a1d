/*
 * Shows every MediaStore image as a grid of square thumbnails, newest first, and sends a tap to
 * the viewer or, when started for editing, to the editor. onCreate first checks camera and storage
 * permissions from API 23 on; if either is missing, the permission screen takes over and setup
 * stops. Otherwise the grid is bound to thumbnailAdapter. That adapter reads two parallel lists,
 * which onResume refills through loadPhotoIds, and it decodes each thumbnail when its cell is
 * bound.
 */
package com.pridatia.cameraselfie;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of the MediaStore images, newest first. A tap opens the viewer at that image, or the
 * editor for it when the screen was started with action "EditorActivity".
 */
public class GalleryActivity extends AppCompatActivity {

    App app;
    GridView gridView;
    /**
     * Index i of photoIds and of photoOrientations describes the same image, so both are cleared
     * and filled together.
     */
    ArrayList<Long> photoIds = new ArrayList<>();
    ArrayList<Integer> photoOrientations = new ArrayList<>();

    /**
     * Both start true, so below API 23, where checkPermissions reads nothing, onCreate goes ahead.
     */
    boolean cameraGranted = true;
    boolean storageGranted = true;

    /**
     * Item ids are the MediaStore _ID values, so the click listener's id argument can build the
     * image Uri directly.
     */
    BaseAdapter thumbnailAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return photoIds.size();
        }

        @Override
        public Object getItem(int position) {
            return photoIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return photoIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView)convertView;
            if (imageView == null) {
                imageView = new ImageView(GalleryActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The cell height equals the column width, so each cell is square and CENTER_CROP
                // fills it.
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ((GridView)parent).getColumnWidth()));
            }
            // A thumbnail is decoded again every time a cell is bound, reused view or not; a null
            // result leaves the cell empty.
            imageView.setImageBitmap(decodeThumbnail(getItemId(position), photoOrientations.get(position)));
            return imageView;
        }
    };

    /**
     * Reads both grants into the fields. On a missing one it opens PermissionActivity, naming this
     * screen in "intentFrom", and finishes; onCreate then sees the false flag and returns.
     */
    void checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraGranted = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                storageGranted = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                if (!cameraGranted || !storageGranted) {
                    // Go back to permission screen, which returns here once permissions are granted
                    Intent intent = new Intent(this, PermissionActivity.class);
                    intent.putExtra("intentFrom", GalleryActivity.class.getSimpleName());
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Throwable t) {  }
    }

    // Same order as the viewer (date added, read from the last row), so positions match
    void loadPhotoIds() {
        // Without this clear, each onResume would append a second copy of every image.
        photoIds.clear();
        photoOrientations.clear();
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION };
        String sort = MediaStore.Images.Media.DATE_ADDED + " ASC";
        // With a null cursor both lists stay empty and the grid shows nothing.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sort);
        if (cursor != null) {
            // The ascending query is walked from its last row backwards, so index 0 is the newest
            // image; an empty cursor fails moveToLast and adds nothing.
            if (cursor.moveToLast()) {
                do {
                    photoIds.add(cursor.getLong(0));
                    photoOrientations.add(cursor.getInt(1));
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        // The adapter reads the lists directly, so the grid must be told they changed.
        thumbnailAdapter.notifyDataSetChanged();
    }

    // Decodes a small copy, about 256 px on its longer side, turned upright by the row's
    // orientation as the viewer turns it; null when the image cannot be read
    Bitmap decodeThumbnail(long id, int orientation) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, which uses up the stream; the stream is
            // opened again for the real decode.
            options.inJustDecodeBounds = true;
            InputStream stream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // The divisor comes from the longer side. For 4000x3000, 4000/256 = 15, and
            // BitmapFactory rounds down to a power of two, 8, giving 500x375. Images under 512 px
            // give 0 or 1, which is held at 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
            options.inJustDecodeBounds = false;
            stream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // A zero orientation keeps the decoded bitmap as it is. Any failure, such as a missing
            // row or an unreadable stream, ends in the catch and yields null.
            return orientation != 0 ? ImagePagerAdapter.rotateBitmap(bitmap, orientation) : bitmap;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPermissions();
        // checkPermissions has already finished this screen in this case, so no layout or adapter
        // is set up.
        if (!cameraGranted || !storageGranted) {
            return;
        }

        app = (App)getApplication();
        setContentView(R.layout.activity_gallery);

        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setAdapter(thumbnailAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action check picks the editor path only for the "EditorActivity" action
                // named in the class comment.
                if (EditorActivity.class.getSimpleName().equals(getIntent().getAction())) {
                    // Stay here, so the edited image shows on return
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    Intent intent = new Intent(GalleryActivity.this, EditorActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                }
                else {
                    // The viewer opens at app.viewerPosition; an open viewer below is replaced
                    app.viewerPosition = position;
                    Intent intent = new Intent(GalleryActivity.this, ViewerActivity.class);
                    // CLEAR_TOP removes a viewer already in the task, and finish removes the grid,
                    // so back does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume brings in images added or edited while another screen was in
        // front.
        loadPhotoIds();
    }
}
