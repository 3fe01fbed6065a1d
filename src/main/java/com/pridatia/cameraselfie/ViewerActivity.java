/*
 * Shows every device image in a swipeable pager, newest first, with controls to return, open the
 * gallery, delete, share and edit the current image. onCreate first redirects to
 * PermissionActivity when camera or storage access is missing. Otherwise it wires the buttons, may
 * show a rating prompt, and sizes the pager and banner ad to the screen. onResume loads image ids
 * from MediaStore into a new ImagePagerAdapter and jumps to app.viewerPosition. onPause stores the
 * current page there and detaches the adapter, and deletion and the return button also write it.
 * Deletes that need user consent go through a system screen whose result comes back in
 * onActivityResult.
 */
package com.pridatia.cameraselfie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class ViewerActivity extends AppCompatActivity {

    private ViewPagerFixed viewPager;
    ImagePagerAdapter imageAdapter;
    LinearLayout footerLayout;
    App app;
    ImageButton returnButton;
    ImageButton galleryButton;
    ConfirmDialog deleteDialog;
    /**
     * 0 until the editor button has been used; the button stores 225, and any non-zero value hides
     * the NEW label.
     */
    int editorVersion = 0;
    TextView newEditorLabel;
    AlertDialog dialog;

    /**
     * Display size in pixels, set by adjustPagerHeight.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Height in pixels given to the ad area; it is then reduced for the banner itself when over
     * 400.
     */
    int adHeight;
    AdManagerAdView adView;

    /**
     * These start true so that onCreate goes ahead below API 23, where checkPermissions reads
     * nothing.
     */
    boolean cameraGranted = true;
    boolean storageGranted = true;
    boolean controlsVisible = true;

    //-----------------------------------------------------------------------------------------
    //  Toggle controls on post tap
    //-----------------------------------------------------------------------------------------

    void toggleControls() {
        // INVISIBLE rather than GONE keeps the space, so the pager is not laid out again when the
        // controls toggle.
        if (controlsVisible) {
            footerLayout.setVisibility(View.INVISIBLE);
            returnButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.INVISIBLE);
        }
        else {
            footerLayout.setVisibility(View.VISIBLE);
            returnButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
        }
        controlsVisible = !controlsVisible;
    }

    void checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraGranted = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                storageGranted = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                // Any missing permission sends the user to PermissionActivity tagged with this
                // class's name. Its openNextScreen treats every name but GalleryActivity as the
                // camera, so granting leads to CameraActivity, not back here.
                if (!cameraGranted || !storageGranted) {
                    // Go back to permission screen if some of the permission are missing

                    Intent intent = new Intent(this, PermissionActivity.class);
                    intent.putExtra("intentFrom", ViewerActivity.class.getSimpleName());
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Throwable t) {  }
    }




    //-----------------------------------------------------------------------------------------
    //  Adjust height of ad view based on empty part below 16:9 area
    //-----------------------------------------------------------------------------------------

    void adjustAdSize() {
        Display display;
        Point size = new Point();

        // Get screen size of the device in pixel
        display = getWindowManager().getDefaultDisplay();
        // getSize gives the usable area in pixels, which can exclude system bars.
        display.getSize(size);

        int limitWidth = size.x;
        // Integer math truncates: a width of 1080 gives 1920, and 1079 gives 1918.
        int limitHeight = limitWidth * 16 / 9;
        float limitRatio = (float)limitHeight / limitWidth;
        int deviceHeight = size.y;
        float deviceWidth = limitWidth;
        float deviceRatio = deviceHeight / deviceWidth;
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
        // Example: a 1080 x 2340 screen leaves 420 px below the 16:9 area, and a 1080 x 1920
        // screen leaves 0.
        int emptyHeight = deviceHeight - limitHeight;
        if (emptyHeight < 0) {
            emptyHeight = 0;
        }

        // Use banner height if
        // 1.Intended 16:9 ratio is more than actual ratio (no empty part under 16:9 area)
        // 2.Empty part is less than banner height
        if (!app.isPremium() && (limitRatio > deviceRatio || emptyHeight < bannerHeight)) {
            // Non-premium users get at least the banner height: the 1080 x 1920 screen gets the
            // banner, and the 1080 x 2340 screen keeps its 420 px if that is not less than the
            // banner. Premium users always get the empty height, which is 0 on a 16:9 screen.
            adHeight = bannerHeight;
        }
        else {
            adHeight = emptyHeight;
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.linearLayoutAdView);
        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        // The container gets the full height, before the margin trim below.
        layoutParams.height = adHeight;
        adLayout.setLayoutParams(layoutParams);

        // Set actual banner size
        if (adHeight > 400) {
            // Above 400 px, the banner itself is made shorter than its container by margin_small.
            adHeight = adHeight - getResources().getDimensionPixelSize(R.dimen.margin_small);
        }

        float density = getResources().getDisplayMetrics().density;
        // Pixels are converted to dp and truncated: at density 2.625 a 1080 px width becomes 411
        // dp.
        int heightDp = (int)(adHeight / density);
        int widthDp = (int)(deviceWidth / density);

        AdSize adSize = new AdSize(widthDp, heightDp);

        // Create banner ad view
        adView = new AdManagerAdView(this);
        // The ad view is created even for premium users but is only added and loaded when not
        // premium; the lifecycle methods act on it either way.
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        adView.setAdSizes(adSize);

        // Load banner ad view
        if (!app.isPremium()) {
            adLayout.addView(adView);
            adLayout.setGravity(Gravity.BOTTOM);
            adView.loadAd(app.adRequest);
        }
    }



    //-----------------------------------------------------------------------------------------
    //  Limit pager height to 16:9 of the screen width on tall screens
    //-----------------------------------------------------------------------------------------

    void adjustPagerHeight() {

        Display display;
        Point size = new Point();

        // Get screen size of the device in pixel
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
        float deviceRatio = (float)screenHeight / screenWidth;
        // Only screens taller than 1.6 times their width are clamped; the others keep the XML
        // height.
        if (deviceRatio > 1.6f) {
            ViewPagerFixed viewPager = (ViewPagerFixed)findViewById(R.id.view_pager);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();

            float ratio16to9 = 1.77777f;
            // A 1080 px width gives (int)(1080 x 1.77777) = 1919 px.
            layoutParams.height = (int)(screenWidth * ratio16to9);
            viewPager.setLayoutParams(layoutParams);
        }

    }


    //-----------------------------------------------------------------------------------------
    //  Show NEW label until the editor has been opened
    //-----------------------------------------------------------------------------------------

    void updateEditorLabel() {
        editorVersion = app.prefs.getInt("editorVersion", 0);
        // Called on every resume, so the label hides on return from the editor.
        if (editorVersion == 0) {
            newEditorLabel.setVisibility(View.VISIBLE);
        }
        else {
            newEditorLabel.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------
    //  Override
    //-----------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts. The request code is the position passed to
        // startIntentSenderForResult in the delete handler, so the retried delete hits the image
        // the user confirmed.
        if (resultCode == Activity.RESULT_OK) {
            // Request code holds the position of the image to delete
            try {
                // delete original file
                imageAdapter.deletePhoto(requestCode);
                app.viewerPosition = requestCode;
            }
            catch (Throwable ignore) {  }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPermissions();
        if (!cameraGranted || !storageGranted) {
            // Calling finish() inside onCreate makes the system skip onStart, onResume and onPause
            // and go straight to onDestroy, so the missing views and null app are never reached.
            return;
        }

        app = (App)getApplication();
        setContentView(R.layout.activity_viewer);

        // Get layout from XML
        viewPager = (ViewPagerFixed)findViewById(R.id.view_pager);
        footerLayout = (LinearLayout)findViewById(R.id.linearLayoutFooter);

        // Get intent action from Shortcuts
        String action = getIntent().getAction();
        // Shortcut actions are matched against class simple names, and the gallery opens on top of
        // this activity, which stays underneath. Any other action is ignored.
        if (action != null) {
            if (action.equals(GalleryActivity.class.getSimpleName())) {
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
            }
            else if (action.equals(EditorActivity.class.getSimpleName())) {
                // Redirect to gallery activity
                // After create and return from editor
                // User may want check edited images immediately
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.setAction(action);   // Keep action "EditorActivity"
                startActivity(intent);
            }
        }

        // Return button
        returnButton = (ImageButton)findViewById(R.id.imageButtonReturn);
        returnButton.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                // Detaching the adapter and storing -1 means the next open starts at position 0,
                // the newest image, because onLoadFinished restores only non-negative positions.
                if (viewPager != null) {
                    viewPager.setAdapter(null);
                }
                app.viewerPosition = -1;
                finish();
            }
        });

        // Gallery button
        galleryButton = (ImageButton)findViewById(R.id.imageButtonGallery);
        galleryButton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The gallery opens only when images are loaded; otherwise the no_image toast
                // shows.
                if (imageAdapter != null && imageAdapter.getCount() > 0) {
                    Intent intent = new Intent(ViewerActivity.this, GalleryActivity.class);
                    startActivity(intent);
                }
                else {
                    ToastHelper toast = new ToastHelper(ViewerActivity.this);
                    toast.showMessage(R.string.no_image);
                }
            }
        });

        // Delete button
        ImageButton deleteButton = (ImageButton)findViewById(R.id.imageButtonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (imageAdapter != null && imageAdapter.getCount() > 0) {
                    deleteDialog = new ConfirmDialog(ViewerActivity.this);
                    deleteDialog.setMessage(R.string.delete_alert);
                    deleteDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // avoid delete wrong image in case viewpager jumps by swiping
                            int position = viewPager.getCurrentItem();
                            try {
                                // delete original file
                                imageAdapter.deletePhoto(position);
                                // Saved so that the reload after the deletion reopens at the same
                                // index, now showing the image that moved into it.
                                app.viewerPosition = position;
                            }
                            catch (Throwable e) {
                                // On API 30 and above, a failed delete is cast to
                                // RecoverableSecurityException and the system consent screen is
                                // launched with the position as request code. Any other Throwable
                                // fails the cast and is ignored.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    try {
                                        RecoverableSecurityException exception;
                                        exception = (RecoverableSecurityException)e;
                                        IntentSender intentSender = exception.getUserAction().getActionIntent().getIntentSender();
                                        startIntentSenderForResult(intentSender, position, null, 0, 0, 0, null);
                                    }
                                    catch (Throwable ignored) {  }
                                }
                            }

                            // Dismissed whether the delete succeeded, failed or was handed over to
                            // the consent screen.
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.setNegativeButton(R.string.cancel, null);
                    deleteDialog.show();
                }
                else {
                    ToastHelper toast = new ToastHelper(ViewerActivity.this);
                    toast.showMessage(R.string.no_image);
                }
            }
        });

        // Share button
        ImageButton shareButton = (ImageButton)findViewById(R.id.imageButtonShare);
        shareButton.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                if (imageAdapter != null && imageAdapter.getCount() > 0) {
                    int position = viewPager.getCurrentItem();
                    Long id = imageAdapter.photoIds.get(position);
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString());

                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(ViewerActivity.this);
                    builder.setChooserTitle(R.string.share_select);
                    builder.setStream(uri);
                    // Always shared as image/jpeg, whatever the stored format.
                    builder.setType("image/jpeg");
                    builder.startChooser();

                }
                else {
                    ToastHelper toast = new ToastHelper(ViewerActivity.this);
                    toast.showMessage(R.string.no_image);
                }
            }
        });

        // Editor button
        newEditorLabel = (TextView)findViewById(R.id.textViewEditorNew);
        ImageButton editorButton = (ImageButton)findViewById(R.id.imageButtonEditor);
        editorButton.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                if (imageAdapter != null && imageAdapter.getCount() > 0) {
                    int position = viewPager.getCurrentItem();
                    Long id = imageAdapter.photoIds.get(position);
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString());

                    Intent intent = new Intent(ViewerActivity.this, EditorActivity.class);
                    intent.setData(uri);
                    // The editor gets the same id-based content URI as sharing, and the preference
                    // below is written right after the editor is started.
                    startActivity(intent);

                    // Hide NEW label once the editor has been opened
                    app.prefs.putInt("editorVersion", 225);

                }
                else {
                    ToastHelper toast = new ToastHelper(ViewerActivity.this);
                    toast.showMessage(R.string.no_image);
                }
            }
        });

        // Show RateDialog
        try {
            // The dialog field is passed as it stands; any failure in checking or showing the
            // rating prompt is ignored.
            RateDialog rateDialog = new RateDialog(this, dialog);
            if (rateDialog.shouldShowRateDialog()) {
                rateDialog.show();
            }
        }
        catch (Throwable t) {  }

        // Both sizing steps need the content view set above.
        adjustPagerHeight();

        // Adjust banner size to make it visible on 16:9 device
        adjustAdSize();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView exists only if onCreate got past the permission check.
        if (adView != null) {
            adView.destroy();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Store the current position when pause
        if (viewPager != null) {
            // The position is saved and the adapter detached together; onResume builds a new
            // adapter and restores this position.
            app.viewerPosition = viewPager.getCurrentItem();
            viewPager.setAdapter(null);
        }

        if (adView != null) {
            adView.pause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Initialize loader then get image list
        LoaderManager.getInstance(this).initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            // Runs only when no loader with id 0 exists yet. Later resumes reuse the loader, and
            // its last cursor is delivered again, so a fresh adapter replaces the one detached in
            // onPause.
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Sort by date ascending
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Sorted oldest first, but the loop below reads from the end, so images added at
                // t1 < t2 < t3 land in the adapter as t3, t2, t1 and position 0 is the newest.
                String sort = MediaStore.Images.Media.DATE_ADDED + " ASC";
                // No projection or selection, so the cursor holds every column of every image row.
                return new CursorLoader(getApplicationContext(), uri, null, null, null,  sort);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                try {
                    imageAdapter = new ImagePagerAdapter(ViewerActivity.this);

                    // In the case there is no image yet
                    if (cursor.getCount() > 0) {
                        // Add Ids from newest to oldest
                        cursor.moveToLast();
                        do {
                            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                            long id = cursor.getLong(idColumn);

                            // Add Id to array
                            imageAdapter.addPhoto(id);

                        } while (cursor.moveToPrevious());
                    }
                    else {
                        // With no images an empty adapter is still installed, leaving the pager
                        // blank.
                        ToastHelper toast = new ToastHelper(ViewerActivity.this);
                        toast.showMessage(R.string.no_image);
                    }

                    // Show the empty space if there is no image
                    viewPager.setAdapter(imageAdapter);  // Install the adapter

                    // ViewPager clamps a position past the end, such as after deleting the last
                    // image, to the last item.
                    if (app.viewerPosition >= 0) {
                        viewPager.setCurrentItem(app.viewerPosition);
                    }

                }
                catch (Exception err) {  }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }

        });

        updateEditorLabel();
        if (adView != null) {
            adView.resume();
        }

    }



}
