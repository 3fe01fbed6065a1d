/*
 * Runs a photo editing screen: the image named by the launching intent is decoded at reduced size,
 * turned upright and shown in a GPU-rendered preview. On save, the image is rendered through the
 * same filter chain and handed to ImageSaver. The preview, the effect and slider thumbnails and
 * the saved image all get their chain from buildFilterList, which reads shared fields: effect
 * index, lightness, saturation, vignette and the date-stamp flag. The three adjustment sliders are
 * horizontal scroll views whose scroll offset is read back as a value from 0 to 100. onCreate
 * loads the photo and its thumbnail, while work that needs measured view sizes waits for the first
 * window focus change.
 */
package com.pridatia.cameraselfie;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import androidx.exifinterface.media.ExifInterface;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Activity whose fields are shared by the click, scroll and lifecycle callbacks. The effect
 * indices 0 to 20 used by addEffectFilter, the order of the array in highlightButton and the index
 * passed by each button to selectFilter must stay in step.
 */
public class EditorActivity extends AppCompatActivity
{
    /**
     * Application object; this screen reads the save path, preferences, premium flag, save state
     * and shared ad request from it.
     */
    App app;                                    // アプリケーションクラス
    Uri imageUri;                               // 画像URI
    Bitmap photoBitmap;                         // 画像ビットマップ
    /**
     * Square crop of the media store thumbnail, thumbSize pixels on a side, used as the source
     * image for every effect-button and slider preview.
     */
    Bitmap thumbnailBitmap;                     // サムネイルビットマップ
    GPUImageView gpuImageView;                  // 画像ビュー
    LinearLayout footerLayout;                  // フッターレイアウト
    ImageButton returnButton;                   // 戻るボタン
    ImageButton saveButton;                     // 保存ボタン
    AdManagerAdView adView;                         // 広告ビュー

    /**
     * Starts at 3, matching the highlighted background that onCreate gives buttonEffect; each
     * slider's scroll listener acts only while its own tab number is selected.
     */
    int selectedTab = 3;                        // 選択されたタブ (0:明るさ 1:彩度 2:周辺光 3:効果)
    /**
     * Lightness and saturation are neutral at 50: addLightnessFilter maps 50 to brightness 0 and
     * addSaturationFilter maps it to saturation 1.0, and isUnedited treats exactly these values as
     * untouched.
     */
    int lightnessValue = 50;                    // 明るさ
    int saturationValue = 50;                   // 彩度
    /**
     * Zero means no vignette filter is added; effect buttons overwrite this with 0 or 10 unless
     * vignetteTouched is set.
     */
    int vignetteValue = 0;                      // 周辺光
    int filterIndex = 0;                        // 効果インデックス
    /**
     * Overwritten in onCreate with the display width in pixels; the sliders use it as their full
     * scale, so a scroll offset of screenWidth reads as 100.
     */
    int screenWidth = 1080;                     // 画面の幅(px)
    /**
     * Set to screenWidth / 7 in onCreate, e.g. 1080 / 7 = 154, so seven slider thumbnails together
     * span about one screen width.
     */
    int thumbSize = 150;                        // サムネイルサイズ(px)
    /**
     * Clockwise degrees found by getExifRotation inside loadPhoto; createThumbnail reuses the
     * value, so loadPhoto must run first.
     */
    int imageRotation = 0;                      // 画像の回転

    /**
     * Set only by the vignette scroll listener and cleared only by reset; while it is true, effect
     * buttons leave vignetteValue as the user chose it.
     */
    boolean vignetteTouched = false;            // 周辺光が手動で変更されたかどうか
    boolean controlsVisible = true;             // コントロールが可視状態かどうか
    /**
     * Both start as true so that on releases before Android M, where checkPermissions skips the
     * runtime checks, onCreate carries on.
     */
    boolean cameraPermitted = true;             // カメラ権限
    boolean storagePermitted = true;            // ストレージ権限
    /**
     * Cleared after the first focus change that finds both bitmaps loaded, so the size-dependent
     * setup runs once.
     */
    boolean needsSetup = true;                  // 初期設定が必要かどうか
    /**
     * Set by each onResume and consumed by the next focus change, so the ad view is resumed at
     * most once per resume.
     */
    boolean adNeedsResume = true;               // 広告を再開する必要があるかどうか

    /**
     * Stays null when no date can be found. The date button ignores taps in that case, so
     * dateStampEnabled can only be switched on once this bitmap exists.
     */
    Bitmap dateStampBitmap = null;              // 日付スタンプのビットマップ
    boolean dateStampEnabled = false;           // 日付スタンプ表示

    Button buttonLightness;                         // 明るさを調整ボタン
    Button buttonSaturation;                        // 彩度を調整ボタン
    Button buttonVignette;                          // 周辺光を調整ボタン
    Button buttonEffect;                            // 効果を調整ボタン

    FrameLayout frameLayoutLightness;               // 明るさを調整のフレームレイアウト
    FrameLayout frameLayoutSaturation;              // 彩度を調整のフレームレイアウト
    FrameLayout frameLayoutVignette;                // 周辺光を調整のフレームレイアウト

    HorizontalScrollView horizontalScrollViewLightness;     // 明るさ調整のスクロールビュー
    HorizontalScrollView horizontalScrollViewSaturation;    // 彩度調整のスクロールビュー
    HorizontalScrollView horizontalScrollViewVignette;      // 周辺光調整のスクロールビュー
    HorizontalScrollView horizontalScrollViewEffect;        // 効果調整のスクロールビュー

    ImageButton imageButtonProcess;                     // プロセス
    ImageButton imageButtonMonochrome;                  // モノクロ
    ImageButton imageButtonRetro;                       // レトロ
    ImageButton imageButtonVintage;                     // ビンテージ
    ImageButton imageButtonHdr;                         // HDR
    ImageButton imageButtonArt;                         // アート
    ImageButton imageButtonSepia;                       // セピア
    ImageButton imageButtonPassion;                     // パッション
    ImageButton imageButtonSketch;                      // スケッチ
    ImageButton imageButtonSphere;                      // スフィア
    ImageButton imageButtonMiniature;                   // ミニチュア
    ImageButton imageButtonOriginal;                    // オリジナル
    ImageButton imageButtonDelicious;                   // デリシャス
    ImageButton imageButtonMemory;                      // メモリー
    ImageButton imageButtonPure;                        // ピュア
    ImageButton imageButtonCherry;                      // チェリー
    ImageButton imageButtonToy;                         // トイ
    ImageButton imageButtonGothic;                      // ゴシック
    ImageButton imageButtonHoney;                       // ハニー
    ImageButton imageButtonSunset;                      // サンセット
    ImageButton imageButtonBeauty;                      // ビューティ
    ImageButton dateButton;                             // 日付スタンプボタン
    Button resetButton;                                 // リセットボタン

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 権限チェック
        checkPermissions();      if(cameraPermitted == false || storagePermitted == false) return;

        // Reached only when both flags are true; otherwise checkPermissions has already started
        // PermissionActivity and called finish, and the layout is never set.
        setContentView(R.layout.activity_editor);       // レイアウトの設定

