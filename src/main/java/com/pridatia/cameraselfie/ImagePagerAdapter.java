/*
 * Pages through MediaStore image ids and builds each page on demand as a zoomable PhotoView. The
 * page's bitmap is decoded from the external images content URI at a reduced sample size and then
 * rotated by the stored orientation. The constructor sets the decode limit from the screen's
 * longer side, capped at 1920 px. decodeSampledBitmap reads the image bounds first, picks a sample
 * size, decodes, and asks readExifOrientation for degrees. addPhoto appends ids; deletePhoto
 * removes the image from the content provider and from the list, and getItemPosition makes the
 * pager rebuild its pages afterwards.
 */
package com.pridatia.cameraselfie;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.PagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    public ArrayList<Long> photoIds;
    private ContentResolver contentResolver;
    private Context context;
    /**
     * Longest side in px a decoded bitmap may keep, taken from the larger screen dimension and
     * capped at 1920: a 1080x2340 screen gives 1920, and a 720x1280 screen gives 1280.
     */
    int maxDimension;

    public ImagePagerAdapter(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        photoIds = new ArrayList<>();
        Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxDimension = Math.max(size.x, size.y);
        // cap the decode size at 1920 px
        if (maxDimension > 1920) {
            maxDimension = 1920;
        }
    }

    private Bitmap decodeSampledBitmap(Uri uri) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves bitmap
        // memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        // measure the size of bitmap without actually decoding it into memory
        InputStream stream = this.contentResolver.openInputStream(uri);
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight. It consumes
        // the stream, so a second stream is opened for the real decode.
        BitmapFactory.decodeStream(stream, null, options);
        int sampleSize;
        // scale down the image if either width or height is greater
        // than maxDimension
        int longerSide = Math.max(options.outWidth, options.outHeight);
        if (maxDimension < longerSide) {
            // The ratio rounds to the nearest integer and, above 2, goes up to the next power of
            // two. For example, 4000 px gives 4000/1920 = 2.08, so 2; 6000 px gives 3.13, which
            // rounds to 3 and then becomes 4.
            sampleSize = Math.round((float) longerSide / maxDimension);
            if (sampleSize > 2) {
                sampleSize = (int)Math.pow(2.0, Math.ceil(Math.log(sampleSize) / Math.log(2.0)));
            }
        } else {
            sampleSize = 1;
        }
        stream.close();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap image;
        try (InputStream inputStream = this.contentResolver.openInputStream(uri)) {
            image = BitmapFactory.decodeStream(inputStream, null, options);
        }
        try {
            int orientation = readExifOrientation(context, uri);
            if (orientation != 0) {
                image = rotateBitmap(image, orientation);
            }
        } catch (Throwable t) {
            // keep the unrotated image
        }
        return image;
    }

    private int readExifOrientation(Context context, Uri uri) {
        int orientation = 0;
        // Content URIs read degrees straight from the MediaStore ORIENTATION column; file URIs
        // read the EXIF tag and convert it; any other scheme gives 0.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
            Cursor cursor = context.getContentResolver().query(uri, orientationColumn, null, null, null);
            int degree = 0;
            if (cursor.moveToFirst()) {
                degree = cursor.getInt(0);
            }
            cursor.close();
            return degree;
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                orientation = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException ignored) {
            }
        }
        return orientation;
    }

    // EXIF orientation values: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
    private int exifToDegrees(int exifOrientation) {
        // Flipped, transposed and normal EXIF values all map to 0, so those images are left
        // unrotated.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(orientation);
        // Returns a new filtered bitmap rotated by the given degrees; width and height swap for 90
        // and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return photoIds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The base class answers POSITION_UNCHANGED (-1) for every object, so this returns
        // POSITION_NONE. The pager then rebuilds every page after notifyDataSetChanged, and no
        // page for a deleted id is kept.
        int index = super.getItemPosition(object);
        if (index >= 0) {
            return index;
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page positions index photoIds directly; id 42 becomes the external images content URI
        // with /42 appended.
        long id = photoIds.get(position);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(uri);
        } catch (Throwable t) {
            // show an empty page
        }
        uk.co.senab.photoview.PhotoView imageView = new uk.co.senab.photoview.PhotoView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setMaximumScale(7.0f);
        imageView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap casts the context to ViewerActivity, so the adapter must be created with
                // one.
                ViewerActivity activity = (ViewerActivity) context;
                activity.toggleControls();
            }
        });
        container.addView(imageView);
        System.gc();
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the PhotoView itself, as returned by instantiateItem.
        return view.equals(object);
    }

    public void addPhoto(Long id) {
        photoIds.add(id);
    }

    public void deletePhoto(int position) {
        // The image is deleted through the content resolver before its id leaves the list, so an
        // exception from delete leaves the list unchanged.
        long id = photoIds.get(position);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        contentResolver.delete(uri, null, null);
        photoIds.remove(position);
        notifyDataSetChanged();
    }

}
