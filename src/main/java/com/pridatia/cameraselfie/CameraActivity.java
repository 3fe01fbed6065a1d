/*
 * Runs the camera screen: a BurstCameraView preview is the content view, and the activity_camera
 * overlay with buttons, sliders, guide, level and banner is added on top of it. The activity opens
 * the legacy Camera, turns touches, pinches, hardware keys and menu choices into Camera.Parameters
 * changes, and routes every capture through preview.triggerCapture. Settings live in the shared
 * App object: onStart loads them from Prefs and onPause saves them. onResume opens the camera and
 * registers sensors, billing and a media observer. The next window-focus change then applies every
 * setting to the views once. Accelerometer and magnetometer readings drive the level and turn the
 * buttons to match how the device is held.
 */
package com.pridatia.cameraselfie;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * カメラ画面を表示するアクティビティ.
 */
public class CameraActivity extends AppCompatActivity implements SensorEventListener {
    /** SensorManager */
    SensorManager sensorManager;

    /** シーンモードボタン */
    ImageButton sceneButton;

    /** ホワイトバランスボタン */
    ImageButton whiteBalanceButton;

    /** カラーエフェクトボタン */
    ImageButton effectButton;

    /** ガイドの表示を切り替えるボタン */
    ImageButton guideButton;

    /** 画像ビューワーへ遷移するためのボタン */
    ImageButton viewerButton;

    /** フォーカス位置を示す画像 */
    ImageView focusAreaView;

    /** 画像の追加を監視するオブザーバー */
    MediaObserver mediaObserver;

    /** 最後に取得した位置情報 */
    Location lastLocation;

    /** 呼び出し元から指定された出力先 */
    Uri outputUri;

    /** ガイドラインを表示するためのView */
    ImageView guideView;

    /** Context#getSystemService */
    Vibrator vibrator;

    /** 露出ダウンを表す画像 */
    ImageView exposureMinusView;

    /** 露出アップを表す画像 */
    ImageView exposurePlusView;

    /** ズームコントロールのズームアウトを表す画像 */
    ImageView zoomMinusView;

    /** ローカライズ情報 */
    Locale locale;

    /** ズームコントロールのズームインを表す画像 */
    ImageView zoomPlusView;

    /** ズームを変更するためのシークバー */
    SeekBar zoomSeekBar;

    /** 露光量を変更するためのシークバー */
    SeekBar exposureSeekBar;

    /** 水準器の背景 */
    ImageView levelBaseView;

    /** 水準器の左右の傾き */
    ImageView levelRollView;

    /** 水準器の前後の傾き */
    ImageView levelPitchView;

    /** 水準器の線の長さ */
    int levelRadius;

    /** ガイド選択ダイアログ */
    AlertDialog guideDialog;

    /** 画面のオン・オフを受け取るレシーバー */
    BroadcastReceiver screenReceiver;

    /** アプリの設定を保存するためのヘルパー */
    Prefs preferences;

    /** 課金ヘルパー */
    BillingHelper billingManager;

    /** 広告コンテナ */
    LinearLayout adContainer;

    /** 広告ビュー */
    AdManagerAdView adView;

    /** ヘッダーのオープン・クローズボタン */
    ImageButton headerButton;

    /** 新機能のラベルをヘッダーに表示する */
    TextView headerLabel;

    /** タイマーボタン */
    ImageButton timerButton;

    /** ヘッダー */
    LinearLayout headerLayout;

    /** カメラのプレビュー */
    private BurstCameraView preview;

    /** 位置情報を取得するクライアント */
    FusedLocationProviderClient locationClient;

    /** 開いているカメラ */
    Camera camera;

    /** フラッシュボタン */
    ImageButton flashButton;

    /** 端末の備えるカメラの数 */
    int numberOfCameras;

    /** カメラを切り替えるボタン */
    ImageButton switchButton;

    /** アプリ共通データ */
    App app;

    /** 設定ボタン */
    ImageButton settingsButton;

    /** 画像保存ヘルパー */
    ImageSaver imageSaver;

    /** 設定ボタンの外枠 */
    FrameLayout settingsFrame;

    /** 選択メニュー */
    ConfirmDialog menu;

    /** 新機能のラベルを表示する */
    TextView settingsLabel;

    /** 新着表示を管理するオブジェクト */
    UnlockManager statusHelper;

    /** シャッターボタン */
    ImageButton shutterButton;

    /** 連写時のカウンタ */
    TextView counterView;

    /** フォーカスモードボタン */
    ImageButton focusButton;

    /** センサーからの入力値 */
    float[] rotationMatrix = new float[9];

    /** センサーからの入力値 */
    float[] remappedMatrix = new float[9];

    /** センサーからの入力値 */
    float[] gravity = new float[3];

    /** センサーからの入力値 */
    float[] geomagnetic = new float[3];

    /** センサーからの入力値 */
    float[] orientationAngles = new float[3];

    /** 現在の前後方向の傾き */
    int pitch = 0;

    /** 現在の左右の方向の傾き */
    int roll = 0;

    /** 現在のズーム量 */
    int zoomLevel = 0;

    /** 現在の露出補正量 */
    int exposureLevel = 0;

    /** 画面の実際の幅 */
    int realWidth = 0;

    /** 画面の実際の高さ */
    int realHeight = 0;

    /** 表示領域の幅 */
    int displayWidth = 0;

    /** 表示領域の高さ */
    int displayHeight = 0;

    /** ガイドの上端の位置 */
    int guideOffset = 0;

    /** ガイドの幅 */
    int guideWidth = 0;

    /** ガイドの高さ */
    int guideHeight = 0;

    /** 16:9にした場合の高さ */
    int aspectHeight = 0;

    /** 画面回転 */
    int displayRotation = 0;

    /** フラッシュライトが使用できるならtrue */
    boolean torchSupported = true;

    /** 画面を発光させてフラッシュの代わりにするならtrue */
    boolean displayFlash = false;

    /** 画面を前面に表示しているならtrue */
    boolean inForeground = true;

    /** 最初のフォーカス取得時に一度だけ広告を準備する */
    boolean initAds = true;

    /** フォーカス取得時に設定を反映するならtrue */
    boolean needsRefresh = true;

    /** シャッターボタン長押しの状態 */
    int longPressState = 0;

    /** フォーカス表示を消すためのハンドラ */
    Handler handler = new Handler();

    /** 出力先を指定して呼び出されたならtrue */
    boolean captureIntent = false;

    /** カメラのパーミッションがあればtrue */
    boolean cameraPermission = true;

    /** ストレージのパーミッションがあればtrue */
    boolean storagePermission = true;

    /** 端末のメーカー */
    String manufacturer = "null";

    /** 端末のデバイス名 */
    String device = "null";

    /** Androidのバージョン */
    int sdkVersion = 14;

    /** 広告の読み込みが完了したか、広告が不要ならtrue */
    boolean adLoaded = false;

    /** 水準器を表示するならtrue */
    boolean levelEnabled = false;

    /** 連写の枚数 */
    int burstMax = 20;

    /** 前回の表示時の水準 */
    int previousRoll = 0;

    /** 前回の表示時の水準 */
    int lastRoll = 0;

    /** 現在のボタンの回転角度 */
    int currentRotation = 0;

    /** 目標のボタンの回転角度 */
    int targetRotation = 0;

    /** サムネイルの回転角度 */
    int buttonRotation = 0;

    /**
     * シーンモードの変更を行う.
     */
    public void showSceneMenu() {
        // A new ConfirmDialog is stored in the shared menu field on each call, and the item
        // listener dismisses it through that field. Opening any other menu replaces the reference,
        // because every dialog method in this class writes the same field.
        menu = new ConfirmDialog(this);
        menu.setTitle(R.string.scene_mode);

        // The list position is stored as app.sceneMode without any mapping, so this order must
        // match the cases in updateSceneIcon. Position 0 gives the auto icon and position 16 the
        // barcode icon; position 10, the steadyphoto entry, uses the scene_mode_selfie drawable
        // there.
        String[] items = {
                getString(R.string.auto),
                getString(R.string.portrait),
                getString(R.string.landscape),
                getString(R.string.night),
                getString(R.string.night_portrait),
                getString(R.string.sports),
                getString(R.string.sunset),
                getString(R.string.beach),
                getString(R.string.party),
                getString(R.string.fireworks),
                getString(R.string.steadyphoto),
                getString(R.string.hdr),
                getString(R.string.snow),
                getString(R.string.candle_light),
                getString(R.string.theatre),
                getString(R.string.action),
                getString(R.string.barcode)
        };

        menu.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Only the stored index and the icon change here; this method sets no camera
                    // parameter. saveSettings writes the index to preferences under "sceneMode"
                    // when the activity pauses.
                    app.sceneMode = i;
                    updateSceneIcon();
                } catch (Throwable e) {
                }