        app = (App)getApplication();

        // Reads the save folder from preferences only when the application has none yet; a missing
        // "path" key falls back to app.defaultSavePath.
        if(app.savePath == null) app.savePath = app.prefs.getString("path", app.defaultSavePath);

        // 画面サイズの取得
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Derived here, before createThumbnail and the sliders, because they size their images
        // from it.
        thumbSize = screenWidth / 7;

        // リターンボタンのクリックイベント
        returnButton = (ImageButton)findViewById(R.id.imageButtonReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Asks for confirmation only when some setting differs from its default; otherwise
                // the screen closes at once and nothing is saved.
                if(isUnedited() == false)
                {
                    ConfirmDialog dialog = new ConfirmDialog(EditorActivity.this);
                    dialog.setTitle(R.string.reset_image_alert);
                    dialog.setMessage(R.string.reset_image_text);
                    dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                }
                else
                    finish();
            }
        });

        // 保存ボタンのクリックイベント
        saveButton = (ImageButton)findViewById(R.id.imageButtonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // With every setting at its default the tap does nothing: nothing is written and
                // the screen stays open.
                if(isUnedited())
                    return;

                List<GPUImageFilter> filterList = new LinkedList<>();
                // Builds the chain from the current fields, including the date stamp when it is
                // enabled, exactly as the preview does, then renders it over the full-resolution
                // bitmap; photoBitmap is replaced by the filtered copy.
                buildFilterList(filterList, EditorActivity.this.filterIndex);
                photoBitmap = applyFilterToBitmap(photoBitmap, filterList);               // 写真に効果を適用

                ImageSaver saver = new ImageSaver(EditorActivity.this);
                saver.save(photoBitmap, app.savePath);

                finish();
                // finish only requests closing and does not stop this method, so saveState is
                // still set after it.
                app.saveState = -1;
            }
        });

        // 日付ボタンのクリックイベント
        dateButton = (ImageButton)findViewById(R.id.imageButtonDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // dateStampBitmap is created only by addDateStamp after a date was found, so
                // without one the button does nothing.
                if(dateStampBitmap != null)
                {
                    if(dateStampEnabled)
                        dateButton.setImageResource(R.drawable.ic_date_off_white_24dp);
                    else
                        dateButton.setImageResource(R.drawable.ic_date_on_white_24dp);

                    dateStampEnabled = !dateStampEnabled;
                    // Rebuilding the preview chain adds or drops the screen-blend stamp filter
                    // according to the flag just flipped.
                    applyFilters();
                }
            }
        });

        // フッターレイアウトの取得
        footerLayout = (LinearLayout)findViewById(R.id.linearLayoutFooter);

        // リセットボタンのクリックイベント
        resetButton = (Button)findViewById(R.id.buttonReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Without edits, reset is a no-op and no dialog appears.
                if(isUnedited())
                    return;

                ConfirmDialog dialog = new ConfirmDialog(EditorActivity.this);
                dialog.setTitle(R.string.reset_image_alert);
                dialog.setMessage(R.string.reset_image_text);
                dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View view)
                    {
                        // Restores the same defaults that isUnedited checks, and clears
                        // vignetteTouched so that effects again choose their own vignette.
                        lightnessValue = 50;
                        saturationValue = 50;
                        vignetteValue = 0;
                        filterIndex = 0;
                        vignetteTouched = false;
                        dateStampEnabled = false;
                        dateButton.setImageResource(R.drawable.ic_date_off_white_24dp);
                        applyFilters();

                        horizontalScrollViewLightness.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posting waits until the scroll view has laid out; scrolling
                                // fires the listeners, but they change values only for the
                                // selected tab, which reads half the screen width back as 50.
                                horizontalScrollViewLightness.scrollTo(screenWidth / 2, 0);
                            }
                        });

                        horizontalScrollViewSaturation.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontalScrollViewSaturation.scrollTo(screenWidth / 2, 0);
                            }
                        });

                        horizontalScrollViewVignette.post(new Runnable() {
                            @Override
                            public void run() {
                                // Offset 0 reads back as vignette 0. If the vignette tab is
                                // selected, the listener sees no move because the value is already
                                // 0, so vignetteTouched stays false.
                                horizontalScrollViewVignette.scrollTo(0, 0);
                            }
                        });

                        // filterIndex was just set to 0, so only the original button keeps its
                        // highlight.
                        highlightButton(filterIndex);
                        horizontalScrollViewEffect.scrollTo(0, 0);

                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show();
            }
        });


        // 明るさを調整ボタンのクリックイベント
        buttonLightness = (Button)findViewById(R.id.buttonLightness);
        buttonLightness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Any Throwable from these steps is swallowed. selectedTab may then have changed
                // while the panels keep their old visibility, for example if a tab is tapped
                // before the slider setup has assigned the frame layouts.
                try {
                // Switching tabs only changes which panel is shown and which slider listener may
                // act; no value or filter changes here.
                selectedTab = 0;

                frameLayoutLightness.setVisibility(View.VISIBLE);
                frameLayoutSaturation.setVisibility(View.INVISIBLE);
                frameLayoutVignette.setVisibility(View.INVISIBLE);
                horizontalScrollViewEffect.setVisibility(View.INVISIBLE);

                updateTabBackgrounds();
                } catch(Throwable ignored) {}
            }
        });

        // 彩度を調整ボタンのクリックイベント
        buttonSaturation = (Button)findViewById(R.id.buttonSaturation);
        buttonSaturation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                try {
                selectedTab = 1;

                frameLayoutLightness.setVisibility(View.INVISIBLE);
                frameLayoutSaturation.setVisibility(View.VISIBLE);
                frameLayoutVignette.setVisibility(View.INVISIBLE);
                horizontalScrollViewEffect.setVisibility(View.INVISIBLE);

                updateTabBackgrounds();

                } catch(Throwable ignored) {}
            }
        });

        // 周辺光を調整ボタンのクリックイベント
        buttonVignette = (Button)findViewById(R.id.buttonVignette);
        buttonVignette.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                try {
                selectedTab = 2;

                frameLayoutLightness.setVisibility(View.INVISIBLE);
                frameLayoutSaturation.setVisibility(View.INVISIBLE);
                frameLayoutVignette.setVisibility(View.VISIBLE);
                // Posted so that it runs after this click handler returns. It moves the slider to
                // the current value, which an effect button may have set to 0 or 10 without
                // touching the slider; for example, 10 × 1080 / 100 = 108 px.
                horizontalScrollViewVignette.post(new Runnable() {
                    @Override
                    public void run() {
                        int scrollAmount = vignetteValue * screenWidth / 100;
                        horizontalScrollViewVignette.scrollTo(scrollAmount, 0);
                    }
                });
                horizontalScrollViewEffect.setVisibility(View.INVISIBLE);

                updateTabBackgrounds();

                } catch(Throwable ignored) {}
            }
        });

        // 効果を調整ボタンのクリックイベント
        buttonEffect = (Button)findViewById(R.id.buttonEffect);
        buttonEffect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                try {
                selectedTab = 3;

                frameLayoutLightness.setVisibility(View.INVISIBLE);
                frameLayoutSaturation.setVisibility(View.INVISIBLE);
                frameLayoutVignette.setVisibility(View.INVISIBLE);
                horizontalScrollViewEffect.setVisibility(View.VISIBLE);

                updateTabBackgrounds();

                } catch(Throwable ignored) {}
            }
        });
        // Highlights the effect tab at start to match selectedTab's initial value of 3.
        buttonEffect.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));


        // インテントから画像URIを取得
        Intent intent = getIntent();
        imageUri = intent.getData();

        // Order matters: loadPhoto sets imageRotation, which createThumbnail then uses to rotate
        // the thumbnail.
        loadPhoto();                    // 写真の読み込み
        createThumbnail();              // サムネイルの作成

        // 写真が未読み込み状態はエラーを表示
        if(photoBitmap == null || thumbnailBitmap == null)
        {
            // A null bitmap means loading failed. The dialog's OK button ends the activity, and
            // onWindowFocusChanged skips its setup for the same condition.
            showLoadError();
            return;
        }

        // Renders the first group of effect previews now, while lightness, saturation and vignette
        // still hold their defaults; the other group is bound after the sliders in
        // onWindowFocusChanged.
        bindEffectButtons();            // 効果ボタンの設定

        // GPUImageのインスタンスを取得
        gpuImageView = (GPUImageView)findViewById(R.id.gpuimage);
        // CENTER_INSIDE fits the whole photo inside the view without cropping; setupImageView
        // later resizes the view to the photo's aspect ratio.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(photoBitmap);

        // 画像のタッチイベントを設定（コントローラの表示・非表示）
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    toggleControls();

                // Only ACTION_DOWN toggles, so a tap flips the controls once rather than again on
                // release; returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // adView stays null for premium users and until the first focus setup, hence the null
        // checks here and in onPause.
        if(adView != null) adView.destroy();             // 広告を破棄
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(adView != null) adView.pause();             // 広告を一時停止
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The ad is not resumed here; onWindowFocusChanged does it on the next focus change after
        // this flag is set.
        adNeedsResume = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus change, gained or lost, because hasFocus is not consulted; the setup
        // below is skipped when loading failed, matching the early return in onCreate.
        super.onWindowFocusChanged(hasFocus);

        if(photoBitmap == null || thumbnailBitmap == null)
            return;

        // 初回のみ
        if(needsSetup)
        {
            // スライダーの設定
            setupLightnessSlider();
            setupSaturationSlider();
            setupVignetteSlider();

            // Runs after the three slider setups, each of which puts its value back to the default
            // when done, so these previews are also rendered with neutral settings.
            bindFilterButtons();        // 効果ボタンの設定
            setupAdBanner();            // 広告バナーを設定

            // Runs here because it reads gpuImageView's measured width and height, which exist
            // only after the window is laid out; setupAdBanner reads its layout size for the same
            // reason.
            setupImageView();
            // Needs photoBitmap at its final size and rotation, because the stamp bitmap is drawn
            // with the same dimensions.
            addDateStamp();

            needsSetup = false;
        }

        // 広告リソースの更新
        if(adNeedsResume)
        {
            if(adView != null) adView.resume();  // 広告を再開
            adNeedsResume = false;
        }
    }

    // 権限のチェック
    void checkPermissions()
    {
    // Any failure in the checks is swallowed, leaving the flags as last assigned.
    try {

        // Runtime permissions exist from Android M onward; before that, both flags keep their
        // default of true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // パーミッションを取得
            int check = checkSelfPermission(Manifest.permission.CAMERA);
            cameraPermitted = (check == PackageManager.PERMISSION_GRANTED);

            check = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            storagePermitted = (check == PackageManager.PERMISSION_GRANTED);

            // A missing permission hands control to PermissionActivity, tagged with this class's
            // simple name under "intentFrom", and closes this screen.
            if(cameraPermitted == false || storagePermitted == false)
            {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("intentFrom", EditorActivity.class.getSimpleName());
                startActivity(intent);

                finish();
            }
        }

    } catch(Throwable ignored) {}
    }

    // 写真の読み込み
    void loadPhoto()
    {
        // Fallback of 200 MB when the memory query fails; this is below the 400 MB threshold, so
        // it selects RGB_565.
        int availableMemoryMb = 200;    //メモリサイズ

        try {
            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // availMem is in bytes, so dividing twice by 1024 gives megabytes; e.g. 536870912
            // bytes gives 512.
            availableMemoryMb = (int) (memInfo.availMem / 1024L / 1024L);
        } catch(Throwable ignore) {}

    // Any failure, such as a URI that cannot be opened, leaves photoBitmap null unless the second
    // decode already succeeded; onCreate reports a null bitmap with showLoadError.
    try {
        InputStream inputStream = getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header into outWidth and outHeight without allocating
        // pixels; the stream is then reopened because this read consumed it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        int width = 2048;
        int height = 2048;

        // Bounds the decode so the shorter side lands near 2048 px; calculateInSampleSize traces
        // the numbers.
        options.inSampleSize = calculateInSampleSize(options, width, height);

        inputStream = getContentResolver().openInputStream(imageUri);
        options.inJustDecodeBounds = false;
        // With less than 400 MB free, the photo is decoded at 16 bits per pixel instead of the
        // default 32, halving its memory.
        if(availableMemoryMb < 400) options.inPreferredConfig = Bitmap.Config.RGB_565;

        photoBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        // Rotation is applied after decoding so the bitmap is upright. If reading the orientation
        // throws, the catch keeps the decoded but unrotated bitmap and imageRotation stays 0.
        imageRotation = getExifRotation(this, imageUri);
        if(imageRotation != 0) photoBitmap = rotateBitmap(photoBitmap, imageRotation);

    } catch(Throwable ignore) {}
    }

    // サンプルサイズの計算
    int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight)
    {
        // 画像のサイズを取得
        final int width = options.outHeight;
        // width receives the image height and height the image width; the tests below use them as
        // they stand.
        final int height = options.outWidth;
        int inSampleSize = 1;

        // Both the test and the chosen branch divide the shorter image side by the request size
        // and round up. A 4000 × 3000 image gives width 3000 and height 4000, so ceil(3000 / 2048)
        // = 2.
        if (width > requestHeight || height > requestWidth)
        {
            // 要求サイズよりも大きい場合
            if (height > width)
                inSampleSize = (int)Math.ceil((float)width / requestHeight);
            else
                inSampleSize = (int)Math.ceil((float)height / requestWidth);
        }

        // Values above 2 are raised to the next power of two. An 8000 × 6000 image gives ceil(6000
        // / 2048) = 3, and log2 3 ≈ 1.58 rounds up to 2, so the sample size becomes 4 and the
        // decode is 2000 × 1500.
        if(inSampleSize > 2)
            inSampleSize = (int)Math.pow(2, Math.ceil(Math.log(inSampleSize) / Math.log(2)));

        return inSampleSize;
    }

    // サムネイルを作成
    void createThumbnail()
    {
    try {
        ContentResolver resolver = getContentResolver();
        // Queries the image's own URI and reads only its _ID column. Any exception, such as a URI
        // without that column, falls through to the default thumbnail.
        Cursor cursor = resolver.query(imageUri, null, null, null, null);

        if(cursor != null && cursor.getCount() > 0)
        {
            // When the query returns several rows, moveToLast picks the final one.
            cursor.moveToLast();
            long id =  cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            cursor.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // MICRO_KIND asks the media store for its smallest thumbnail kind, and RGB_565 keeps
            // it compact.
            thumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
            // Rotated by the same angle as the photo so that the previews match the upright
            // preview.
            if(imageRotation != 0) thumbnailBitmap = rotateBitmap(thumbnailBitmap, imageRotation);
        }
        else if(cursor != null)
            cursor.close();

    } catch(Throwable ignored) {}

        // サムネイルビットマップが未取得の場合、デフォルトのサムネイルを取得
        if(thumbnailBitmap == null)
            thumbnailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);

        // サムネイルをトリミング
        int thumbX = 0;
        int thumbY = 0;
        int baseWidth = thumbnailBitmap.getWidth();
        int baseHeight = thumbnailBitmap.getHeight();

        // Crops the centered square of the shorter side: a 96 × 128 bitmap keeps 96 × 96, starting
        // at y = (128 − 96) / 2 = 16.
        if(baseWidth < baseHeight)
        {
            baseHeight = baseWidth;
            thumbY = (thumbnailBitmap.getHeight() - baseHeight) / 2;
        }
        else
        {
            baseWidth = baseHeight;
            thumbX = (thumbnailBitmap.getWidth() - baseWidth) / 2;
        }

        // 正方形に切り出してリサイズ
        float resizeRatio = (float)thumbSize / baseWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(resizeRatio, resizeRatio);
        thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, thumbX, thumbY, baseWidth, baseHeight, matrix, true);
    }

    // 画像を回転
    Bitmap rotateBitmap(Bitmap bitmap, int degrees)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap with a rotation matrix returns a new bitmap sized to fit the rotated image,
        // so 90 or 270 degrees swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    // 効果ボタンの設定
    void bindEffectButtons()
    {
        horizontalScrollViewEffect = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewEffect);

        imageButtonOriginal = (ImageButton)findViewById(R.id.imageButtonOriginal);
        imageButtonProcess = (ImageButton)findViewById(R.id.imageButtonProcess);
        imageButtonPassion = (ImageButton)findViewById(R.id.imageButtonPassion);
        imageButtonDelicious = (ImageButton)findViewById(R.id.imageButtonDelicious);
        imageButtonMemory = (ImageButton)findViewById(R.id.imageButtonMemory);
        imageButtonPure = (ImageButton)findViewById(R.id.imageButtonPure);

        // Each effect button is a sixth of the screen width, e.g. 1080 × 0.166666 = 179 px after
        // truncation.
        int imageSize = (int)(screenWidth * 0.166666);
        imageButtonOriginal.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonProcess.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonPassion.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonDelicious.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonMemory.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonPure.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));

        // 原画像
        imageButtonOriginal.setImageBitmap(thumbnailBitmap);
        imageButtonOriginal.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
        imageButtonOriginal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Each button's listener first sets that effect's default vignette and then
                // selects the effect. Index 0 defaults to 0, and the default is skipped once the
                // user has moved the vignette slider.
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(0);
            }
        });

        // One list is reused for every preview: buildFilterList clears it first, and
        // applyFilterToBitmap wraps it in a new filter group before the next rebuild.
        List<GPUImageFilter> filterList = new LinkedList<>();

        // プロセス
        buildFilterList(filterList, 3);
        imageButtonProcess.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonProcess.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(3);
            }
        });

        // デリシャス
        buildFilterList(filterList, 12);
        imageButtonDelicious.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonDelicious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(12);
            }
        });

        // メモリー
        buildFilterList(filterList, 13);
        imageButtonMemory.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonMemory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(13);
            }
        });

        // ピュア
        buildFilterList(filterList, 14);
        imageButtonPure.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonPure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(14);
            }
        });

        // パッション
        buildFilterList(filterList, 5);
        imageButtonPassion.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonPassion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(5);
            }
        });
    }

    // フィルターボタンを設定
    void bindFilterButtons()
    {
        imageButtonMonochrome = (ImageButton)findViewById(R.id.imageButtonMonochrome);
        imageButtonSepia = (ImageButton)findViewById(R.id.imageButtonSepia);
        imageButtonRetro = (ImageButton)findViewById(R.id.imageButtonRetro);
        imageButtonHdr = (ImageButton)findViewById(R.id.imageButtonHDR);
        imageButtonArt = (ImageButton)findViewById(R.id.imageButtonArt);
        imageButtonVintage = (ImageButton)findViewById(R.id.imageButtonVintage);
        imageButtonSketch = (ImageButton)findViewById(R.id.imageButtonSketch);
        imageButtonSphere = (ImageButton)findViewById(R.id.imageButtonSphere);
        imageButtonMiniature = (ImageButton)findViewById(R.id.imageButtonMiniature);

        imageButtonCherry = (ImageButton)findViewById(R.id.imageButtonCherry);
        imageButtonToy = (ImageButton)findViewById(R.id.imageButtonToy);
        imageButtonGothic = (ImageButton)findViewById(R.id.imageButtonGothic);
        imageButtonHoney = (ImageButton)findViewById(R.id.imageButtonHoney);
        imageButtonSunset = (ImageButton)findViewById(R.id.imageButtonSunset);
        imageButtonBeauty = (ImageButton)findViewById(R.id.imageButtonBeauty);

        // Same one-sixth width as the first group of buttons.
        int imageSize = (int)(screenWidth * 0.166666);
        imageButtonMonochrome.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonSepia.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonRetro.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonHdr.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonArt.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonVintage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonSketch.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonSphere.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonMiniature.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));

        imageButtonCherry.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonToy.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonGothic.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonHoney.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonSunset.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        imageButtonBeauty.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));


        // These previews depend on lightness, saturation and vignette being back at 50, 50 and 0,
        // which the slider setups restore before this method runs.
        List<GPUImageFilter> filterList = new LinkedList<>();

        // モノクロ
        buildFilterList(filterList, 1);
        imageButtonMonochrome.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonMonochrome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Vignette defaults by effect index are 0 for indices 0, 7, 8, 9, 10, 11, 14, 15
                // and 20, and 10 for all the others.
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(1);
            }
        });

        // セピア
        buildFilterList(filterList, 2);
        imageButtonSepia.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonSepia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(2);
            }
        });

        // チェリー
        buildFilterList(filterList, 15);
        imageButtonCherry.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonCherry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(15);
            }
        });

        // トイ
        buildFilterList(filterList, 16);
        imageButtonToy.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonToy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(16);
            }
        });

        // ゴシック
        buildFilterList(filterList, 17);
        imageButtonGothic.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonGothic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(17);
            }
        });

        // ハニー
        buildFilterList(filterList, 18);
        imageButtonHoney.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonHoney.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(18);
            }
        });

        // サンセット
        buildFilterList(filterList, 19);
        imageButtonSunset.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonSunset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(19);
            }
        });

        // ビューティ
        buildFilterList(filterList, 20);
        imageButtonBeauty.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonBeauty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(20);
            }
        });

        // HDR
        buildFilterList(filterList, 7);
        imageButtonHdr.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonHdr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(7);
            }
        });

        // レトロ
        buildFilterList(filterList, 4);
        imageButtonRetro.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonRetro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(4);
            }
        });

        // アート
        buildFilterList(filterList, 8);
        imageButtonArt.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonArt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(8);
            }
        });

        // ビンテージ
        buildFilterList(filterList, 6);
        imageButtonVintage.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonVintage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 10;

                selectFilter(6);
            }
        });

        // スケッチ
        buildFilterList(filterList, 10);
        imageButtonSketch.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonSketch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(10);
            }
        });

        // スフィア
        buildFilterList(filterList, 11);
        imageButtonSphere.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonSphere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(11);
            }
        });

        // ミニチュア
        buildFilterList(filterList, 9);
        imageButtonMiniature.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));
        imageButtonMiniature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if(vignetteTouched == false)
                    vignetteValue = 0;

                selectFilter(9);
            }
        });
    }

    // 選択されたフィルターを適用
    void selectFilter(int index)
    {
        // Called by every effect button after it has chosen the vignette; both the highlight and
        // the preview follow the new index.
        filterIndex = index;
        highlightButton(filterIndex);       // 選択されたボタンをハイライトする
        applyFilters();
    }

    // 現在の設定のフィルターをプレビューに適用
    void applyFilters()
    {
        List<GPUImageFilter> filterList = new LinkedList<>();
        buildFilterList(filterList, filterIndex);
        // Setting a new filter on the view re-renders the preview. Because the group is rebuilt
        // from the current fields each time, any change to a field shows only after this call.
        gpuImageView.setFilter(new GPUImageFilterGroup(filterList));
    }

    // ビットマップにフィルターを適用
    Bitmap applyFilterToBitmap(Bitmap bitmap, List<GPUImageFilter> filterList)
    {
        // A separate offscreen GPUImage is used for each call, so rendering thumbnails or the
        // saved photo does not touch the on-screen view's filter; the filtered result comes back
        // as a new bitmap.
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(new GPUImageFilterGroup(filterList));
        return gpuImage.getBitmapWithFilterApplied();
    }

    // フィルターリストを作成 (効果・明るさ・彩度・周辺光・日付スタンプ)
    void buildFilterList(List<GPUImageFilter> filterList, int index)
    {
        // Clearing first lets callers reuse one list. The group applies filters in list order, so
        // the effect comes first, the adjustments act on its output, and the date stamp is blended
        // last, untouched by the others.
        filterList.clear();
        addEffectFilter(filterList, index);
        addLightnessFilter(filterList);
        addSaturationFilter(filterList);
        addVignetteFilter(filterList);
        if(dateStampEnabled) addDateStampFilter(filterList);
    }

    // 効果インデックスに対応するフィルターを追加
    void addEffectFilter(List<GPUImageFilter> filterList, int index)
    {
        // Indices 0 to 20 match the order of the array in highlightButton; any other index adds no
        // effect filter, so only the adjustments remain.
        switch(index)
        {
            case 0:  addOriginalFilter(filterList);   break;
            case 1:  addMonochromeFilter(filterList); break;
            case 2:  addSepiaFilter(filterList);      break;
            case 3:  addProcessFilter(filterList);    break;
            case 4:  addRetroFilter(filterList);      break;
            case 5:  addPassionFilter(filterList);    break;
            case 6:  addVintageFilter(filterList);    break;
            case 7:  addHdrFilter(filterList);        break;
            case 8:  addArtFilter(filterList);        break;
            case 9:  addMiniatureFilter(filterList);  break;
            case 10: addSketchFilter(filterList);     break;
            case 11: addSphereFilter(filterList);     break;
            case 12: addDeliciousFilter(filterList);  break;
            case 13: addMemoryFilter(filterList);     break;
            case 14: addPureFilter(filterList);       break;
            case 15: addCherryFilter(filterList);     break;
            case 16: addToyFilter(filterList);        break;
            case 17: addGothicFilter(filterList);     break;
            case 18: addHoneyFilter(filterList);      break;
            case 19: addSunsetFilter(filterList);     break;
            case 20: addBeautyFilter(filterList);     break;
        }
    }

    // 明るさフィルター
    void addLightnessFilter(List<GPUImageFilter> filterList)
    {
        // Maps 0 to 100 onto brightness −1.0 to 1.0, neutral at 50; e.g. 67 gives 17 / 50 = 0.34.
        filterList.add(new GPUImageBrightnessFilter((lightnessValue - 50) / 50.0f));
    }

    // 彩度フィルター
    void addSaturationFilter(List<GPUImageFilter> filterList)
    {
        // Maps 0 to 100 onto saturation 0.0 to 2.0, where 50 gives 1.0 and leaves colors
        // unchanged, and 0 gives gray.
        filterList.add(new GPUImageSaturationFilter(saturationValue / 50.0f));
    }

    // 周辺光フィルター (0の場合は追加しない)
    void addVignetteFilter(List<GPUImageFilter> filterList)
    {
        // Adds a centered black vignette that starts at 0.0 and ends at 1 − v / 300. A value of 10
        // ends at about 0.967 and 100 at about 0.667, so larger values bring the full darkening
        // closer to the center.
        if(vignetteValue != 0)
            filterList.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 1.0f - vignetteValue / 300.0f));
    }

    // 日付スタンプを重ねるフィルター
    void addDateStampFilter(List<GPUImageFilter> filterList)
    {
        // Screen blending with a transparent pixel leaves the photo unchanged, so only the stamp's
        // drawn text lightens the image.
        GPUImageTwoInputFilter blendFilter = new GPUImageScreenBlendFilter();
        blendFilter.setBitmap(dateStampBitmap);
        filterList.add(blendFilter);
    }

    // オリジナル
    void addOriginalFilter(List<GPUImageFilter> filterList)
    {
        // A plain GPUImageFilter passes the image through unchanged, so the original effect keeps
        // a stage in the chain.
        filterList.add(new GPUImageFilter());
    }

    // モノクロ
    void addMonochromeFilter(List<GPUImageFilter> filterList)
    {
        // The contrast curve comes first and grayscale second, so the curve acts on the colors
        // before they are removed.
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.high_contrast));
        GPUImageGrayscaleFilter colorFilter = new GPUImageGrayscaleFilter();
        filterList.add(curveFilter);
        filterList.add(colorFilter);
    }

    // セピア
    void addSepiaFilter(List<GPUImageFilter> filterList)
    {
        // The curve comes first, then sepia at full intensity 1.0.
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.high_contrast));
        GPUImageSepiaToneFilter colorFilter = new GPUImageSepiaToneFilter(1.0f);
        filterList.add(curveFilter);
        filterList.add(colorFilter);
    }

    // プロセス
    void addProcessFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        // Each tone-curve effect reads its curve file from the raw resources, and the resource is
        // opened again on every build, so on every preview refresh.
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.process));
        filterList.add(curveFilter);
    }

    // レトロ
    void addRetroFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.retro));
        filterList.add(curveFilter);
    }

    // パッション
    void addPassionFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.toaster));
        filterList.add(curveFilter);
    }

    // ビンテージ
    void addVintageFilter(List<GPUImageFilter> filterList)
    {
        GPUImageTwoInputFilter lookupFilter = new GPUImageLookupFilter();
        // The lookup table image is decoded from resources on each build and set as the lookup
        // filter's second input.
        lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
        filterList.add(lookupFilter);
    }

    // HDR
    void addHdrFilter(List<GPUImageFilter> filterList)
    {
        filterList.add(new GPUImageSmoothToonFilter());
    }

    // アート
    void addArtFilter(List<GPUImageFilter> filterList)
    {
        GPUImageKuwaharaFilter artFilter = new GPUImageKuwaharaFilter();
        // Radius 5 sets the size of the Kuwahara smoothing region; a larger radius costs more work
        // per pixel.
        artFilter.setRadius(5);
        filterList.add(artFilter);
    }

    // ミニチュア
    void addMiniatureFilter(List<GPUImageFilter> filterList)
    {
        GPUImageSharpenFilter baseFilter = new GPUImageSharpenFilter();
        // Sharpens at 2.0 before the MiniatureFilter stage that follows in the list.
        baseFilter.setSharpness(2.0f);
        MiniatureFilter miniatureFilter = new MiniatureFilter();
        filterList.add(baseFilter);
        filterList.add(miniatureFilter);
    }

    // スケッチ
    void addSketchFilter(List<GPUImageFilter> filterList)
    {
        filterList.add(new GPUImageSketchFilter());
    }

    // スフィア
    void addSphereFilter(List<GPUImageFilter> filterList)
    {
        GPUImageGlassSphereFilter sphereFilter = new GPUImageGlassSphereFilter();
        sphereFilter.setRadius(0.5f);
        filterList.add(sphereFilter);
    }

    // デリシャス
    void addDeliciousFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.lo_fi));
        filterList.add(curveFilter);
    }

    // メモリー
    void addMemoryFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.walden));
        filterList.add(curveFilter);
    }

    // ピュア
    void addPureFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.clarendon));
        filterList.add(curveFilter);
    }

    // チェリー
    void addCherryFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.pink1977));
        filterList.add(curveFilter);
    }

    // トイ
    void addToyFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.xpro2));
        filterList.add(curveFilter);
    }

    // ゴシック
    void addGothicFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.sutro));
        filterList.add(curveFilter);
    }

    // ハニー
    void addHoneyFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.earlybird));
        filterList.add(curveFilter);
    }

    // サンセット
    void addSunsetFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.kelvin));
        filterList.add(curveFilter);
    }

    // ビューティ
    void addBeautyFilter(List<GPUImageFilter> filterList)
    {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.mayfair));
        filterList.add(curveFilter);
    }

    // 明るさスライダーの設定
    void setupLightnessSlider()
    {
        ImageView frontView = (ImageView)findViewById(R.id.imageViewLightnessFront);
        // The front and back image views, each half a screen wide, pad the thumbnail row on both
        // sides. They read measured heights, which is one reason this runs after the first layout.
        frontView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, frontView.getHeight()));
        ImageView backView = (ImageView)findViewById(R.id.imageViewLightnessBack);
        backView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, frontView.getHeight()));

        frameLayoutLightness = (FrameLayout)findViewById(R.id.frameLayoutLightness);
        horizontalScrollViewLightness = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewLightness);
        horizontalScrollViewLightness.post(new Runnable() {
            @Override
            public void run() {
                // Starts near the middle: 154 × 7 × 0.5 = 539 px on a 1080 px screen, which would
                // read as 49. The listener ignores it unless the lightness tab is selected.
                horizontalScrollViewLightness.scrollTo((int)(thumbSize * 7 * 0.5), 0);
            }
        });
        // The listener is registered on the view tree, so it fires for a scroll anywhere in the
        // tree; the selectedTab check limits it to the visible slider. The offset maps as scrollX
        // × 100 / screenWidth, e.g. 540 × 100 / 1080 = 50.
        horizontalScrollViewLightness.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(selectedTab == 0)
                {
                    lightnessValue = horizontalScrollViewLightness.getScrollX() * 100 / screenWidth;
                    applyFilters();
                }
            }
        });

        // 各明るさのサムネイル
        List<GPUImageFilter> filterList = new LinkedList<>();

        ImageView lightness0 = (ImageView)findViewById(R.id.imageViewLightness0);
        // Renders seven previews at 0, 17, 33, 50, 67, 83 and 100 by setting lightnessValue for
        // each one. Index 0 is passed, so the selected effect is left out of these previews.
        lightnessValue = 0;
        buildFilterList(filterList, 0);
        lightness0.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView lightness1 = (ImageView)findViewById(R.id.imageViewLightness1);
        lightnessValue = 17;
        buildFilterList(filterList, 0);
        lightness1.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView lightness2 = (ImageView)findViewById(R.id.imageViewLightness2);
        lightnessValue = 33;
        buildFilterList(filterList, 0);
        lightness2.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView lightness3 = (ImageView)findViewById(R.id.imageViewLightness3);
        lightnessValue = 50;
        buildFilterList(filterList, 0);
        lightness3.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView lightness4 = (ImageView)findViewById(R.id.imageViewLightness4);
        lightnessValue = 67;
        buildFilterList(filterList, 0);
        lightness4.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView lightness5 = (ImageView)findViewById(R.id.imageViewLightness5);
        lightnessValue = 83;
        buildFilterList(filterList, 0);
        lightness5.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView lightness6 = (ImageView)findViewById(R.id.imageViewLightness6);
        lightnessValue = 100;
        buildFilterList(filterList, 0);
        lightness6.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        // Restores the neutral value, which the saturation, vignette and effect-button previews
        // built afterwards rely on.
        lightnessValue = 50;
    }

    // 彩度スライダーの設定
    void setupSaturationSlider()
    {
        ImageView frontView = (ImageView)findViewById(R.id.imageViewSaturationFront);
        frontView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, frontView.getHeight()));
        ImageView backView = (ImageView)findViewById(R.id.imageViewSaturationBack);
        backView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, backView.getHeight()));

        frameLayoutSaturation = (FrameLayout)findViewById(R.id.frameLayoutSaturation);
        horizontalScrollViewSaturation = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewSaturation);
        horizontalScrollViewSaturation.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same half-screen starting offset as lightness; only the saturation
                // tab's listener turns it into a value.
                horizontalScrollViewSaturation.scrollTo((int)(thumbSize * 7 * 0.5), 0);
            }
        });
        horizontalScrollViewSaturation.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(selectedTab == 1)
                {
                    // For example, scrollX 270 on a 1080 px screen gives 25, which
                    // addSaturationFilter turns into 0.5.
                    saturationValue = horizontalScrollViewSaturation.getScrollX() * 100 / screenWidth;
                    applyFilters();
                }
            }
        });

        // 各彩度のサムネイル
        List<GPUImageFilter> filterList = new LinkedList<>();

        ImageView saturation0 = (ImageView)findViewById(R.id.imageViewSaturation0);
        // Same seven preview steps as the lightness row, with saturation varied instead.
        saturationValue = 0;
        buildFilterList(filterList, 0);
        saturation0.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView saturation1 = (ImageView)findViewById(R.id.imageViewSaturation1);
        saturationValue = 17;
        buildFilterList(filterList, 0);
        saturation1.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView saturation2 = (ImageView)findViewById(R.id.imageViewSaturation2);
        saturationValue = 33;
        buildFilterList(filterList, 0);
        saturation2.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView saturation3 = (ImageView)findViewById(R.id.imageViewSaturation3);
        saturationValue = 50;
        buildFilterList(filterList, 0);
        saturation3.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView saturation4 = (ImageView)findViewById(R.id.imageViewSaturation4);
        saturationValue = 67;
        buildFilterList(filterList, 0);
        saturation4.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView saturation5 = (ImageView)findViewById(R.id.imageViewSaturation5);
        saturationValue = 83;
        buildFilterList(filterList, 0);
        saturation5.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView saturation6 = (ImageView)findViewById(R.id.imageViewSaturation6);
        saturationValue = 100;
        buildFilterList(filterList, 0);
        saturation6.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        // Restored to neutral before the vignette setup and the second group of effect previews.
        saturationValue = 50;
    }

    // 周辺光スライダーの設定
    void setupVignetteSlider()
    {
        ImageView frontView = (ImageView)findViewById(R.id.imageViewVignetteFront);
        frontView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, frontView.getHeight()));
        ImageView backView = (ImageView)findViewById(R.id.imageViewVignetteBack);
        backView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, backView.getHeight()));

        frameLayoutVignette = (FrameLayout)findViewById(R.id.frameLayoutVignette);
        horizontalScrollViewVignette = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewVignette);
        // No starting scroll is posted here: the slider begins at offset 0, matching the default
        // vignette of 0.
        horizontalScrollViewVignette.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(selectedTab == 2)
                {
                    // Any non-zero scroll away from the current value marks the vignette as set
                    // by the user; after that, choosing an effect no longer overrides the vignette
                    // with its own default. The tab's own scroll to the current value does not.
                    boolean moved = horizontalScrollViewVignette.getScrollX() != vignetteValue * screenWidth / 100;
                    // For example, scrollX 324 on a 1080 px screen gives 30; reset's scroll back
                    // to 0 yields 0 and never sets the flag.
                    vignetteValue = horizontalScrollViewVignette.getScrollX() * 100 / screenWidth;
                    if(vignetteValue != 0 && moved) vignetteTouched = true;
                    applyFilters();
                }
            }
        });

        // 各周辺光のサムネイル
        List<GPUImageFilter> filterList = new LinkedList<>();

        ImageView vignette0 = (ImageView)findViewById(R.id.imageViewVignette0);
        // Same seven preview steps again; value 0 adds no vignette filter, so the first thumbnail
        // is the plain image.
        vignetteValue = 0;
        buildFilterList(filterList, 0);
        vignette0.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView vignette1 = (ImageView)findViewById(R.id.imageViewVignette1);
        vignetteValue = 17;
        buildFilterList(filterList, 0);
        vignette1.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView vignette2 = (ImageView)findViewById(R.id.imageViewVignette2);
        vignetteValue = 33;
        buildFilterList(filterList, 0);
        vignette2.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView vignette3 = (ImageView)findViewById(R.id.imageViewVignette3);
        vignetteValue = 50;
        buildFilterList(filterList, 0);
        vignette3.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView vignette4 = (ImageView)findViewById(R.id.imageViewVignette4);
        vignetteValue = 67;
        buildFilterList(filterList, 0);
        vignette4.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView vignette5 = (ImageView)findViewById(R.id.imageViewVignette5);
        vignetteValue = 83;
        buildFilterList(filterList, 0);
        vignette5.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        ImageView vignette6 = (ImageView)findViewById(R.id.imageViewVignette6);
        vignetteValue = 100;
        buildFilterList(filterList, 0);
        vignette6.setImageBitmap(applyFilterToBitmap(thumbnailBitmap, filterList));

        // Back to 0, so no vignette filter is added until an effect or the slider sets one.
        vignetteValue = 0;
    }

    // 日付スタンプを追加
    void addDateStamp()
    {
        String dateText;

    try {
        ExifInterface exif;
        // try-with-resources closes the stream as soon as the EXIF data has been parsed.
        try(InputStream stream = getContentResolver().openInputStream(imageUri))
        {
            exif = new ExifInterface(stream);
        }

        // exifから元の撮影日時を取得
        String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if(dateStr == null)
        {
            dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if(dateStr == null)
            {
                // exifから取得ができない場合
                String path = getRealPath(imageUri);
                if(path != null)
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                    File file = new File(path);
                    dateStr = dateFormat.format(new Date(file.lastModified()));
                }
                // Still null only when no file path was found; no stamp is made and
                // dateStampBitmap stays null.
                if(dateStr == null) return;
            }
        }

        // 年(下2桁)・月・日を1文字ずつ間隔をあけて並べる
        dateText = "' " + dateStr.substring(2, 2 + 1) + " " + dateStr.substring(3, 3 + 1) + "   "
                + dateStr.substring(5, 5 + 1) + " " + dateStr.substring(6, 6 + 1) + "   "
                + dateStr.substring(8, 8 + 1) + " " + dateStr.substring(9, 9 + 1);

    } catch(Throwable ignored) { return; }

        // Any failure above, including a date string shorter than ten characters, returns without
        // a stamp. Characters 2–3, 5–6 and 8–9 are the last two year digits, the month and the
        // day, spread out with spaces.
        int width = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        // Text size is a twentieth of the shorter side: a 3000 × 4000 photo gives 150 px.
        int textSize = width / 20;          //余白サイズ

        // 短い方の辺を基準
        if(width > height)
            textSize = height / 20;

        // Places the text baseline one text size above the bottom and seven text sizes left of the
        // right edge: 3000 − 7 × 150 = 1950 and 4000 − 150 = 3850.
        width -= textSize * 7;                        //文字の横幅 * 文字数
        height -= textSize;

        // A transparent ARGB canvas the same size as the photo, so that when it is screen-blended
        // only the drawn text adds color.
        dateStampBitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dateStampBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 64, 0));

        Typeface font = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        paint.setTypeface(font);
        paint.setTextSize(textSize);

        canvas.drawText(dateText, width, height, paint);

        //--- GPUImageのインスタンス
        GPUImage gpuImage = new GPUImage(this);

        GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter();
        gpuImage.setFilter(blurFilter);

        // Blurs the whole stamp layer with the default Gaussian settings, which softens the edges
        // of the digits; the result replaces dateStampBitmap.
        dateStampBitmap = gpuImage.getBitmapWithFilterApplied(dateStampBitmap);
    }

    // ContentUriよりファイルパスを取得
    String getRealPath(Uri contentUri)
    {
        // The DATA column holds a file path for media store rows. null comes back when the query
        // gives no cursor or no row.
        String[] projection = {MediaStore.Images.Media.DATA};
        String realPath = null;

        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);

        if(cursor != null)
        {
            if(cursor.moveToFirst()) realPath = cursor.getString(0);
            cursor.close();
        }

        return realPath;
    }


    // フィルタを適用しない状態かどうかチェック
    boolean isUnedited()
    {
        // True only when every setting equals its default; the return, save and reset buttons all
        // branch on it, and vignetteTouched and selectedTab play no part.
        return lightnessValue == 50
                && saturationValue == 50
                && vignetteValue == 0
                && filterIndex == 0
                && dateStampEnabled == false;
    }

    // 画像の設定 (画像サイズに合わせる)
    void setupImageView()
    {
        int imageWidth = photoBitmap.getWidth();
        int imageHeight = photoBitmap.getHeight();

        ViewGroup.LayoutParams params = gpuImageView.getLayoutParams();

        // Square images take the portrait branch. For a 3000 × 4000 photo in a 1500 px tall view
        // without premium, the height becomes 1500 / 16 × 16 = 1488 and the width 1488 × 3000 /
        // 4000 = 1116.
        if(imageHeight >= imageWidth)
        {
            // 縦長の場合は高さをレイアウトに合わせ、幅はアスペクト比に従う
            params.height = gpuImageView.getHeight();

            // 広告がない場合はバナーの高さ分を加える
            if(app.isPremium())
            {
                // For premium users setupAdBanner has just hidden the ad layout in this same
                // callback, and the height measured here predates that change, so the banner
                // height is added.
                int bannerHeight = getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
                params.height += bannerHeight;
            }

            // 高さが16の倍数になるように調整
            params.height = params.height / 16 * 16;

            // 幅はアスペクト比に従う
            params.width = params.height * imageWidth / imageHeight;
        }
        else
        {
            // 横長の場合は幅をレイアウトに合わせ、高さはアスペクト比に従う
            params.width = gpuImageView.getWidth();
            // Landscape: the width fills the view and the height follows the aspect ratio, e.g.
            // 1080 × 3000 / 4000 = 810 for a 4000 × 3000 photo.
            params.height = params.width * imageHeight / imageWidth;
        }

        gpuImageView.setLayoutParams(params);
    }

    // 広告バナーの設定
    void setupAdBanner()
    {
        LinearLayout adViewLayout = (LinearLayout)findViewById(R.id.linearLayoutAdView);

        // 広告を表示しない設定の場合は非表示
        if(app.isPremium() == true)
        {
            adViewLayout.setVisibility(View.GONE);
            return;
        }

        // 広告レイアウトのサイズ(dp)を取得
        float density = getResources().getDisplayMetrics().density;
        // AdSize takes dp, so the layout's measured pixels are divided by density: 1080 × 150 px
        // at density 3.0 gives 360 × 50 dp.
        int adWidth = (int)(adViewLayout.getWidth() / density);
        int adHeight = (int)(adViewLayout.getHeight() / density);
        AdSize adSize = new AdSize(adWidth, adHeight);         // レイアウトのサイズで広告サイズを作成

        // The ad view is created only here, after the premium check, so adView stays null until
        // the first focus setup, and for premium users it is never created.
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        adView.setAdSizes(adSize);

        adViewLayout.addView(adView);
        // Gravity.BOTTOM places the ad at the bottom of its layout; the request object is shared
        // through the application.
        adViewLayout.setGravity(Gravity.BOTTOM);

        // 広告読み込み
        adView.loadAd(app.adRequest);
    }

    // フッターのコントロール表示
    void toggleControls()
    {
        // Hides or shows the top buttons and the footer together, then flips controlsVisible so
        // that taps alternate. INVISIBLE keeps their space, so the image does not shift.
        if(controlsVisible)
        {
            returnButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            dateButton.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            returnButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            dateButton.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        }

        controlsVisible = !controlsVisible;
    }

    // 表示エラーを表示
    void showLoadError()
    {
        ConfirmDialog dialog = new ConfirmDialog(EditorActivity.this);
        dialog.setTitle(R.string.Image_read_error_title);
        dialog.setMessage(R.string.Image_read_error_message);

        dialog.setPositiveButton(R.string.ok,  new View.OnClickListener() {
            public void onClick(View view)
            {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss it; OK is the only way out, and
        // it finishes the activity.
        dialog.setCancelable(false);

        dialog.show();
    }

    // タブの背景を更新
    void updateTabBackgrounds()
    {
        // Clears all four tab backgrounds, then highlights only selectedTab's button; a value
        // outside 0 to 3 leaves none highlighted.
        buttonLightness.setBackground(null);
        buttonSaturation.setBackground(null);
        buttonVignette.setBackground(null);
        buttonEffect.setBackground(null);

        switch(selectedTab)
        {
            case 0:
                buttonLightness.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
                break;

            case 1:
                buttonSaturation.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
                break;

            case 2:
                buttonVignette.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
                break;

            case 3:
                buttonEffect.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
                break;

        }
    }

    // アクティブなボタンをハイライトする
    void highlightButton(int index)
    {
        // 全エフェクトボタンのハイライト
        ImageButton[] imageButtons = {
                imageButtonOriginal,
                imageButtonMonochrome,
                imageButtonSepia,
                imageButtonProcess,
                imageButtonRetro,
                imageButtonPassion,
                imageButtonVintage,
                imageButtonHdr,
                imageButtonArt,
                imageButtonMiniature,
                imageButtonSketch,
                imageButtonSphere,
                imageButtonDelicious,
                imageButtonMemory,
                imageButtonPure,
                imageButtonCherry,
                imageButtonToy,
                imageButtonGothic,
                imageButtonHoney,
                imageButtonSunset,
                imageButtonBeauty
        };

        // i counts every slot, including null ones, so the array position stays equal to the
        // effect index even before bindFilterButtons has assigned the second group.
        int i = 0;
        for(ImageButton btn : imageButtons)
        {
            if(btn == null) { i++; continue; }

            if(i == index)
                btn.setBackground(getResources().getDrawable(R.drawable.custom_button_editor));
            else
                btn.setBackground(null);

            i++;
        }
    }

    // 画像の向きを0, 90, 180, 270に変換
    private int exifToDegrees(int exifOrientation)
    {
        // Only the three plain rotations map to angles; normal, undefined and mirrored
        // orientations give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

    /**
     * Returns clockwise degrees for content and file URIs, and 0 for any other scheme.
     */
    private int getExifRotation(Context context, Uri imageUri)
    {
        // For content URIs the media store ORIENTATION column already holds degrees, so no
        // conversion is needed; an empty result falls through to 0.
        if (imageUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) { // content://から
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor c = context.getContentResolver().query(imageUri, projection, null, null, null);
            if (c.moveToFirst()) {
                int orientation = c.getInt(0);
                c.close();
                return orientation;
            }
            c.close();
        } else if (imageUri.getScheme().equals(ContentResolver.SCHEME_FILE)) { // file:///から
            try {
                // For file URIs, EXIF is read from the file path and converted by exifToDegrees;
                // an IOException counts as no rotation.
                ExifInterface exif = new ExifInterface(imageUri.getPath());

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return exifToDegrees(orientation);

            } catch (IOException e) {
                return 0;
            }
        }
        return 0;
    }

}
