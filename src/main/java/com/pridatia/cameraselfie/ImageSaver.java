/*
 * Turns camera preview frames into bitmaps, orients them, and writes them as JPEGs with EXIF date
 * tags and, when a location is given, GPS tags. saveBitmap picks the write path from the API level
 * and from whether the target directory lies under the primary external storage root. It uses a
 * MediaStore insert on R and later, a direct file plus a MediaStore row below R, a MediaStore
 * insert on Q for other directories, or a persisted document tree on Lollipop through P. Each path
 * writes the JPEG first and then reopens it through writeExif. The Activity context, its display
 * rotation and the App instance are captured once in the constructor and shared by every method.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ImageSaver {

    private final Context context;
    /**
     * Used only as a substring test in saveBitmap to tell primary-storage directories from others.
     */
    final String storageRoot;
    /**
     * The package name with the "com.peace." prefix removed; it names the Pictures subfolder and
     * the document-tree directory that files are written to.
     */
    final String appSuffix;

    /**
     * Read once at construction, so rotateBitmap sees the rotation the display had then, not the
     * current one.
     */
    final int displayRotation;

    App app;

    /**
     * The context must be an Activity, or both casts throw ClassCastException.
     */
    ImageSaver(Context context) {
        this.context = context;

        storageRoot = Environment.getExternalStorageDirectory().getPath();
        appSuffix = context.getPackageName().replace("com.peace.", "");

        displayRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        app = (App) ((Activity) context).getApplication();
    }

    /**
     * Fills argb with width*height opaque pixels from a frame whose width*height luma bytes are
     * followed by interleaved chroma pairs. Each chroma row of width bytes serves two luma rows,
     * so yuv must hold frameSize plus (height+1)/2*width bytes. Example: width 4 and height 2 give
     * frameSize 8, and both rows read their chroma from index 8.
     */
    private void convertYuvToArgb(byte[] yuv, int width, int height, int[] argb) {
        final int frameSize = width * height;

        int u = 0;
        int v = 0;
        int index = 0;
        for (int j = 0; j < height; j++) {
            // Interleaved chroma row shared by every two luma rows
            int uvp = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                // Luma is offset by 16 and floored at zero before scaling.
                int y = (0xff & yuv[index]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // A chroma pair is read on each even column and reused for the odd column after
                // it.
                if ((i & 1) == 0) {
                    u = (0xff & yuv[uvp++]) - 128;
                    v = (0xff & yuv[uvp++]) - 128;
                }
                // Channels carry 10 fractional bits, and the clamp to 262143 keeps 18 bits, so
                // each shift below moves the top 8 bits into that channel's byte. Example: r =
                // 262143 becomes 0xff0000 after <<6 and the mask.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * u);
                int g = (y1192 - 833 * u - 400 * v);
                int b = (y1192 + 2066 * v);

                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                argb[index++] = ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff) | 0xff000000;
            }
        }
    }

    // where: 0 selects the primary volume, 1 a removable volume (xxxx-xxxx id)
    private Uri getImageContentUri(int where) {
        // Returns the images collection of the first volume that fits where: for 0, the first name
        // not matching the pattern; for 1, the first name matching it. Any other value, or no
        // fitting volume, gives null. getExternalVolumeNames needs API 29, and the only callers
        // are branches gated on Q or R.
        for (String volumeName : MediaStore.getExternalVolumeNames(context)) {
            if (!volumeName.matches("[0-9a-z]{4}-[0-9a-z]{4}")) {
                switch (where) {
                    case 1:
                        break;
                    case 0:
                        return MediaStore.Images.Media.getContentUri(volumeName);
                }
            } else if (where == 1) return MediaStore.Images.Media.getContentUri(volumeName);
        }
        return null;
    }

    /**
     * Writes into the directory named appSuffix inside the first persisted tree grant; it only
     * searches for that directory and never creates it. Any failure, including no grant or no such
     * directory, lands in the catch and returns false.
     */
    private boolean saveToDocumentTree(Bitmap bmp, Location currentLocation) {
        try {
            ContentResolver resolver = context.getContentResolver();
            List<UriPermission> perms = resolver.getPersistedUriPermissions();
            Uri uri = perms.size() > 0 ? perms.get(0).getUri() : null;

            DocumentFile appDir = null;
            for (DocumentFile document : DocumentFile.fromTreeUri(context, uri).listFiles()) {
                if (document.getName() != null && document.getName().equals(appSuffix) && document.isDirectory()) {
                    appDir = document;
                    break;
                }
            }
            Uri fileUri = appDir.createFile("image/jpg", new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg").getUri();
            try (OutputStream out = resolver.openOutputStream(fileUri)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // EXIF is written only after try-with-resources has closed the stream, so the JPEG is
            // complete when it is reopened.
            writeExif(fileUri, currentLocation);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * mkdir creates only the last path level. Write errors return false, but EXIF errors are
     * swallowed inside writeExif and still yield true.
     */
    private boolean saveToFile(Bitmap bmp, String directory, Location currentLocation) {
        try {
            File file = new File(directory);
            if (!file.exists()) file.mkdir();
            String fileName = file + "/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            writeExif(Uri.fromFile(new File(fileName)), currentLocation);

            // Adds a row pointing at the absolute path, so the file also appears in the MediaStore
            // images collection.
            registerInMediaStore(fileName);

            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * The name is a millisecond timestamp formatted in the default locale.
     */
    private boolean saveWithTimestampName(Bitmap bmp, int where, Location currentLocation) {
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
        return saveToPicturesDir(bmp, fileName, where, currentLocation);
    }

    /**
     * On this path the directory passed to saveBitmap plays no part; the file always goes under
     * Pictures/appSuffix.
     */
    private boolean saveToPicturesDir(Bitmap bmp, String fileName, int where, Location currentLocation) {
        return saveToMediaStore(bmp, "Pictures/" + appSuffix, fileName, where, currentLocation);
    }

    /**
     * Inserts a row marked pending under RELATIVE_PATH, streams the JPEG into it, adds EXIF, and
     * only then clears the flag. While the row is pending, other apps don't see the item.
     */
    private boolean saveToMediaStore(Bitmap bmp, String directory, String fileName, int where, Location currentLocation) {

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, directory);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(getImageContentUri(where), values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            writeExif(uri, currentLocation);

            clearPendingFlag(uri);

            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * The DATA column takes the absolute file path written by saveToFile.
     */
    private void registerInMediaStore(String fileName) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.MediaColumns.DATA, fileName);
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void clearPendingFlag(Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(uri, values, null, null);
    }

    /**
     * Formats the absolute value of a degree coordinate as EXIF degree/minute/second rationals,
     * with seconds in thousandths. The sign is dropped and carried by the reference tags in
     * writeExif instead. Example: 10.5 gives "10/1,30/1,0/1000", and -10.5 gives the same string.
     */
    String formatExifRational(double coordinate) {
        String rational = "";
        double rest = (coordinate > 0 ? coordinate : -coordinate) % 1;
        rational += String.valueOf((int) (coordinate > 0 ? coordinate : -coordinate)) + "/1,";
        rational += String.valueOf((int) (rest * 60)) + "/1,";
        rest = rest * 60 % 1;
        rational += String.valueOf((int) (rest * 60000)) + "/1000";
        return rational;
    }

    /**
     * The angle starts at the sensor orientation, adds the displayRotation argument for back
     * cameras or subtracts it for front cameras, then drops 90, 180 or 270 according to the stored
     * display rotation. Mirroring is applied after the rotation. Example: a back camera with
     * orientation 90, argument 0 and stored ROTATION_90 gives 0 degrees.
     */
    Bitmap rotateBitmap(Bitmap bmp, Camera.CameraInfo cameraInfo, int displayRotation, boolean doMirror) {
        int degrees = cameraInfo.orientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            degrees += displayRotation;
        } else { // front-facing
            degrees -= displayRotation;
        }

        // The parameter shadows the field, so the stored rotation has to be read through this.
        int surfaceRotation = this.displayRotation;
        if (surfaceRotation == Surface.ROTATION_90) {
            degrees = degrees - 90;
            // Each non-zero display rotation is logged together with the model and device name.
            app.logEvent("surface_rotation_90", "device", Build.MODEL + "_" + Build.DEVICE);

        } else if (surfaceRotation == Surface.ROTATION_180) {
            degrees = degrees - 180;
            app.logEvent("surface_rotation_180", "device", Build.MODEL + "_" + Build.DEVICE);

        } else if (surfaceRotation == Surface.ROTATION_270) {
            degrees = degrees - 270;
            app.logEvent("surface_rotation_270", "device", Build.MODEL + "_" + Build.DEVICE);
        }

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (doMirror) matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }

    /**
     * Saves with no GPS tags.
     */
    public boolean save(Bitmap bmp, String directory) {
        return saveBitmap(bmp, directory, null);
    }

    /**
     * Below Lollipop, a directory outside storageRoot matches no branch, nothing is written and
     * false is returned. On R and later the directory only picks the volume (0 or 1).
     */
    public boolean saveBitmap(Bitmap bmp, String directory, Location currentLocation) {
        boolean saved = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saved = directory.contains(storageRoot) ? saveWithTimestampName(bmp, 0, currentLocation) : saveWithTimestampName(bmp, 1, currentLocation);

        } else if (directory.contains(storageRoot)) {
            saved = saveToFile(bmp, directory, currentLocation);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = saveWithTimestampName(bmp, 1, currentLocation);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            saved = saveToDocumentTree(bmp, currentLocation);
        }
        return saved;
    }

    /**
     * Opens the item read-write so ExifInterface can rewrite it in place, and stamps all three
     * date tags with the current local time in EXIF colon format. Any error is swallowed, so
     * callers still report success.
     */
    void writeExif(Uri uri, Location currentLocation) {
        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "rw")) {
            FileDescriptor fd = pfd.getFileDescriptor();
            ExifInterface exif = new ExifInterface(fd);
            String dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date());

            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateTime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);

            if (currentLocation != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, formatExifRational(currentLocation.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, formatExifRational(currentLocation.getLongitude()));

                // A latitude or longitude of exactly zero is tagged S or W, because only strictly
                // positive values get N or E.
                if (currentLocation.getLatitude() > 0) exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                else exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");


                if (currentLocation.getLongitude() > 0) exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                else exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            }

            exif.saveAttributes();

        } catch (final Throwable th) {
        }
    }

    /**
     * Allocates one int per pixel of the preview size and wraps the converted pixels in an
     * ARGB_8888 bitmap.
     */
    Bitmap decodePreviewFrame(byte[] bytes, Camera.Size size) {
        // Decode image from camera
        int[] rgb = new int[size.width * size.height];
        convertYuvToArgb(bytes, size.width, size.height, rgb);
        return Bitmap.createBitmap(rgb, size.width, size.height, Bitmap.Config.ARGB_8888);
    }
}