                // The dismiss sits outside the try, so the dialog closes even when the icon update
                // throws.
                menu.dismiss();
            }
        });

        menu.show();
    }

    /**
     * セルフタイマーの秒数を設定する.
     */
    void showTimerMenu() {
        menu = new ConfirmDialog(this);

        // Positions 0 to 3 stand for 0, 3, 5 and 10 seconds. Each label joins the number with the
        // localized word for "second", so "5" plus that word is shown for position 2.
        String[] items = {
                getString(R.string.none),
                3 + " " + getString(R.string.second),
                5 + " " + getString(R.string.second),
                10 + " " + getString(R.string.second)
        };

        menu.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int seconds = 0;

                if (i == 0) {
                    timerButton.setImageResource(R.drawable.timer_off);
                    seconds = 0;
                } else if (i == 1) {
                    timerButton.setImageResource(R.drawable.timer_3s);
                    seconds = 3;
                } else if (i == 2) {
                    timerButton.setImageResource(R.drawable.timer_5s);
                    seconds = 5;
                } else if (i == 3) {
                    timerButton.setImageResource(R.drawable.timer_10s);
                    seconds = 10;
                }

                // The chosen count is persisted under "timerSeconds". updateTimerIcon reads the
                // same key to restore the icon after a refresh, so both places must use the same
                // set of values.
                preferences.putInt("timerSeconds", seconds);
                menu.dismiss();
            }
        });

        // The title is set after the list has been attached, just before the dialog is shown.
        menu.setTitle(R.string.timer_count);
        menu.show();
    }

    /**
     * ホワイトバランスのモードを切り替えるダイアログを表示する.
     */
    public void showWhiteBalanceMenu() {
        menu = new ConfirmDialog(this);
        menu.setTitle(R.string.white_balance);

        String[] items = {
                getString(R.string.auto),
                getString(R.string.daylight),
                getString(R.string.shade),
                getString(R.string.cloudy_daylight),
                getString(R.string.fluorescent),
                getString(R.string.incandescent),
                getString(R.string.twilight),
                getString(R.string.warm_fluorescent)
        };

        // The clicked position picks one white-balance constant. app.whiteBalance changes only
        // when the camera lists that constant, and it is stored with the same number as the
        // position, which updateWhiteBalanceIcon later reads.
        menu.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Camera.Parameters p = camera.getParameters();
                    List<String> supportedWhiteBalance = p.getSupportedWhiteBalance();

                    // A null list means the camera offers no white-balance control. The return
                    // inside the try also skips the menu.dismiss call at the end, so the dialog
                    // stays open behind the message.
                    if (supportedWhiteBalance == null) {
                        new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                        return;
                    }

                    switch (i) {
                        case 0:
                            // For a mode the camera does not list, the message is shown and the
                            // switch is left with p unchanged. setParameters below then resends
                            // the current values, and both the icon and app.whiteBalance keep what
                            // they had.
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_AUTO) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                            app.whiteBalance = 0;
                            break;

                        case 1:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_DAYLIGHT) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                            whiteBalanceButton.setImageResource(R.drawable.wb_daylight);
                            app.whiteBalance = 1;
                            break;

                        case 2:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_SHADE) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
                            whiteBalanceButton.setImageResource(R.drawable.wb_shade);
                            app.whiteBalance = 2;
                            break;

                        case 3:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                            whiteBalanceButton.setImageResource(R.drawable.wb_cloudy);
                            app.whiteBalance = 3;
                            break;

                        case 4:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_FLUORESCENT) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                            whiteBalanceButton.setImageResource(R.drawable.wb_fluorescent);
                            app.whiteBalance = 4;
                            break;

                        case 5:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_INCANDESCENT) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                            whiteBalanceButton.setImageResource(R.drawable.wb_incandescent);
                            app.whiteBalance = 5;
                            break;

                        case 6:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_TWILIGHT) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
                            whiteBalanceButton.setImageResource(R.drawable.wb_twilight);
                            app.whiteBalance = 6;
                            break;

                        case 7:
                            if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
                            whiteBalanceButton.setImageResource(R.drawable.wb_warm_fluorescent);
                            app.whiteBalance = 7;
                            break;

                        default:
                    }

                    // getParameters hands back a separate Parameters object, so the change reaches
                    // the camera only when it is passed back here. Any failure is swallowed and
                    // the dialog still closes below.
                    camera.setParameters(p);
                } catch (Throwable e) {
                }

                menu.dismiss();
            }
        });

        menu.show();
    }

    /**
     * シャッターを表現するエフェクトを表示する.
     */
    public void showShutterEffect() {
        // The overlay is the same imageViewShutterEffect view that the screen-off receiver in
        // onCreate shows as a cover. Here it is shown, given two 500 ms alpha animations, and then
        // set INVISIBLE again within one call.
        ImageView imageView = findViewById(R.id.imageViewShutterEffect);
        imageView.setVisibility(View.VISIBLE);

        AlphaAnimation glowAnimation = new AlphaAnimation(0, 1);
        glowAnimation.setDuration(500);
        imageView.startAnimation(glowAnimation);

        AlphaAnimation disappearAnimation = new AlphaAnimation(1, 0);
        disappearAnimation.setDuration(500);
        imageView.startAnimation(disappearAnimation);

        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * インカメラとアウトカメラを切り替える.
     */
    void switchCamera() {
        // A switch is refused while preview.burstState is 1, 2 or 3, so a capture in progress
        // keeps its camera. Any other value, including 0, lets the switch go ahead.
        if (preview.burstState == 1 ||
                preview.burstState == 2 ||
                preview.burstState == 3) {
            return;
        }

        try {
            // With fewer than two cameras the modulo below would reopen the same id. The user gets
            // a not-applicable message instead.
            if (numberOfCameras < 2) {
                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                return;
            }

            // resetCapture cancels a running countdown and clears the burst counters before the
            // camera they refer to is released.
            resetCapture();

            // The order matters: the preview callback is removed first so no frame arrives
            // mid-teardown. The preview is then stopped and detached from the view before release.
            // camera is set to null so onResume and the handlers do not touch the released object.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                preview.setCamera(null);
                camera.release();
                camera = null;
            }

            // The scene index falls back to 0 (auto) for the new camera, since scene modes are
            // chosen per camera.
            app.sceneMode = 0;
            // The id steps round-robin through every camera. With two cameras 0 becomes 1 and 1
            // becomes 0; with three cameras 2 wraps back to 0.
            app.cameraId = (app.cameraId + 1) % numberOfCameras;
            camera = Camera.open(app.cameraId);
            // The flash checks below read BurstCameraView.cameraInfo and call isTorchSupported, so
            // they need the new camera to be running first.
            preview.startPreview(camera);

            // Flash mode 1 is kept whenever the new camera can light a torch. Without a torch, a
            // back camera drops to off, while a front camera keeps mode 1 and lights the screen
            // instead. Modes 2 and 3 are always turned off on a switch.
            if (app.flashMode == 1) {
                if (isTorchSupported()) {
                    displayFlash = false;
                } else {
                    if (BurstCameraView.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        // 背面のカメラのみ
                        app.flashMode = 0;
                        flashButton.setImageResource(R.drawable.flash_off);
                        displayFlash = false;
                    } else {
                        displayFlash = true;
                    }
                }
            } else if (app.flashMode == 2 || app.flashMode == 3) {
                app.flashMode = 0;
                flashButton.setImageResource(R.drawable.flash_off);
                displayFlash = false;
            }

            // burstLimit depends on displayFlash, so it is recomputed after the flash change.
            // resetSliders then returns zoom and exposure to their start positions for the new
            // camera.
            updateCaptureMode();
            resetSliders();
        } catch (Throwable e) {
        }
    }

    /**
     * トーチモードを有効にする.
     */
    void enableTorch() {
        // getSupportedFlashModes returns null on a camera without flash, and indexOf then throws.
        // The catch below handles that case by falling back to flash mode 0, just as the no-torch
        // branch does.
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();

            if (supportedFlashModes.indexOf(Camera.Parameters.FLASH_MODE_TORCH) != -1) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            } else {
                // The icon is not changed here. showFlashMenu calls updateFlashIcon right after
                // this, so the reset to mode 0 shows up as the off icon.
                new ToastHelper(this).showMessage(R.string.not_applicable);
                app.flashMode = 0;
            }
        } catch (Throwable e) {
            app.flashMode = 0;
        }
    }

    /**
     * ストアのアプリページを開く.
     */
    void openStore() {
        Intent intent;

        try {
            // The page is the store listing for this app's own package name. setPackage limits the
            // intent to the store app, and if that app is missing startActivity throws, which is
            // swallowed.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * インテントを処理する.
     */
    void processIntent() {
        // There are three routes: a launch from a notification; a launch with a custom action (app
        // shortcut, tile or widget); and anything else, which is checked for a caller-supplied
        // output Uri.
        Intent intent = this.getIntent();
        String action = this.getIntent().getAction();
        String from = intent.getStringExtra("from");
        // The extra is removed from the activity's own intent object, so any later read of this
        // intent does not see a notification launch again.
        intent.removeExtra("from");

        // From a notification, the "update" action opens the store page. An action equal to
        // PurchaseActivity's simple name opens settings with that action, and only for users who
        // are not premium. Other actions are just logged.
        if (from != null && from.equals("notification")) {
            app.logEvent("notification", "action", "open");

            if (action != null) {
                if (action.equals("update")) {
                    openStore();
                } else {
                    if (action.equals(PurchaseActivity.class.getSimpleName())) {
                        if (!app.isPremium()) {
                            Intent intentSettings = new Intent(this, SettingsActivity.class);
                            intentSettings.setAction(PurchaseActivity.class.getSimpleName());
                            startActivity(intentSettings);
                        }
                    }
                }
            }
        } else if (action != null && !action.contains("android")) {
            // Gallery and editor actions both go to ViewerActivity with the action passed through.
            // This happens only with storage permission, which checkPermissions has already set by
            // this point.
            if (action.equals(GalleryActivity.class.getSimpleName()) || action.equals(EditorActivity.class.getSimpleName())) {
                if (storagePermission) {
                    Intent intentViewer = new Intent(this, ViewerActivity.class);
                    intentViewer.setAction(action);
                    startActivity(intentViewer);
                }
            } else if (action.equals(SettingsActivity.class.getSimpleName())) {
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
            }

            // A null source is logged as an app shortcut. Otherwise a substring of the source
            // picks tile or widget, and any other source is not logged.
            if (from == null) {
                app.logEvent("AppShortcuts", "action", action);
            } else if (from.contains("TileService")) {
                app.logEvent("tile_service", "action", action);
            } else if (from.contains("Widget")) {
                app.logEvent("widget", "action", action);
            }
        } else {
            // This branch covers a capture request from another app. A non-null EXTRA_OUTPUT sets
            // captureIntent and forces mode 0, and that mode is also written to preferences so
            // loading settings later keeps it.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                outputUri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);

                if (outputUri != null) {
                    captureIntent = true;
                    app.mode = 0;
                    preferences.putInt("mode", 0);
                }
            }
        }
    }

    /**
     * ヘッダの表示状態を更新する.
     */
    void updateHeader() {
        // State 0 means expanded: the header is shown with a left arrow and no label. Any other
        // value means collapsed, and the "new" label then appears on the header button only when
        // statusHelper has a prompt pending. The header button only ever writes 0 or 1.
        int headerState = preferences.getInt("headerState", 0);

        if (headerState == 0) {
            headerLayout.setVisibility(View.VISIBLE);
            headerButton.setImageResource(R.drawable.ic_arrow_left_white);
            headerLabel.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.GONE);
            headerButton.setImageResource(R.drawable.ic_arrow_right_white);
            // The unlocks are refreshed first so hasPendingPrompt answers from current data rather
            // than from what was read earlier.
            statusHelper.refreshUnlocks();

            if (!statusHelper.hasPendingPrompt()) {
                headerLabel.setVisibility(View.GONE);
            } else {
                headerLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 必要なパーミッションを保持しているかチェックする.
     * 持っていない場合にはPermissionActivityに遷移して権限を取得する
     */
    void checkPermissions() {
        try {
            // Runtime permissions exist only from Android M. On older versions both flags keep
            // their default of true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraPermission = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                storagePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                // If either permission is missing, the permission screen is opened and this
                // activity finishes. finish does not return early, so the rest of onCreate still
                // runs with the flags set here.
                if (!cameraPermission || !storagePermission) {
                    Intent intent = new Intent(this, PermissionActivity.class);
                    intent.putExtra("intentFrom", CameraActivity.class.getSimpleName());
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 日付が最新の画像を取得して表示する.
     */
    public void loadLastThumbnail() {
        try {
            // All external images are sorted by DATE_ADDED ascending and the cursor moves to the
            // last row, so the id read is the most recently added image.
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            Cursor imageCursor = contentResolver.query(images, null, null, null, MediaStore.Images.Media.DATE_ADDED + " ASC");

            if (imageCursor != null && imageCursor.getCount() > 0) {
                imageCursor.moveToLast();
                // The cursor is closed once the id has been read; the thumbnail lookup below does
                // not need it.
                long id = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                imageCursor.close();
                Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                int size = thumbnail.getWidth();
                int height = thumbnail.getHeight();
                int offsetX;
                int offsetY;

                // 正方形に切り出す
                if (size < height) {
                    // The micro thumbnail is cropped to a centred square. Example: 96x128 keeps
                    // size 96 with offsetY 16; 128x96 sets size 96 with offsetX 16.
                    offsetY = (height - size) / 2;
                    offsetX = 0;
                } else {
                    offsetX = (size - height) / 2;
                    size = height;
                    offsetY = 0;
                }

                // The square is scaled to 86 percent of the viewer button's width. Example: a 120
                // px button and a 96 px square give scale 1.075, so a 103 px image.
                float scale = (viewerButton.getWidth() * 0.86f) / size;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap scaledThumbnail = Bitmap.createBitmap(thumbnail, offsetX, offsetY, size, size, matrix, true);

                try {
                    // The angle comes from the MediaStore ORIENTATION column of the image's
                    // content Uri. A failed lookup is ignored and the unrotated thumbnail is
                    // shown.
                    int orientation = getImageOrientation(this, Uri.withAppendedPath(images, String.valueOf(id)));

                    if (orientation != 0) {
                        scaledThumbnail = rotateBitmap(scaledThumbnail, orientation);
                    }
                } catch (Throwable e) {
                }

                viewerButton.setImageBitmap(scaledThumbnail);
            } else if (imageCursor != null) {
                imageCursor.close();
            }

            // On KitKat and older the button's static rotation is set right away from
            // buttonRotation. On newer versions the angle is left to updateRotationAnimation.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                updateThumbnailRotation();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 露光量の補正量を増減する.
     * @param n 0なら補正量を減らす・それ以外なら補正量を増やす
     */
    void adjustExposure(int n) {
        try {
            // The lock is released in p, and setParameters below sends only that change. The new
            // compensation is applied through the seek bar: setProgress fires its listener, which
            // recomputes exposureLevel and calls setExposureCompensation.
            Camera.Parameters p = camera.getParameters();

            if (p.isAutoExposureLockSupported()) {
                p.setAutoExposureLock(false);
            }

            int max = p.getMaxExposureCompensation();
            int min = p.getMinExposureCompensation();

            if (n == 0) {
                // The step is a tenth of the maximum, rounded up, and the result is clamped to the
                // camera's range. Example: max 12 and min -12 give step 2, so 0 becomes 2, and -11
                // going down is clamped to -12.
                exposureLevel -= Math.ceil((float) max / 10);
                if (exposureLevel < min) {
                    exposureLevel = min;
                }
            } else {
                exposureLevel += Math.ceil((float) max / 10);
                if (exposureLevel > max) {
                    exposureLevel = max;
                }
            }

            camera.setParameters(p);
            // The level is turned into a fraction of the full range and then into a bar position.
            // Example with a bar max of 100: level 2 in -12..12 gives 14/24, so progress 58.
            float f = (float) (exposureLevel - min) / (max - min);
            int progress = (int) (f * exposureSeekBar.getMax());
            exposureSeekBar.setProgress(progress);
        } catch (Throwable e) {
        }
    }

    /**
     * 現在の設定を画面に反映する.
     */
    void applyAllSettings() {
        // layoutPreview must run first because it sets guideWidth, guideHeight, guideOffset and
        // aspectHeight. updateGuide and showFocusIndicator use those values. The remaining calls
        // reapply the camera parameters, icons and visibility from the App fields loaded in
        // onStart.
        layoutPreview();
        updateFlashIcon();
        updateFocusIcon();
        updateSceneIcon();
        updateWhiteBalanceIcon();
        updateColorEffect();
        updateGuide();
        updateFeatureIcons();
        enableViewer();
        updateNewLabel();
        updateTimerIcon();
        updateLevelVisibility();
        updateHeader();
    }

    /**
     * カメラのズームを変更する.
     * @param zoom 0ならズームアウト・それ以外ならズームイン
     */
    void adjustZoom(int zoom) {
        try {
            Camera.Parameters p = camera.getParameters();

            // On a camera without zoom the call does nothing, and the zoom bar is left as it is.
            if (p.isZoomSupported()) {
                int maxZoom = p.getMaxZoom();

                if (zoom == 0) {
                    // The step is maxZoom / 10 in integer division, so a camera with maxZoom below
                    // 10 gets a step of 0 and the keys do not move it. Example: maxZoom 99 gives a
                    // step of 9.
                    zoomLevel -= maxZoom / 10;

                    if (zoomLevel < 0) {
                        zoomLevel = 0;
                    }
                } else {
                    zoomLevel += maxZoom / 10;

                    if (zoomLevel > maxZoom) {
                        zoomLevel = maxZoom;
                    }
                }

                p.setZoom(zoomLevel);
                camera.setParameters(p);
                // setProgress fires the zoom bar listener, which recomputes zoomLevel as maxZoom *
                // progress / max with rounding down. Example: maxZoom 99, level 9 and bar max 100
                // give progress 9, and the listener then sets the level to 8.
                int progress = (int) ((float) zoomLevel / maxZoom * zoomSeekBar.getMax());
                zoomSeekBar.setProgress(progress);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * カメラの使用回数をインクリメントする.
     */
    public void countShutter() {
        try {
            int count = preferences.getInt("shutterCount", 0);

            // Each counter stops at Integer.MAX_VALUE rather than wrapping to a negative value.
            if (count < Integer.MAX_VALUE) {
                preferences.putInt("shutterCount", count + 1);
            }

            // The second counter, "count", advances only while "isEvaluate" is still false.
            if (!preferences.getBoolean("isEvaluate", false)) {
                count = preferences.getInt("count", 0);

                if (count < Integer.MAX_VALUE) {
                    preferences.putInt("count", count + 1);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * カメラアプリ利用時のセッション番号を管理する.
     */
    void checkSession() {
        // 1000 * 60 * 10 is ten minutes in milliseconds. sessionLastTime changes only when a new
        // session starts, so the window is measured from the start of the session, not from the
        // last use. Example: a resume at minute 9 keeps the session, while one at minute 11 resets
        // sessionNum to 0.
        long lastTime = preferences.getLong("sessionLastTime", 0L);
        long nowTime = System.currentTimeMillis();

        if (nowTime - lastTime >= 1000 * 60 * 10) {
            preferences.putLong("sessionLastTime", nowTime);
            preferences.putInt("sessionNum", 0);
        }
    }

    /**
     * 画面を発光させる.
     */
    public void flashScreen() {
        try {
            // Window brightness is raised to the maximum, 1F, for this window only. Nothing in
            // this method sets it back.
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = 1F;
            getWindow().setAttributes(layout);
            // The white overlay gets alpha animations of 2000 ms each. If anything fails, the
            // catch hides the overlay so the preview is not left covered.
            ImageView imageView = (ImageView) findViewById(R.id.imageViewDisplayFlash);
            imageView.setVisibility(View.VISIBLE);

            AlphaAnimation glowAnimation = new AlphaAnimation(0, 1);
            glowAnimation.setDuration(2000);
            imageView.startAnimation(glowAnimation);

            AlphaAnimation disappearAnimation = new AlphaAnimation(1, 0);
            disappearAnimation.setDuration(2000);
            imageView.startAnimation(disappearAnimation);

            imageView.setVisibility(View.INVISIBLE);
        } catch (Throwable e) {
           findViewById(R.id.imageViewDisplayFlash).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * フォーカス位置を示す画像を表示する.
     * @param x 表示するX座標
     * @param y 表示するY座標
     */
    void showFocusIndicator(int x, int y) {
        try {
            // n is half the amount by which the 16:9 height exceeds the real screen height, and
            // the tap is shifted up by it. Example: width 1080 gives aspectHeight 1920; on a 1800
            // px screen n is 60. A taller screen gives a negative n, and no shift is made.
            int n = (aspectHeight - realHeight) / 2;

            if (n > 0) {
                // 上下の黒帯を考慮する
                y = y - n;
            }

            focusAreaView.setVisibility(View.VISIBLE);

            // The indicator is laid out directly, centred on the corrected point, with its own
            // measured size.
            int left = x - focusAreaView.getWidth() / 2;
            int top = y - focusAreaView.getHeight() / 2;
            int right = x + focusAreaView.getWidth() / 2;
            int bottom = y + focusAreaView.getHeight() / 2;

            focusAreaView.layout(left, top, right, bottom);

            // The indicator grows from 1.0 to 1.2 around its own centre over 500 ms. setFillBefore
            // applies the starting scale before the animation begins.
            ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillBefore(true);
            animation.setDuration(500);
            focusAreaView.startAnimation(animation);

            // The indicator is hidden 1000 ms after each touch. Every touch posts its own delayed
            // runnable on the shared handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        focusAreaView.setVisibility(View.INVISIBLE);
                    } catch (Throwable e) {
                    }
                }
            }, 1000);
        } catch (Throwable e) {
        }
    }

    /**
     * 保存された設定を読み込む.
     */
    void loadSettings() {
        // The defaults here apply only to keys that were never saved. onCreate has already stored
        // cameraID before onStart calls this method, so the default of 0 is not used on that path.
        app.cameraId = preferences.getInt("cameraID", 0);
        app.flashMode = preferences.getInt("flash", 0);
        app.autoFocus = preferences.getBoolean("autoFocus", true);
        app.macroFocus = preferences.getBoolean("macroFocus", false);
        app.burstInterval = preferences.getInt("burstTime", 100);
        app.sceneMode = preferences.getInt("sceneMode", 0);
        app.whiteBalance = preferences.getInt("whiteBalance", 0);
        app.colorEffect = preferences.getInt("colorEffect", 0);
        app.guideMode = preferences.getInt("guideMode", 0);
        app.touchShutter = preferences.getBoolean("touchShutter", false);
        app.vibration = preferences.getBoolean("vibration", false);
        app.geoTag = preferences.getBoolean("geoTag", false);
        app.mirror = preferences.getBoolean("mirror", false);
        // The save path is only read here; saveSettings does not write it back. onCreate keeps
        // "path" up to date through prepareSavePath on the preview.
        app.savePath = preferences.getString("path", null);
        app.volumeKey = preferences.getInt("volumeKey", 0);
        app.aspectRatio = preferences.getInt("aspect", -1);
        app.notification = preferences.getInt("notification", 1);
        // "level" and "burstNumMax" are read here but not written by saveSettings. The level
        // switch in showGuideDialog stores "level" on its own.
        levelEnabled = preferences.getBoolean("level", false);
        burstMax = preferences.getInt("burstNumMax", 20);
        // burstLimit depends on flashMode, autoFocus and macroFocus, so it is recomputed after all
        // three have been loaded.
        updateCaptureMode();
    }

    /**
     * 最後の位置情報を取得する.
     */
    void loadLocation() {
        // Either fine or coarse location is enough to continue. With both denied, geotagging is
        // switched off for this run only; the off value is not saved here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                app.geoTag = false;
                lastLocation = null;
                return;
            }
        }

        try {
            // getLastLocation answers later and on the main thread. Passing the activity as the
            // first argument ties the listener to it, so the listener is dropped when the activity
            // stops. A null answer, meaning no cached fix, keeps the previous lastLocation.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lastLocation = location;
                    }
                }
            });
        } catch (Throwable e) {
            app.geoTag = false;
            lastLocation = null;
        }
    }

    /**
     * 画像の向きを取得する.
     * @param context コンテキスト
     * @param imageUri 対象画像
     * @return 画像の方向
     */
    int getImageOrientation(Context context, Uri imageUri) {
        // Content Uris read the ORIENTATION column, which already holds degrees. File Uris read
        // the EXIF tag and convert it. Any other scheme, and an empty cursor, give 0.
        if (imageUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String[] projection = { MediaStore.MediaColumns.ORIENTATION };
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver.query(
                    imageUri, projection, null, null, null);

            if (cursor.moveToFirst()) {
                int orientation = cursor.getInt(0);
                cursor.close();
                return orientation;
            }

            cursor.close();
        } else if (imageUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            try {
                // A missing tag falls back to ORIENTATION_NORMAL, which exifToDegrees maps to 0,
                // and an unreadable file also returns 0.
                int orientation = new ExifInterface(imageUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return exifToDegrees(orientation);
            } catch (IOException e) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * フラッシュライトがサポートされているかチェックする.
     * @return 利用可能状態であるならtrue・それ以外はfalse
     */
    boolean isTorchSupported() {
        try {
            Camera.Parameters p = camera.getParameters();
            List<String> supportedModes = p.getSupportedFlashModes();

            // Both torch and off must be listed, so the light can be switched off again. A null
            // list, meaning no flash, gives false.
            return (supportedModes != null) &&
                    (supportedModes.indexOf(Camera.Parameters.FLASH_MODE_TORCH) != -1) &&
                    (supportedModes.indexOf(Camera.Parameters.FLASH_MODE_OFF) != -1);
        } catch (Throwable e) {
            try {
                // If the parameters cannot be read, for example with no open camera, the facing
                // decides. With no camera info or a back camera the answer is true, and a front
                // camera gives false.
                return (BurstCameraView.cameraInfo == null) || (BurstCameraView.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Throwable ex) {
                return true;
            }
        }
    }

    /**
     * SensorManagerを取得する.
     */
    protected void initSensors() {
        // Only the service is fetched here. Listeners are registered in onResume and removed in
        // onPause.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * フラッシュライトが使えない場合にフラッシュのモードを修正する.
     */
    void fixFlashMode() {
        // Only flash mode 1 on a camera without a usable torch is changed. Back cameras drop to
        // off; front cameras keep mode 1 and switch on the screen flash. The icon is redrawn by
        // the applyAllSettings call that follows in onWindowFocusChanged.
        if ((app.flashMode == 1) && (!isTorchSupported())) {
            try {
                if (BurstCameraView.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    app.flashMode = 0;
                    displayFlash = false;
                } else {
                    // 前面カメラでは画面を発光させる
                    displayFlash = true;
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 画面がタッチされたときにフォーカス位置を設定する.
     * @param ev タッチ時に取得できるイベント情報
     */
    void handleFocusTouch(MotionEvent ev) {
        try {
            // Any non-zero burstState means a capture or countdown is running, and the touch is
            // ignored.
            if (preview.burstState > 0) {
                // 撮影処理中は何もしない
                return;
            }

            // Only down and up events are used. The gesture callbacks in onCreate pass either the
            // down event of a short swipe or the up event of a tap.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
                Camera.Parameters p = camera.getParameters();

                // Cameras with no focus areas skip straight to the touch-shutter branch at the
                // end, so touch shutter captures there without focusing first.
                if (p.getMaxNumFocusAreas() > 0) {
                    int pointerX = (int) ev.getX();
                    int pointerY = (int) ev.getY();
                    int w = preview.surfaceView.getWidth();
                    int h = preview.surfaceView.getHeight();
                    // The tap is mapped into the camera's -1000..1000 area space, with the axes
                    // swapped and X reversed. Example: a 1080x1920 view tapped at (270, 480) gives
                    // focusOffsetY -500 and focusOffsetX 500.
                    int focusOffsetY = (pointerY - h / 2) * 1000 / (h / 2);
                    int focusOffsetX = (w / 2 - pointerX) * 1000 / (w / 2);

                    // Values are clamped to plus or minus 950 so the 100-unit square below stays
                    // inside -1000..1000.
                    if (focusOffsetY < -950) {
                        focusOffsetY = -950;
                    } else if (focusOffsetY > 950) {
                        focusOffsetY = 950;
                    }

                    if (focusOffsetX < -950) {
                        focusOffsetX = -950;
                    } else if (focusOffsetX > 950) {
                        focusOffsetX = 950;
                    }

                    // The Rect takes focusOffsetY as its horizontal value and focusOffsetX as its
                    // vertical one. The example tap becomes left -550, top 450, right -450, bottom
                    // 550, and is given weight 1.
                    Rect focusArea = new Rect(focusOffsetY - 50, focusOffsetX - 50, focusOffsetY + 50, focusOffsetX + 50);
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusArea, 1));
                    p.setFocusAreas(focusAreas);
                    camera.setParameters(p);

                    // The new area is set on every touch. A new autofocus starts only when
                    // preview.focusing shows that none is running, and the flag is raised before
                    // the call.
                    if (!preview.focusing) {
                        preview.focusing = true;

                        // With touch shutter, flash mode 1 and a real torch (no screen flash), the
                        // torch is lit before autofocus starts. Failures here are ignored so
                        // focusing still goes ahead.
                        if (app.touchShutter && app.flashMode == 1 && !displayFlash) {
                            // フラッシュライト機能を使用
                            try {
                                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(p);
                            } catch (Throwable e) {
                            }
                        }

                        // Any running autofocus is cancelled before the preview's center focus is
                        // set and the new one starts. preview.burstFocusCallback receives the
                        // result, and the preview continues from there.
                        camera.cancelAutoFocus();
                        preview.setCenterFocus();
                        camera.autoFocus(preview.burstFocusCallback);
                    }

                    // The indicator appears only once adLoaded is true, meaning an ad has loaded
                    // or the user is premium.
                    if (adLoaded) {
                        showFocusIndicator(pointerX, pointerY);
                    }
                } else if (app.touchShutter) {
                    preview.triggerCapture();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * ズームと露出をリセットする.
     */
    void resetSliders() {
        try {
            // Setting the bars fires their listeners, which apply zoom 0 and the middle exposure.
            // Example: range -12..12 and bar max 100 give ceil(24 * 50 / 100 - 12) = 0. A bar
            // already at the target value does not notify.
            zoomSeekBar.setProgress(0);
            exposureSeekBar.setProgress(50);
        } catch (Throwable e) {
        }
    }

    /**
     * キャプチャーモードをリセットする.
     */
    void resetCapture() {
        // Returns every capture field to idle and cancels a running countdown. captureIntent
        // stays, so the next shot still goes to the caller's output Uri.
        preview.burstState = 0;
        longPressState = 0;
        preview.burstCount = 0;

        // The countdown is cancelled and the reference cleared, so the next capture starts a new
        // timer.
        if (preview.timer != null) {
            preview.timer.cancel();
            preview.timer = null;
        }

        counterView.setVisibility(View.INVISIBLE);
        // The frame timing fields are zeroed so the next burst measures its interval from scratch.
        preview.lastFrameTime = 0L;
        preview.currentFrameTime = 0L;
        preview.frameInterval = 0L;
        preview.capturing = false;
    }

    /**
     * 画像を回転する.
     * @param bitmap 画像
     * @param degrees 回転させる角度
     * @return 回転された画像
     */
    Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The filtered result is a new bitmap; a 90 or 270 degree turn swaps its sides. Example:
        // 100x80 turned 90 degrees becomes 80x100.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 端末の傾きに合わせてボタンを回転させる.
     */
    void updateRotationAnimation() {
        try {
            // A width of 0 means layout has not run yet, and the pivots computed below would all
            // be 0.
            if (shutterButton.getWidth() == 0) {
                return;
            } else if (60 <= pitch && pitch < 120) {
                return;
            } else if (-30 <= roll && roll <= 30) {
                buttonRotation = 0;
                targetRotation = 0;
            } else if (150 <= roll || roll <= -150) {
                buttonRotation = 180;
                targetRotation = 180;
            } else if (-120 <= roll && roll <= -60) {
                buttonRotation = -90;
                targetRotation = 90;
            } else if (60 <= roll && roll <= 120) {
                buttonRotation = 90;
                targetRotation = 270;
            } else {
                return;
            }

            // Between 270 and 0 the start angle is rewritten to -90 or 360, so the animation turns
            // 90 degrees instead of 270. Example: from 270 to 0 it runs -90 to 0.
            if (currentRotation == targetRotation) {
                return;
            } else if (currentRotation == 270 && targetRotation == 0) {
                currentRotation = -90;
            } else if (currentRotation == 0 && targetRotation == 270) {
                currentRotation = 360;
            }

            // One animation pivoting on focusButton's centre is shared by the eight top buttons
            // and the settings frame. The shutter and viewer buttons each get their own pivot.
            // setFillAfter keeps the end angle after the 1000 ms turn.
            RotateAnimation rotateAnimation = new RotateAnimation(currentRotation, targetRotation,
                    focusButton.getWidth() * 0.5f, focusButton.getHeight() * 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            ImageButton[] targets = {
                    focusButton,
                    flashButton,
                    timerButton,
                    sceneButton,
                    whiteBalanceButton,
                    effectButton,
                    guideButton,
                    switchButton
            };

            for (int i = 0; i < targets.length; i++) {
                targets[i].startAnimation(rotateAnimation);
            }

            settingsFrame.startAnimation(rotateAnimation);

            rotateAnimation = new RotateAnimation(currentRotation, targetRotation,
                    shutterButton.getWidth() * 0.5f, shutterButton.getHeight() * 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            shutterButton.startAnimation(rotateAnimation);
            rotateAnimation = new RotateAnimation(currentRotation, targetRotation,
                    viewerButton.getWidth() * 0.5f, viewerButton.getHeight() * 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            viewerButton.startAnimation(rotateAnimation);
            ImageView touchShutter = findViewById(R.id.imageViewTouchShutter);
            ImageView vibration = findViewById(R.id.imageViewVibration);
            ImageView geo = findViewById(R.id.imageViewGeoTag);
            ImageView mirror = findViewById(R.id.imageViewMirror);
            ImageView[] indicatorViews = {touchShutter, vibration, geo, mirror};
            rotateAnimation = new RotateAnimation(currentRotation, targetRotation,
                    touchShutter.getWidth() * 0.5f, touchShutter.getHeight() * 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);

            // Each of the four indicators turns only while its feature is on, using the same rules
            // as updateFeatureIcons. A mirror icon also needs a front camera. The rest lose their
            // animation and are hidden.
            for (int i = 0; i < 4; i++) {
                boolean applied = false;
                ImageView view = indicatorViews[i];

                if (i == 0 && app.touchShutter) {
                    applied = true;
                } else if (i == 1 && app.vibration) {
                    applied = true;
                } else if (i == 2 && app.geoTag) {
                    applied = true;
                } else if (i == 3 && app.mirror &&
                            BurstCameraView.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    applied = true;
                }

                if (applied) {
                    view.startAnimation(rotateAnimation);
                } else {
                    view.clearAnimation();
                    view.setVisibility(View.INVISIBLE);
                }
            }

            // The four slider icons share one animation pivoting on exposureMinusView's centre.
            rotateAnimation = new RotateAnimation(currentRotation, targetRotation,
                    exposureMinusView.getWidth() * 0.5f, exposureMinusView.getHeight() * 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            exposureMinusView.startAnimation(rotateAnimation);
            exposurePlusView.startAnimation(rotateAnimation);
            zoomMinusView.startAnimation(rotateAnimation);
            zoomPlusView.startAnimation(rotateAnimation);
            // The static rotation from updateThumbnailRotation is cleared so it does not add to
            // the viewer button's animated angle.
            viewerButton.setRotation(0);
            // The target is stored as the new start, so currentRotation is always 0, 90, 180 or
            // 270 once this line has run.
            currentRotation = targetRotation;
        } catch (Throwable e) {
        }
    }

    /**
     * ユーザー操作に合わせてサムネイルの表示角度を更新する.
     */
    void updateThumbnailRotation() {
        // buttonRotation and targetRotation are always set together, so adding 180 to plus or
        // minus 90 gives the target angle. Example: -90 becomes 90 and 90 becomes 270; 0 and 180
        // stay as they are.
        int angle = buttonRotation;

        if (buttonRotation == -90 || buttonRotation == 90) {
            angle = angle + 180;
        }

        viewerButton.setRotation(angle);
    }

    /**
     * 水準器を更新する.
     */
    void updateLevel() {
        // The previous roll is kept so the animation below runs from the last drawn angle to the
        // new one.
        previousRoll = lastRoll;
        lastRoll = roll;
        // The level is centred on a 16:9 frame built from the display width. Example: width 1080
        // gives cx 540 and cy 960. The roll line and the base share the same box.
        int cx = displayWidth / 2;
        int cy = displayWidth * 16 / 9 / 2;
        int left = cx - levelRollView.getWidth() / 2;
        int top = cy - levelRollView.getHeight() / 2;
        int right = left + levelRollView.getWidth();
        int bottom = top + levelRollView.getHeight();
        levelRollView.layout(left, top, right, bottom);
        levelBaseView.layout(left, top, right, bottom);

        // Java's % keeps the sign, so abs is needed. The line turns yellow within 1 degree of any
        // multiple of 90. Example: roll -91 gives -1 and roll 179 gives 89; both are yellow.
        if (Math.abs(roll % 90) <= 1 || Math.abs(roll % 90) >= 89) {
            levelRollView.setImageResource(R.drawable.level_yellow);
        } else {
            levelRollView.setImageResource(R.drawable.level_white);
        }

        // Each reading starts a 2000 ms turn that replaces the one still running, since readings
        // arrive at the UI sensor rate.
        RotateAnimation animation = new RotateAnimation(previousRoll, lastRoll,
                levelRollView.getWidth() * 0.5f, levelRollView.getHeight() * 0.5f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        levelRollView.startAnimation(animation);

        // A pitch within 1 degree of level tints the line with an opaque yellow-orange; any other
        // pitch gives an opaque white tint.
        if (-1 <= pitch && pitch <= 1) {
            levelPitchView.setColorFilter(0xffffcc00);
        } else {
            levelPitchView.setColorFilter(0xffffffff);
        }

        int offset = 0;
        // The line's width shrinks with the cosine of the pitch. Example: levelRadius 102 px (34
        // dp at density 3) gives 102 at pitch 0 and 51 at pitch 60. Near 90 degrees the value
        // falls below 5 and the width becomes 0.
        offset = (int) (levelRadius * Math.cos((double) pitch * Math.PI / 180));

        if (offset < 5) {
            offset = 0;
        }

        // The line is 2 px tall and moves up one pixel for each degree of pitch from the centre.
        levelPitchView.layout(cx - offset / 2, cy - pitch - 1, cx + offset / 2 , cy - pitch + 1);
    }

    /**
     * 広告を準備する.
     */
    void setupAds() {
        try {
            // Premium users get no banner, and adLoaded is set at once so the focus indicator is
            // not held back.
            if (!app.isPremium()) {
                adView = new AdManagerAdView(this);
                adView.setAdUnitId(getString(R.string.ad_banner_id));

                // bannerHeight belongs to the preview. Heights over 400 px are reduced by the
                // margin_small dimension.
                if (preview.bannerHeight > 400) {
                    preview.bannerHeight = preview.bannerHeight - getResources().getDimensionPixelSize(R.dimen.margin_small);
                }

                // AdSize takes dp, so both pixel sizes are divided by the density. Example: a 1080
                // px container at density 3 gives a width of 360.
                float pixelDensity = getResources().getDisplayMetrics().density;
                int adWidth = (int) (adContainer.getWidth() / pixelDensity);
                int adHeight = (int) (preview.bannerHeight / pixelDensity);
                AdSize adSize = new AdSize(adWidth, adHeight);
                adView.setAdSizes(adSize);

                adContainer.addView(adView);
                adContainer.setGravity(Gravity.BOTTOM);
                // adLoaded turns true only when the ad finishes loading. handleFocusTouch checks
                // it before showing the indicator.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adLoaded = true;
                    }
                });

                adView.loadAd(app.adRequest);
            } else {
                adView = null;
                adLoaded = true;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * キー操作を撮影機能に割り当てる.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are mapped. Up events, and keys not listed here, go to the default
        // handling at the end.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int function = 0;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_BUTTON_B:
                    // シャッターを切る
                    try {
                        preview.triggerCapture();
                    } catch (Throwable e) {
                        resetCapture();
                    }

                    return true;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    // volumeKey 0 shoots, 1 zooms, 2 changes exposure and 4 starts a long-press
                    // capture. Any other value consumes the key without an action, so the system
                    // volume still does not change.
                    function = app.volumeKey;

                    if (function == 0) {
                        // ボリュームキーにシャッターが割り当てられている場合
                        try {
                            preview.triggerCapture();
                        } catch (Throwable e) {
                            resetCapture();
                        }
                    } else if (function == 1) {
                        // ボリュームキーにズームが割り当てられている場合
                        adjustZoom(1);
                    } else if (function == 2) {
                        // ボリュームキーに露出調整が割り当てられている場合
                        adjustExposure(1);
                    } else if (function == 4) {
                        // longPressState is set before triggerCapture, in the same way as the
                        // shutter button's long-press listener.
                        longPressState = 1;
                        try {
                            preview.triggerCapture();
                        } catch (Throwable e) {
                            resetCapture();
                        }
                    }

                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    function = app.volumeKey;

                    if (function == 0) {
                        // ボリュームキーにシャッターが割り当てられている場合
                        try {
                            preview.triggerCapture();
                        } catch (Throwable e) {
                            resetCapture();
                        }
                    } else if (function == 1) {
                        // ボリュームキーにズームが割り当てられている場合
                        adjustZoom(0);
                    } else if (function == 2) {
                        // ボリュームキーに露出調整が割り当てられている場合
                        adjustExposure(0);
                    } else if (function == 4) {
                        longPressState = 1;
                        try {
                            preview.triggerCapture();
                        } catch (Throwable e) {
                            resetCapture();
                        }
                    }

                    return true;

                // Gamepad buttons: X switches camera, Y acts as a long-press shutter, L1 and R1
                // zoom out and in, L2 and R2 lower and raise exposure.
                case KeyEvent.KEYCODE_BUTTON_X:
                    switchCamera();
                    return true;

                case KeyEvent.KEYCODE_BUTTON_Y:
                    longPressState = 1;
                    try {
                        preview.triggerCapture();
                    } catch (Throwable e) {
                        resetCapture();
                    }

                    return true;

                case KeyEvent.KEYCODE_BUTTON_L1:
                    adjustZoom(0);
                    return true;

                case KeyEvent.KEYCODE_BUTTON_R1:
                    adjustZoom(1);
                    return true;

                case KeyEvent.KEYCODE_BUTTON_L2:
                    adjustExposure(0);
                    return true;

                case KeyEvent.KEYCODE_BUTTON_R2:
                    adjustExposure(1);
                    return true;

                case KeyEvent.KEYCODE_BACK:
                    // Back clears inForeground so the screen receiver stops acting, and the key
                    // then reaches the default handling.
                    inForeground = false;
                    break;

                default:
                    break;
            }
        }

        boolean result = false;

        // A failure in the default handling is swallowed, and the event is then reported as not
        // handled.
        try {
            result = super.dispatchKeyEvent(event);
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * 現在の設定内容を保存する.
     */
    void saveSettings() {
        // Each key matches the one read in loadSettings. "path", "level" and "burstNumMax" are
        // loaded there but not written here.
        preferences.putInt("cameraID", app.cameraId);
        preferences.putInt("flash", app.flashMode);
        preferences.putBoolean("autoFocus", app.autoFocus);
        preferences.putBoolean("macroFocus", app.macroFocus);
        preferences.putInt("burstTime", app.burstInterval);
        preferences.putInt("sceneMode", app.sceneMode);
        preferences.putInt("whiteBalance", app.whiteBalance);
        preferences.putInt("colorEffect", app.colorEffect);
        preferences.putInt("guideMode", app.guideMode);
        preferences.putBoolean("touchShutter", app.touchShutter);
        preferences.putBoolean("vibration", app.vibration);
        preferences.putBoolean("geoTag", app.geoTag);
        preferences.putBoolean("mirror", app.mirror);
        preferences.putInt("volumeKey", app.volumeKey);
        preferences.putInt("aspect", app.aspectRatio);
        preferences.putInt("notification", app.notification);
    }

    /**
     * カメラのアスペクトレシオを調節するため、上下に黒帯を引いて画像の歪みを隠す.
     */
    void layoutPreview() {
        // The two masks are ImageViews in a RelativeLayout. They are sized below to hide the part
        // of the preview outside the chosen ratio.
        ImageView topBar = (ImageView) findViewById(R.id.aspect_mask_top);
        ImageView bottomBar = (ImageView) findViewById(R.id.aspect_mask_bottom);
        // The display size leaves out system bars; the real size, when known, replaces it.
        int screenWidth = this.displayWidth;
        int screenHeight = this.displayHeight;

        // 取得に成功すれば上書きする
        if (this.realWidth > 0 && this.realHeight > 0) {
            screenWidth = this.realWidth;
            screenHeight = this.realHeight;
        }

        // systemBarHeight is the height taken by system bars. It is 0 when the real size is
        // unknown, because both heights then come from the display size. Example: real 2340 and
        // display 2200 give 140.
        int systemBarHeight = screenHeight - displayHeight;

        // 16:9での高さ
        int viewHeight = (int) (screenWidth * (float) 16 / 9);
        // aspectHeight is also used by showFocusIndicator to shift taps past the masked band.
        aspectHeight = viewHeight;
        // roomBelow is the room left below a 16:9 frame. It is negative when the screen is
        // shorter than 16:9. Example: 2340 - 1920 = 420; a 1080x1800 screen gives -120.
        int roomBelow = screenHeight - viewHeight;
        // The guide always spans the full width. Its height and top offset depend on the ratio
        // chosen below.
        guideWidth = screenWidth;

        if (app.aspectRatio == 0) {
            // 16:9
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            guideHeight = aspectHeight;

            // Example: with roomBelow -120 the guide starts 60 pixels above the top, so the 16:9
            // frame is centred on the shorter screen.
            if (roomBelow < 0) {
                // 画面を重ねるかたちで表示する
                guideOffset = roomBelow / 2;
            } else {
                // １画面に収まる
                guideOffset = 0;
            }
        } else {
            if (app.aspectRatio == 1) {
                // 3:2
                guideHeight = (int) (screenWidth * (float) 3 / 2);
            } else if (app.aspectRatio == 2) {
                // 4:3
                guideHeight = (int) (screenWidth * (float) 4 / 3);
            } else if (app.aspectRatio == 3) {
                // 1:1
                guideHeight = screenWidth;
            }

            // upper centres the chosen frame inside the 16:9 frame. Example: real 1080x2340,
            // display height 2200, 4:3 gives upper (1920 - 1440) / 2 = 240 and lower 240 + 420 -
            // 140 = 520.
            int upper = (viewHeight - guideHeight) / 2;
            int lower = upper + roomBelow - systemBarHeight;

            // On a screen shorter than 16:9 the frame moves up by half the overflow. Example:
            // 1080x1800 with 4:3 gives upper 240 - 60 = 180, and lower becomes 180 -
            // systemBarHeight.
            if (roomBelow < 0) {
                // 画面を重ねるかたちで表示する
                upper = upper + roomBelow / 2;
                lower = upper - systemBarHeight;
            }

            // guideOffset is the guide's top margin in updateGuide, so the guide lines up with the
            // bottom edge of the top mask.
            guideOffset = upper;
            RelativeLayout.LayoutParams layout =
                        new RelativeLayout.LayoutParams(screenWidth, upper);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topBar.setLayoutParams(layout);
            layout = new RelativeLayout.LayoutParams(screenWidth, lower);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBar.setLayoutParams(layout);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * カラーエフェクトのアイコンを更新する.
     */
    void updateColorEffect() {
        try {
            // The stored effect is reapplied to the camera. When the camera lacks it, only the
            // icon falls back to none, and app.colorEffect keeps its value.
            Camera.Parameters p = camera.getParameters();

            if (p.getSupportedColorEffects() == null) {
                effectButton.setImageResource(R.drawable.color_effect_none);
                return;
            }

            switch (app.colorEffect) {
                case 0:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_NONE) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_NONE);
                    effectButton.setImageResource(R.drawable.color_effect_none);
                    app.colorEffect = 0;
                    break;

                case 1:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_SEPIA) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
                    effectButton.setImageResource(R.drawable.color_effect_sepia);
                    app.colorEffect = 1;
                    break;

                case 2:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_MONO) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_MONO);
                    effectButton.setImageResource(R.drawable.color_effect_mono);
                    app.colorEffect = 2;
                    break;

                case 3:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_NEGATIVE) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
                    effectButton.setImageResource(R.drawable.color_effect_invert);
                    app.colorEffect = 3;
                    break;

                case 4:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_AQUA) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_AQUA);
                    effectButton.setImageResource(R.drawable.color_effect_aqua);
                    app.colorEffect = 4;
                    break;

                case 5:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_POSTERIZE) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
                    effectButton.setImageResource(R.drawable.color_effect_posterize);
                    app.colorEffect = 5;
                    break;

                case 6:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_SOLARIZE) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
                    effectButton.setImageResource(R.drawable.color_effect_solorize);
                    app.colorEffect = 6;
                    break;

                case 7:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_BLACKBOARD) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
                    effectButton.setImageResource(R.drawable.color_effect_black_board);
                    app.colorEffect = 7;
                    break;

                case 8:
                    if (p.getSupportedColorEffects().indexOf(Camera.Parameters.EFFECT_WHITEBOARD) == -1) {
                        effectButton.setImageResource(R.drawable.color_effect_none);
                        break;
                    }

                    p.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
                    effectButton.setImageResource(R.drawable.color_effect_white_board);
                    app.colorEffect = 8;
                    break;

                default:
            }

            // As with white balance, the chosen effect takes hold only when the parameters are
            // handed back.
            camera.setParameters(p);
        } catch (Exception e) {
        }
    }

    /**
     * 端末の情報を取得する.
     */
    void readDeviceInfo() {
        try {
            // The manufacturer, device, SDK level and locale are read once during onCreate and
            // kept in fields.
            this.manufacturer = android.os.Build.MANUFACTURER;
            this.device = android.os.Build.DEVICE;
            this.sdkVersion = android.os.Build.VERSION.SDK_INT;
            this.locale = Locale.getDefault();
        } catch (Throwable e) {
        }
    }

    /**
     * スクリーンの大きさを取得する.
     */
    void measureScreen() {
        Display display = getWindowManager().getDefaultDisplay();

        // getRealSize exists from API 17. Before that the real size stays 0, and layoutPreview
        // then falls back to the display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point(0, 0);
            display.getRealSize(realSize);
            this.realWidth = realSize.x;
            this.realHeight = realSize.y;
        } else {
             this.realWidth = 0;
             this.realHeight = 0;
        }

        Point size = new Point();
        display.getSize(size);
        this.displayWidth = size.x;
        this.displayHeight = size.y;
        displayRotation = display.getRotation();
        // Non-premium users lose the banner's height, and the result is capped at the 16:9 height.
        // Example: width 1080, display height 2200 and a 150 px banner give 2050, capped to 1920.
        int adjustedHeight = displayHeight;

        if (!app.isPremium()) {
            adjustedHeight -= getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
        }

        // 16:9のスクリーンサイズを計算する
        int max16by9 = displayWidth * 16 / 9;

        if (adjustedHeight > max16by9) {
            adjustedHeight = max16by9;
        }

        // 操作部分を除いた高さ
        app.toastYOffset = (adjustedHeight - (int) (200  * getResources().getDisplayMetrics().density));
    }

    /**
     * フラッシュモードのアイコンを更新する.
     */
    void updateFlashIcon() {
        // Flash modes 0 to 3 map to off, on, auto and torch. Any other value leaves the current
        // icon.
        if (app.flashMode == 0) {
            flashButton.setImageResource(R.drawable.flash_off);
        } else if (app.flashMode == 1) {
             flashButton.setImageResource(R.drawable.flash_on);
        } else if (app.flashMode == 2) {
             flashButton.setImageResource(R.drawable.flash_auto);
        } else if (app.flashMode == 3) {
            flashButton.setImageResource(R.drawable.flash_torch);
        }
    }

    /**
     * フォーカスモードのアイコンを更新する.
     */
    void updateFocusIcon() {
        try {
            Camera.Parameters p = camera.getParameters();

            // Macro uses FOCUS_MODE_MACRO when the camera lists it, and shows the macro icon
            // either way.
            if (app.macroFocus) {
                if (p.getSupportedFocusModes().indexOf(Camera.Parameters.FOCUS_MODE_MACRO) != -1) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    camera.setParameters(p);
                }

                focusButton.setImageResource(R.drawable.focus_macro);
                return;
            }

            // Auto and manual both run FOCUS_MODE_AUTO on the camera. Only app.autoFocus tells
            // them apart, through the icon and through burstLimit in updateCaptureMode.
            if (p.getSupportedFocusModes().indexOf(Camera.Parameters.FOCUS_MODE_AUTO) != -1) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(p);
            }

            if (app.autoFocus) {
                focusButton.setImageResource(R.drawable.focus_auto);
            } else {
                focusButton.setImageResource(R.drawable.focus_manual);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ガイドのアイコンとガイドの表示を更新する.
     */
    void updateGuide() {
        // Guide modes 0 to 4 pick the button icon; other values leave the current icon.
        if (app.guideMode == 0) {
            guideButton.setImageResource(R.drawable.guide_mode_none);
        } else if (app.guideMode == 1) {
            guideButton.setImageResource(R.drawable.guide_mode_trifurcation);
        } else if (app.guideMode == 2) {
            guideButton.setImageResource(R.drawable.guide_mode_symmetry);
        } else if (app.guideMode == 3) {
            guideButton.setImageResource(R.drawable.guide_mode_railman);
        } else if (app.guideMode == 4) {
            guideButton.setImageResource(R.drawable.guide_mode_fibonacci);
        }

        guideView = (ImageView) findViewById(R.id.imageViewGuide);
        // The guide takes the size layoutPreview computed. Its top margin may be negative for 16:9
        // on a short screen, which moves the guide above the top edge.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
        guideView.setLayoutParams(layoutParams);
        // The params read back are the RelativeLayout params set just above, which extend
        // MarginLayoutParams, so the cast holds.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) guideView.getLayoutParams();
        params.setMargins(0, guideOffset, 0, 0);
        guideView.setLayoutParams(params);

        // Mode 0 hides the guide; modes 1 to 4 show it with the matching drawable.
        if (app.guideMode == 0) {
            guideView.setVisibility(View.INVISIBLE);
        } else if (app.guideMode == 1) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setImageResource(R.drawable.guide_trifurcation);
        } else if (app.guideMode == 2) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setImageResource(R.drawable.guide_symmetry);
        } else if (app.guideMode == 3) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setImageResource(R.drawable.guide_railman);
        } else if (app.guideMode == 4) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setImageResource(R.drawable.guide_fibonacci);
        }
    }

    /**
     * 水準器の表示・非表示を更新する.
     */
    void updateLevelVisibility() {
        if (levelEnabled) {
            levelRollView.setVisibility(View.VISIBLE);
            levelPitchView.setVisibility(View.VISIBLE);
            levelBaseView.setVisibility(View.VISIBLE);
        } else {
            // The fill-after roll animation from updateLevel is removed before the view is hidden.
            levelRollView.clearAnimation();
            levelRollView.setVisibility(View.INVISIBLE);
            levelPitchView.setVisibility(View.INVISIBLE);
            levelBaseView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * このアプリの起動回数を計測する.
     */
    void countActivation() {
        try {
            int count = preferences.getInt("activeCount", 0);

            // The first run records both the first and last dates. Later runs update only the last
            // date, and the count stops at Integer.MAX_VALUE.
            if (count == 0) {
                preferences.putLong("firstActiveDate", System.currentTimeMillis());
                preferences.putLong("lastActiveDate", System.currentTimeMillis());
                preferences.putInt("activeCount", count + 1);
            } else {
                preferences.putLong("lastActiveDate", System.currentTimeMillis());

                if (count < Integer.MAX_VALUE) {
                    preferences.putInt("activeCount", count + 1);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * フラッシュとフォーカスの設定から撮影モードを更新する.
     */
    void updateCaptureMode() {
        // Flash off gives 0 for manual focus and 2 for auto or macro. Flash on gives 7 with the
        // screen flash and 2 otherwise. Modes 2 and 3 leave burstLimit unchanged.
        if (app.flashMode == 0) {
            if (!app.autoFocus && !app.macroFocus) {
                preview.burstLimit = 0;
            } else {
                preview.burstLimit = 2;
            }
        } else if (app.flashMode == 1) {
            if (displayFlash) {
                preview.burstLimit = 7;
            } else {
                preview.burstLimit = 2;
            }
        }
    }

    /**
     * 初期化処理を実行する.
     * @param savedInstanceState アプリが保管していた状態（不使用）
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // App and preferences must be set first: checkPermissions and processIntent use them.
        // processIntent also reads storagePermission, which checkPermissions sets.
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        preferences = app.prefs;
        imageSaver = new ImageSaver(this);
        statusHelper = new UnlockManager(this);
        checkPermissions();
        processIntent();
        // The preview is the content view, and activity_camera is added on top of it with
        // addContentView, so the controls are drawn over the camera image.
        preview = new BurstCameraView(this);
        preview.setBackgroundColor(Color.BLACK);
        setContentView(preview);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_camera, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(layout, layoutParams);
        // The preview gets a reference back to this activity, and later calls reach into its
        // fields such as burstState and focusing.
        preview.setActivity(this);

        final GestureDetector gestureDetector = new GestureDetector(this,
            new GestureDetector.OnGestureListener() {
                boolean isFling(float deltaX, float deltaY, float velocityX) {
                    // A fling needs more than 400 px of horizontal travel, less than 500 px
                    // vertically and more than 100 px/s horizontally. Example: a 450 px sideways
                    // swipe with 200 px drift counts as a fling.
                    if (Math.abs(deltaX) > 400 && Math.abs(deltaY) < 500 && Math.abs(velocityX) > 100) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down makes the detector keep the gesture, so fling and
                    // tap-up are reported.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e0, MotionEvent e, float velocityX, float velocityY) {
                    float deltaX = e.getX() - e0.getX();
                    float deltaY = e.getY() - e0.getY();

                    // フリックでなければタッチとして扱う
                    if (!isFling(deltaX, deltaY, velocityX)) {
                        handleFocusTouch(e0);
                    }

                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e0, MotionEvent e, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    handleFocusTouch(e);
                    return false;
                }
            }
        );

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
            new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    try {
                        // Each scale step adds the scale change times maxZoom. Example: factor
                        // 1.05 with maxZoom 60 adds 3. The compound assignment narrows the float
                        // sum to int, and the result is clamped to 0..maxZoom.
                        float scaleFactor = detector.getScaleFactor() - 1f;
                        Camera.Parameters p = camera.getParameters();

                        if (p.isZoomSupported()) {
                            int maxZoom = p.getMaxZoom();
                            zoomLevel += scaleFactor * maxZoom;

                            if (zoomLevel < 0) {
                                zoomLevel = 0;
                            } else if (zoomLevel > maxZoom) {
                                zoomLevel = maxZoom;
                            }

                            p.setZoom(zoomLevel);
                            camera.setParameters(p);
                            // The zoom bar is moved to match, and its listener recomputes
                            // zoomLevel from the new position.
                            int progress = (int) ((float) zoomLevel / maxZoom * zoomSeekBar.getMax());
                            zoomSeekBar.setProgress(progress);
                        }
                    } catch (Throwable e) {
                    }

                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            }
        );

        preview.surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Two or more fingers go to the pinch detector and a single finger goes to the
                // gesture detector. Each detector sees only the events routed to it.
                if (event.getPointerCount() >= 2) {
                    return scaleDetector.onTouchEvent(event);
                } else {
                    return gestureDetector.onTouchEvent(event);
                }
            }
        });

        // -1 marks a first run. In that case the first back-facing camera is picked, and if none
        // faces back the id stays -1.
        app.cameraId = preferences.getInt("cameraID", -1);
        numberOfCameras = Camera.getNumberOfCameras();

        try {
            if (app.cameraId == -1) {
                Camera.CameraInfo info = new Camera.CameraInfo();

                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        app.cameraId = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            app.cameraId = 0;
        }

        // The chosen id is stored before onStart, so loadSettings reads it instead of its own
        // default.
        preferences.putInt("cameraID", app.cameraId);
        app.savePath = preferences.getString("path", null);

        // A new save path is prepared when none is stored or it is not an expected location. On
        // Android R and later it must equal scopedPath or alternatePath; earlier it must contain
        // legacyPath or equal alternatePath.
        if (storagePermission) {
            if (app.savePath == null) {
                preview.prepareSavePath();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!app.savePath.equals(app.scopedPath) && !app.savePath.equals(app.alternatePath)) {
                    preview.prepareSavePath();
                }
            } else {
                if (!app.savePath.contains(app.legacyPath) && !app.savePath.equals(app.alternatePath)) {
                    preview.prepareSavePath();
                }
            }
        }

        focusAreaView = (ImageView) findViewById(R.id.imageViewFocusArea);
        shutterButton = (ImageButton) findViewById(R.id.imageButtonShutter);
        // longPressState is set to 1 before triggerCapture, so the preview sees a long press.
        shutterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressState = 1;
                try {
                    preview.triggerCapture();
                } catch (Throwable e) {
                    resetCapture();
                }
                return true;
            }
        });

        shutterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
             public boolean onTouch(View v, MotionEvent event) {
                // On release, state 1 from a long press becomes 2, and the next release turns 2
                // back to 0 without capturing. Only a release at 0 triggers a single capture.
                // Returning false leaves the event to the button so long clicks are still
                // detected.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressState == 1) {
                        longPressState = 2;
                    } else if (longPressState == 2) {
                        longPressState = 0;
                    } else if (longPressState == 0) {
                        try {
                            preview.triggerCapture();
                        } catch (Throwable e) {
                            resetCapture();
                        }
                    }
                }

                return false;
            }
        });

        flashButton = (ImageButton) findViewById(R.id.imageButtonFlash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The answer is kept in torchSupported, which showFlashMenu reads to decide
                    // whether to offer the flashlight item.
                    torchSupported = isTorchSupported();

                    // Without a torch, a back camera is forced off and no menu opens. A front
                    // camera still gets the menu, without the flashlight entry. With a torch,
                    // displayFlash is cleared as soon as the menu opens.
                    if (!torchSupported) {
                        // フラッシュライトが使用できない場合
                        if (BurstCameraView.cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                            // 背面カメラでフラッシュライトが使用できない場合
                            app.flashMode = 0;
                            flashButton.setImageResource(R.drawable.flash_off);
                            new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                        } else {
                            // 前面カメラでフラッシュライトがない場合
                            showFlashMenu();
                        }
                    } else {
                        showFlashMenu();
                        displayFlash = false;
                    }

                    // This runs as soon as the menu is shown, so it uses the flash mode that was
                    // in effect before the user's choice.
                    updateCaptureMode();
                } catch (Throwable e) {
                }
            }
        });

        switchButton = (ImageButton) findViewById(R.id.imageButtonSwitch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        effectButton = (ImageButton) findViewById(R.id.imageButtonEffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The effect menu opens only when the camera lists color effects; otherwise a
                    // not-applicable message is shown.
                    Camera.Parameters p = camera.getParameters();
                    List<String> supportedEffects = p.getSupportedColorEffects();

                    if (supportedEffects == null) {
                        new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                    } else {
                        showColorEffectMenu(CameraActivity.this);
                    }
                } catch (Throwable e) {
                }
            }
        });

        sceneButton = (ImageButton) findViewById(R.id.imageButtonScene);
        sceneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showSceneMenu();
                } catch (Throwable e) {
                }
            }
        });

        whiteBalanceButton = (ImageButton) findViewById(R.id.imageButtonWhiteBalance);
        whiteBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Camera.Parameters p = camera.getParameters();
                    List<String> supportedWhiteBalance = p.getSupportedWhiteBalance();

                    if (supportedWhiteBalance == null) {
                        new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                    } else {
                        showWhiteBalanceMenu();
                    }
                } catch (Throwable e) {
                }
            }
        });

        focusButton = (ImageButton) findViewById(R.id.imageButtonFocus);
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFocusMenu(CameraActivity.this);
            }
        });

        guideButton = (ImageButton) findViewById(R.id.imageButtonGuide);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGuideDialog();
            }
        });

        settingsFrame = (FrameLayout) findViewById(R.id.frameLayoutSettings);
        settingsLabel = (TextView) findViewById(R.id.textViewNewLabelSettings);
        settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        viewerButton = (ImageButton) findViewById(R.id.imageButtonViewer);
        viewerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled after the tap, so repeated taps cannot start the
                // viewer again. applyAllSettings re-enables it through enableViewer on the next
                // refresh.
                viewerButton.setEnabled(false);
                Intent intent = new Intent(CameraActivity.this, ViewerActivity.class);
                startActivity(intent);
            }
        });

        zoomMinusView = (ImageView) findViewById(R.id.imageViewZoomMinus);
        zoomPlusView = (ImageView) findViewById(R.id.imageViewZoomPlus);
        zoomSeekBar = (SeekBar) findViewById(R.id.seekBarZoom);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                try {
                    int max = sb.getMax();
                    Camera.Parameters parameters = camera.getParameters();

                    if (parameters.isZoomSupported()) {
                        int maxZoom = parameters.getMaxZoom();
                        // The bar position is scaled to the camera's zoom range. Example: maxZoom
                        // 60, progress 50 of 100 gives zoomLevel 30.
                        zoomLevel = maxZoom * progress / max;
                        parameters.setZoom(zoomLevel);
                        camera.setParameters(parameters);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        exposureMinusView = (ImageView) findViewById(R.id.imageViewExposureMinus);
        exposurePlusView = (ImageView) findViewById(R.id.imageViewExposurePlus);
        exposureSeekBar = (SeekBar) findViewById(R.id.seekBarExposure);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                try {
                    Camera.Parameters p = camera.getParameters();
                    int max = sb.getMax();
                    int maxExposure = p.getMaxExposureCompensation();
                    int min = p.getMinExposureCompensation();
                    // The bar spans the full compensation range and the value is rounded up.
                    // Example: -12..12 and progress 75 of 100 give ceil(18 - 12) = 6, and progress
                    // 0 gives -12.
                    float ratio = (float) (maxExposure - min) * progress / max;
                    exposureLevel = (int) Math.ceil(ratio + min);
                    p.setExposureCompensation(exposureLevel);
                    camera.setParameters(p);
                } catch (Throwable e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-exposure is unlocked while the thumb moves, then locked when it is
                // released, so the chosen exposure is held.
                try {
                    Camera.Parameters p = camera.getParameters();

                    if (p.isAutoExposureLockSupported()) {
                        p.setAutoExposureLock(false);
                        camera.setParameters(p);
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    Camera.Parameters p = camera.getParameters();

                    if (p.isAutoExposureLockSupported()) {
                        p.setAutoExposureLock(true);
                        camera.setParameters(p);
                    }
                } catch (Throwable e) {
                }
            }
        });

        counterView = (TextView) findViewById(R.id.textViewCounter);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        levelRollView = (ImageView) findViewById(R.id.imageViewLevelRoll);
        levelBaseView = (ImageView) findViewById(R.id.imageViewLevelBase);
        levelPitchView = (ImageView) findViewById(R.id.imageViewLevelPitch);
        // 34 dp is turned into pixels for the length of the pitch line in updateLevel.
        levelRadius = (int) (34 * getResources().getDisplayMetrics().density);
        initSensors();
        // measureScreen calls app.isPremium, so it must run after app has been set at the top of
        // onCreate.
        measureScreen();
        readDeviceInfo();

        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen events are handled only while the activity is in front. Screen off
                // releases the camera and shows the cover; screen on hides the cover and reopens
                // the camera.
                if (inForeground) {
                    ImageView view = (ImageView) findViewById(R.id.imageViewShutterEffect);
                    String action = intent.getAction();

                    if (action != null) {
                        if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            // 画面が復帰
                            view.setVisibility(View.INVISIBLE);
                            view.invalidate();
                            preview.openCamera();
                        } else  if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            // 表示の無い状態に遷移
                            preview.releaseCamera();
                            view.setVisibility(View.VISIBLE);
                            view.invalidate();
                        }
                    }
                }
            }
        };

        headerLayout = (LinearLayout) findViewById(R.id.linearLayoutHeader);
        headerLabel = (TextView) findViewById(R.id.textViewNewLabelDisplayHeader);
        headerButton = (ImageButton) findViewById(R.id.imageButtonDisplayHeader);
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header state flips between 0 and 1, is saved, and updateHeader redraws the
                // header from the saved value.
                int headerState = preferences.getInt("headerState", 0);

                if (headerState == 0) {
                    headerState = 1;
                } else {
                    headerState = 0;
                }

                preferences.putInt("headerState", headerState);
                updateHeader();
            }
        });

        timerButton = (ImageButton) findViewById(R.id.imageButtonTimer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimerMenu();
            }
        });

        adContainer = (LinearLayout) findViewById(R.id.linearLayoutAdView);
        // Both screen actions reach the one receiver, which is unregistered in onDestroy.
        IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, onFilter);
        IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, offFilter);
        // The observer is created once here. onResume registers it and onPause unregisters it.
        mediaObserver = new MediaObserver(new Handler());
    }

    /**
     * 終了処理を実行する.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // A progress dialog the preview still shows is dismissed before the window goes away.
            if ((preview.progressDialog != null) && preview.progressDialog.isShowing()) {
                preview.progressDialog.dismiss();
            }

            if (adView != null) {
                adView.destroy();
            }

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }

            // onResume makes a new helper on each resume, so the one destroyed here is the one
            // from the most recent resume.
            if (billingManager != null) {
                billingManager.destroy();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 一時停止処理を実行する.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Any countdown or burst is stopped first. Torch mode 3 is then switched off and reset
        // before saveSettings, so torch is never the saved flash mode.
        resetCapture();

        if (app.flashMode == 3) {
            app.flashMode = 0;
            preview.disableFlash();
        }

        // Sensor updates stop while paused; onResume registers them again.
        sensorManager.unregisterListener(this);

        if (adView != null) {
            adView.pause();
        }

        // Settings are saved before the observer is removed, and onStart reloads them.
        saveSettings();
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    /**
     * パーミッション変更時のハンドラ.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fine location keeps geotagging on here, although loadLocation also accepts
            // coarse. Without it the flag is switched off, saved as off, and its indicator hidden.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            }

            app.geoTag = false;
            lastLocation = null;
            preferences.putBoolean("geoTag", false);
            findViewById(R.id.imageViewGeoTag).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 再開処理を実行する.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The camera is opened only if none is held. A failure shows error 0 only when camera
        // permission was granted; without it the permission screen is already handling the launch.
        if (camera == null) {
            try {
                camera = Camera.open(app.cameraId);
                preview.setCamera(camera);
            } catch (Exception e) {
                if (cameraPermission) {
                    showCameraError(0);
                }
            }
        }

        // Both sensors are needed: onSensorChanged combines their readings into one rotation
        // matrix.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        // A new billing helper is made on each resume, with PurchaseListener receiving its
        // updates.
        billingManager = new BillingHelper(this, new PurchaseListener());
        // The true argument means changes under any descendant of the images Uri are also
        // reported.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        checkSession();
        inForeground = true;
        // needsRefresh makes the next window-focus change reapply every setting and reload the
        // thumbnail.
        needsRefresh = true;
    }

    /**
     * SensorEventListener#onSensorChangedを実装する.
     * @param event 現在のセンサー情報
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The arrays are copied because the framework may reuse the arrays inside the
                // event for later readings.
                gravity = event.values.clone();
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                break;

            default:
                break;
        }

        if ((geomagnetic != null) && (gravity != null)) {
            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            // Remapping X to X and Y to Z gives angles for a device held upright with the camera
            // facing forward.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
            SensorManager.getOrientation(remappedMatrix,  orientationAngles);

            // Radians are converted to whole degrees rounded down. Example: 0.5 rad is 28.6
            // degrees, which gives 28.
            this.pitch = (int) Math.floor(Math.toDegrees(orientationAngles[1]));   //rotate around x axis
            roll  = (int) Math.floor(Math.toDegrees(orientationAngles[2])); //rotate around y axis

            // Roll is corrected for the screen rotation and wrapped back into -180..180. Example:
            // with ROTATION_270, roll -120 becomes -210 and then 150. With ROTATION_90, 150
            // becomes 240 and then -120.
            if (displayRotation == Surface.ROTATION_270) {
                roll = roll - 90;

                if (roll < -180) {
                    roll = roll + 360;
                }
            } else if (displayRotation == Surface.ROTATION_90) {
                roll = roll + 90;

                if (roll > 180) {
                    roll = roll - 360;
                }
            } else if (displayRotation == Surface.ROTATION_180) {
                roll = roll + 180;

                if (roll > 180) {
                    roll = roll - 360;
                }
            }

             // The level is drawn only when it is enabled, but the buttons follow the roll on
             // every reading.
             if (levelEnabled) {
                 updateLevel();
             }

             updateRotationAnimation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Settings are reloaded on each start, before onResume and before the focus change that
        // applies them.
        loadSettings();
    }

    /**
     * このアプリが別のアプリケーションによってバックグラウンドに移された際に実行する.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through home or recents clears inForeground, so screen on and off no longer
        // reopen or release the camera. onResume sets it again.
        inForeground = false;
    }

    /**
     * フォーカスを取得してから実行する.
     * @param hasFocus 画面にフォーカスが移った場合はtrue
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This block runs on the first focus change only. By then the layout is measured, so
        // adContainer has a width for the banner size. fixFlashMode also runs just once here.
        if (initAds) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            setupAds();
            fixFlashMode();
            initAds = false;
        }

        // The flags are checked rather than hasFocus, so a focus loss right after onResume also
        // does this refresh. Location is loaded only with geotagging on, and activations are
        // counted once per refresh.
        if (needsRefresh) {
            if (app.geoTag) {
                loadLocation();
             } else {
                 lastLocation = null;
             }

            applyAllSettings();
            countActivation();

            if (adView != null) {
                adView.resume();
            }

            loadLastThumbnail();
            needsRefresh = false;
        }
    }

    /**
     * シーンモードのアイコンを更新する.
     */
    void updateSceneIcon() {
        try {
            // The cases follow the list order in showSceneMenu. Case 10, the steadyphoto entry,
            // uses the selfie drawable, and any other value leaves the icon.
            switch (app.sceneMode) {
                case 0:
                    sceneButton.setImageResource(R.drawable.scene_mode_auto);
                    break;

                case 1:
                    sceneButton.setImageResource(R.drawable.scene_mode_portrait);
                    break;

                case 2:
                    sceneButton.setImageResource(R.drawable.scene_mode_landscape);
                    break;

                case 3:
                    sceneButton.setImageResource(R.drawable.scene_mode_night);
                    break;

                case 4:
                    sceneButton.setImageResource(R.drawable.scene_mode_night_portrait);
                    break;

                case 5:
                    sceneButton.setImageResource(R.drawable.scene_mode_sports);
                    break;

                case 6:
                    sceneButton.setImageResource(R.drawable.scene_mode_sunset);
                    break;

                case 7:
                    sceneButton.setImageResource(R.drawable.scene_mode_beach);
                    break;

                case 8:
                    sceneButton.setImageResource(R.drawable.scene_mode_party);
                    break;

                case 9:
                    sceneButton.setImageResource(R.drawable.scene_mode_fireworks);
                    break;

                case 10:
                    sceneButton.setImageResource(R.drawable.scene_mode_selfie);
                    break;

                 case 11:
                    sceneButton.setImageResource(R.drawable.scene_mode_hdr);
                    break;

                 case 12:
                    sceneButton.setImageResource(R.drawable.scene_mode_snow);
                    break;

                 case 13:
                     sceneButton.setImageResource(R.drawable.scene_mode_candlelight);
                     break;

                 case 14:
                     sceneButton.setImageResource(R.drawable.scene_mode_theatre);
                     break;

                 case 15:
                     sceneButton.setImageResource(R.drawable.scene_mode_action);
                     break;

                 case 16:
                     sceneButton.setImageResource(R.drawable.scene_mode_barcode);
                    break;

                default:
                    break;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 設定ボタンに未確認の更新があることを表示する.
     */
    void updateNewLabel() {
        // The unlocks are refreshed before the pending check, as in updateHeader.
        statusHelper.refreshUnlocks();

        if (statusHelper.hasPendingPrompt()) {
            settingsLabel.setVisibility(View.VISIBLE);
        } else {
            settingsLabel.setVisibility(View.GONE);
        }
    }

    /**
     * カメラ画面で有効な機能を表すアイコンを更新する.
     */
    void updateFeatureIcons() {
        // Touch shutter, vibration and geotag icons follow their App flags. A hidden icon also
        // loses its rotation animation.
        ImageView touchShutter = (ImageView) findViewById(R.id.imageViewTouchShutter);

        if (app.touchShutter) {
            touchShutter.setVisibility(View.VISIBLE);
        } else {
            touchShutter.clearAnimation();
            touchShutter.setVisibility(View.INVISIBLE);
        }

        ImageView vibration = (ImageView) findViewById(R.id.imageViewVibration);

        if (app.vibration) {
            vibration.setVisibility(View.VISIBLE);
        } else {
            vibration.clearAnimation();
            vibration.setVisibility(View.INVISIBLE);
        }

        ImageView geo = (ImageView) findViewById(R.id.imageViewGeoTag);

        if (app.geoTag) {
            geo.setVisibility(View.VISIBLE);
        } else {
            geo.clearAnimation();
            geo.setVisibility(View.INVISIBLE);
        }

        try {
            ImageView mirror = (ImageView) findViewById(R.id.imageViewMirror);

            // The mirror icon needs both the setting and a front camera. If the camera info cannot
            // be read, the catch leaves the icon as it is.
            if ((BurstCameraView.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) &&
                    (app.mirror)) {
                mirror.setVisibility(View.VISIBLE);
            } else {
                mirror.clearAnimation();
                mirror.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * タイマーボタンのアイコンを更新する.
     */
    void updateTimerIcon() {
        // Only 0, 3, 5 and 10 have icons, the values showTimerMenu stores; any other value leaves
        // the icon.
        int seconds = preferences.getInt("timerSeconds", 0);

        if (seconds == 0) {
            timerButton.setImageResource(R.drawable.timer_off);
        } else if (seconds == 3) {
            timerButton.setImageResource(R.drawable.timer_3s);
        } else if (seconds == 5) {
            timerButton.setImageResource(R.drawable.timer_5s);
        } else if (seconds == 10) {
            timerButton.setImageResource(R.drawable.timer_10s);
        }
    }

    /**
     * ビューワーボタンを有効化する.
     */
    void enableViewer() {
        viewerButton.setEnabled(true);
    }

    /**
     * ホワイトバランスのアイコンを更新する.
     */
    void updateWhiteBalanceIcon() {
        try {
            // The stored white balance is reapplied to the camera. An unsupported mode shows the
            // auto icon, and app.whiteBalance keeps its value.
            Camera.Parameters p = camera.getParameters();
            List<String> supportedWhiteBalance = p.getSupportedWhiteBalance();

            if (supportedWhiteBalance == null) {
                whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                return;
            }

            switch (app.whiteBalance) {
                case 0:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_AUTO) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                    whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                    app.whiteBalance = 0;
                    break;

                case 1:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_DAYLIGHT) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                    whiteBalanceButton.setImageResource(R.drawable.wb_daylight);
                    app.whiteBalance = 1;
                    break;

                case 2:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_SHADE) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
                    whiteBalanceButton.setImageResource(R.drawable.wb_shade);
                    app.whiteBalance = 2;
                    break;

                case 3:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                    whiteBalanceButton.setImageResource(R.drawable.wb_cloudy);
                    app.whiteBalance = 3;
                    break;

                case 4:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_FLUORESCENT) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                    whiteBalanceButton.setImageResource(R.drawable.wb_fluorescent);
                    app.whiteBalance = 4;
                    break;

                case 5:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_INCANDESCENT) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                    whiteBalanceButton.setImageResource(R.drawable.wb_incandescent);
                    app.whiteBalance = 5;
                    break;

                case 6:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_TWILIGHT) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
                    whiteBalanceButton.setImageResource(R.drawable.wb_twilight);
                    app.whiteBalance = 6;
                    break;

                case 7:
                    if (supportedWhiteBalance.indexOf(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT) == -1) {
                        whiteBalanceButton.setImageResource(R.drawable.wb_auto);
                        break;
                    }

                    p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
                    whiteBalanceButton.setImageResource(R.drawable.wb_warm_fluorescent);
                    app.whiteBalance = 7;
                    break;

                default:
            }

            camera.setParameters(p);
        } catch (Exception e) {
        }
    }

    /**
     * カメラの問題を通知する.
     * @param errorCode エラーの種類
     */
    public void showCameraError(int errorCode) {
        menu = new ConfirmDialog(this);
        // The stop-error title is the default. Code 0 swaps in the open-error title and message,
        // code 102 gives the overheat message, and any other code gives the general stop message.
        menu.setTitle(R.string.camera_stop_error);

        if (errorCode == 0) {
            menu.setTitle(getString(R.string.camera_open_error));
            menu.setMessage(getString(R.string.camera_open_error_message));
        } else if (errorCode == 102) {
            menu.setMessage(R.string.camera_stop_error_message_overheat);
        } else {
            menu.setMessage(R.string.camera_stop_error_message);
        }

        // Pressing OK closes the dialog and finishes the activity, so a camera error always ends
        // this screen.
        menu.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                finish();
            }
        });

        // show is guarded because the activity's window may already be gone when the error is
        // reported.
        try {
            menu.show();
        } catch (Throwable e) {
        }
    }

    /**
     * カラーエフェクトを変更するメニューを表示する.
     * @param context コンテキスト（不使用）
     */
    public void showColorEffectMenu(Context context) {
        menu = new ConfirmDialog(this);
        menu.setTitle(R.string.color_effect);

        String[] items = {
                getString(R.string.none),
                getString(R.string.sepia),
                getString(R.string.mono),
                getString(R.string.negative),
                getString(R.string.aqua),
                getString(R.string.posterize),
                getString(R.string.solarize),
                getString(R.string.blackboard),
                getString(R.string.whiteboard)
        };

        // The position maps to an effect the same way as in updateColorEffect. A null list returns
        // before the dismiss at the end, so the dialog stays open behind the message.
        menu.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Camera.Parameters p = camera.getParameters();
                    List<String> supportedEffects = p.getSupportedColorEffects();

                    if (supportedEffects == null) {
                        new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                        return;
                    }

                    // An effect the camera does not list shows a message and leaves both the icon
                    // and app.colorEffect unchanged.
                    switch (i) {
                        case 0:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_NONE) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_NONE);
                            effectButton.setImageResource(R.drawable.color_effect_none);
                            app.colorEffect = 0;
                            break;

                        case 1:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_SEPIA) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
                            effectButton.setImageResource(R.drawable.color_effect_sepia);
                            app.colorEffect = 1;
                            break;

                        case 2:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_MONO) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_MONO);
                            effectButton.setImageResource(R.drawable.color_effect_mono);
                            app.colorEffect = 2;
                            break;

                        case 3:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_NEGATIVE) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
                            effectButton.setImageResource(R.drawable.color_effect_invert);
                            app.colorEffect = 3;
                            break;

                        case 4:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_AQUA) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_AQUA);
                            effectButton.setImageResource(R.drawable.color_effect_aqua);
                            app.colorEffect = 4;
                            break;

                        case 5:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_POSTERIZE) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
                            effectButton.setImageResource(R.drawable.color_effect_posterize);
                            app.colorEffect = 5;
                            break;

                        case 6:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_SOLARIZE) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
                            effectButton.setImageResource(R.drawable.color_effect_solorize);
                            app.colorEffect = 6;
                            break;

                        case 7:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_BLACKBOARD) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
                            effectButton.setImageResource(R.drawable.color_effect_black_board);
                            app.colorEffect = 7;
                            break;

                        case 8:
                            if (supportedEffects.indexOf(Camera.Parameters.EFFECT_WHITEBOARD) == -1) {
                                new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                                break;
                            }

                            p.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
                            effectButton.setImageResource(R.drawable.color_effect_white_board);
                            app.colorEffect = 8;
                            break;

                        default:
                     }

                    camera.setParameters(p);
                } catch (Throwable e) {
                }

                menu.dismiss();
            }
        });

        menu.show();
    }

    /**
     * フラッシュモードを選択するダイアログを表示する.
     */
    void showFlashMenu() {
        menu = new ConfirmDialog(this);
        menu.setTitle(getString(R.string.flash_mode));
        // Off and on are always offered, and flashlight only when torchSupported is true. Position
        // 2 therefore means torch, flash mode 3. Mode 2 (auto) is never chosen from this list.
        ArrayList<String> itemsList = new ArrayList<>(Arrays.asList(
                getString(R.string.off),
                getString(R.string.on)
        ));

        if (torchSupported) {
             itemsList.add(getString(R.string.flashlight));
        }

        String[] items = itemsList.toArray(new String[itemsList.size()]);
        menu.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If the current mode is 2, the scene returns to auto before the new flash mode is
                // applied.
                if (app.flashMode == 2) {
                    app.sceneMode = 0;
                    updateSceneIcon();
                }

                if (i == 0) {
                    app.flashMode = 0;
                    // Off and on both call disableFlash first, so any torch lit earlier is
                    // switched off.
                    preview.disableFlash();
                    displayFlash = false;
                } else if (i == 1) {
                    app.flashMode = 1;
                    preview.disableFlash();

                    try {
                        // 前面カメラでフラッシュライトが使えない場合は画面を発光させる
                        displayFlash = BurstCameraView.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                                && !torchSupported;
                    } catch (Throwable e) {
                    }
                } else if (i == 2) {
                    // enableTorch may reset flashMode to 0 when the camera has no torch.
                    // updateFlashIcon below then shows the mode that is really in effect.
                    app.flashMode = 3;
                    enableTorch();
                    displayFlash = false;
                }

                updateFlashIcon();
                menu.dismiss();
            }
        });

        menu.show();
    }

    /**
     * フォーカスモードを選択するダイアログを表示する.
     */
    public void showFocusMenu(Context context) {
        menu = new ConfirmDialog(this);
        menu.setTitle(R.string.focus_mode);
        String[] items = {
                getString(R.string.auto_focus),
                getString(R.string.manual_focus),
                getString(R.string.macro_focus)
        };

        menu.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Camera.Parameters p = camera.getParameters();

                    // Auto and manual both set FOCUS_MODE_AUTO on the camera and differ only in
                    // app.autoFocus. Macro changes the flags and the icon only when the camera
                    // lists it; otherwise a message is shown and nothing changes.
                    if (i == 0) {
                        app.autoFocus = true;
                        app.macroFocus = false;
                        focusButton.setImageResource(R.drawable.focus_auto);

                        if (p.getSupportedFocusModes().indexOf(Camera.Parameters.FOCUS_MODE_AUTO) != -1) {
                            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(p);
                        }
                    } else if (i == 1) {
                        app.autoFocus = false;
                        app.macroFocus = false;
                        focusButton.setImageResource(R.drawable.focus_manual);

                        if (p.getSupportedFocusModes().indexOf(Camera.Parameters.FOCUS_MODE_AUTO) != -1) {
                            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(p);
                        }
                    } else if (i == 2) {
                        if (p.getSupportedFocusModes().indexOf(Camera.Parameters.FOCUS_MODE_MACRO) != -1) {
                            p.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                            camera.setParameters(p);
                            app.autoFocus = true;
                            app.macroFocus = true;
                            focusButton.setImageResource(R.drawable.focus_macro);
                        } else {
                            new ToastHelper(CameraActivity.this).showMessage(R.string.not_applicable);
                        }
                    }

                    // burstLimit depends on the focus flags, so it is recomputed after every
                    // choice.
                    updateCaptureMode();
                } catch (Throwable e) {
                }

                menu.dismiss();
            }
        });

        menu.show();
    }

    /**
     * ガイド種類を変更するダイアログを表示する.
     */
    public void showGuideDialog() {
         // A second dialog is not opened while one is showing, nor once the activity is finishing.
         if (((guideDialog != null) && guideDialog.isShowing()) || isFinishing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_guide,
                (ViewGroup) findViewById(R.id.linearLayoutMain));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        guideDialog = builder.create();

        try {
            guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Throwable e) {
        }

        // Each option stores the guide mode, redraws the guide and closes the dialog. The mode is
        // saved to preferences on the next pause.
        layout.findViewById(R.id.textViewNone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.guideMode = 0;
                updateGuide();
                guideDialog.dismiss();
            }
        });

        layout.findViewById(R.id.textViewTrifurcation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.guideMode = 1;
                updateGuide();
                guideDialog.dismiss();
            }
        });

        layout.findViewById(R.id.textViewSymmetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 app.guideMode = 2;
                 updateGuide();
                 guideDialog.dismiss();
            }
        });

        layout.findViewById(R.id.textViewRailman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.guideMode = 3;
                updateGuide();
                guideDialog.dismiss();
            }
        });

        layout.findViewById(R.id.textViewFibonacci).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.guideMode = 4;
                updateGuide();
                guideDialog.dismiss();
            }
        });

        final Switch levelSwitch = (Switch) layout.findViewById(R.id.switchLevel);
        // The switch is set from preferences before its listener is attached, so this initial
        // value does not trigger the listener.
        levelSwitch.setChecked(preferences.getBoolean("level", false));

        levelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice takes effect and is saved at once, using the same visibility rules as
                // updateLevelVisibility.
                levelEnabled = isChecked;
                preferences.putBoolean("level", isChecked);

                if (isChecked) {
                    levelRollView.setVisibility(View.VISIBLE);
                    levelPitchView.setVisibility(View.VISIBLE);
                    levelBaseView.setVisibility(View.VISIBLE);
                } else {
                    levelRollView.clearAnimation();
                    levelRollView.setVisibility(View.INVISIBLE);
                    levelPitchView.setVisibility(View.INVISIBLE);
                    levelBaseView.setVisibility(View.INVISIBLE);
                }
           }
        });

        layout.findViewById(R.id.linearLayoutLevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the switch, which fires the checked listener above.
                levelSwitch.setChecked(!levelSwitch.isChecked());
            }
        });

        if (!isFinishing()) {
            guideDialog.show();
        }
    }

    /**
     * EXIF方向の定数を変換する.
     * @param exifOrientation EXIFの向き定数
     * @return 回転角度
     */
    int exifToDegrees(int exifOrientation) {
        // Only the three rotation tags give an angle. Normal, undefined and the mirrored
        // orientations all give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 課金ヘルパーにセットするインターフェイス.
     */
    private class PurchaseListener implements BillingHelper.BillingCallback {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // An empty list does nothing.
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // When purchase.b() is 1 and purchase.f() is false, parameters are built from
                    // purchase.c() and passed to billingManager.consumePurchase. A false result is
                    // only logged.
                    if (purchase.b() == 1 &&
                            !purchase.f()) {
                        com.android.billingclient.api.a_2.a_3 acknowledgePurchase =
                                 com.android.billingclient.api.a_2.b();
                        acknowledgePurchase.b(purchase.c());
                        com.android.billingclient.api.a_2 acknowledgePurchaseParams = acknowledgePurchase.a();
                        boolean result = billingManager.consumePurchase(acknowledgePurchaseParams);

                        if (!result) {
                            app.logEvent("acknowledgePurchase_error", "in", CameraActivity.class.getSimpleName());
                        }
                    }

                    // Skipped once app.isPremium() is true, so later entries in the same list
                    // are not stored.
                    if (purchase.b() == 1 && !app.isPremium()) {
                        // The key from purchase.e() is saved as true, and the app's premium state
                        // is then recomputed from preferences.
                        preferences.putBoolean(purchase.e(), true);
                        app.refreshPremiumState();
                     }
                }
            }
        }

        /**
         * Nothing is done when billing setup succeeds.
         */
        @Override
        public void onSetupSuccess() {
        }
    }

    /**
     * 画像の追加を監視するContentObserver.
     */
    class MediaObserver extends ContentObserver {
        /**
         * コンストラクター.
         * @param handler ハンドラ
         */
         MediaObserver(Handler handler) {
            // The Handler from onCreate is bound to the main thread, so onChange runs there and
            // can update the viewer button.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The old one-argument callback forwards with a null Uri, so both forms share one
            // path.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The thumbnail is reloaded only while preview.capturing is set.
            if (preview.capturing) {
                loadLastThumbnail();
            }
        }
    }
}
