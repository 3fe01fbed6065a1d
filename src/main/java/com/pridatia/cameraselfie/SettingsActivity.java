/*
 * Presents the camera's settings screen, where each row flips a stored preference, opens a list or
 * slider dialog that writes one, or launches another screen, a store page or a share target.
 * setupViews wires every row once in onCreate. refreshSettingsUi runs on every onResume and after
 * a reset, reading all preferences back into the switches and labels, so values edited in other
 * screens appear on return. Preferences live in the Prefs object held by App, which also carries
 * the nightModeChanged flag that decides whether leaving goes through app.exitWithConfirm. Some
 * list choices are stored under codes that differ from their list position, so the write and read
 * paths must keep the same mapping.
 */
package com.pridatia.cameraselfie;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity
{
	/**
	 * Exact device codenames tested by isListedDevice; matching is by whole, case-sensitive
	 * string, so order does not matter and a repeated entry changes nothing.
	 */
	static final String[] DEVICE_NAMES = {"scarlet_cheets",
		"ASUS_I01WD",
		"ASUS_A002",
		"ASUS_Z01QD_1",
		"ASUS_A002_2",
		"ASUS_A002_1",
		"ASUS_I001_1",
		"GM9PLUS_s",
		"blueline",
		"sailfish",
		"crosshatch",
		"sargo",
		"generic_x86_64",
		"generic_x86",
		"coral",
		"bonito",
		"flame",
		"walleye",
		"marlin",
		"generic_x86_arm",
		"taimen",
		"HWEML",
		"HWCLT",
		"HW-01K",
		"HWCOL",
		"HWINE",
		"HWLYA",
		"HWVOG",
		"HW-02L",
		"HWJKM-HM",
		"HWJKM-H",
		"angler",
		"HWVCE",
		"HWEVR",
		"HWJSN-H",
		"HWJSN-HM",
		"HWELE",
		"HWSNE",
		"HWPAR",
		"HWHMA",
		"HWPCT",
		"HWNEO",
		"HWTNY",
		"HWANE",
		"Infinix-X690C",
		"Infinix-X690",
		"Infinix-X690B",
		"Infinix-X610",
		"KYV46",
		"flashlm",
		"flashlmdd",
		"cv7an",
		"anna",
		"L-41A",
		"L-02K",
		"alphaamz",
		"alphalm",
		"alphaplus",
		"mhn",
		"mh",
		"timelm",
		"betalm",
		"caymanlm",
		"lucye",
		"flashsignaturelm",
		"cv7as",
		"L-01L",
		"cv7as-pr",
		"judyln",
		"judyp",
		"phoenix_sprout",
		"falcon",
		"mdh50lm",
		"mdh40lm",
		"judypn",
		"mh2lm",
		"tf10",
		"tf10w",
		"joan",
		"L-01K",
		"channel",
		"kane_sprout",
		"lima",
		"troika_sprout",
		"troika",
		"def",
		"liber",
		"racer",
		"burton",
		"rav",
		"foles",
		"river",
		"river_n",
		"sanders_n",
		"sanders",
		"sanders_nt",
		"deen_sprout",
		"sofia",
		"beckham",
		"payton",
		"payton_sprout",
		"lake_n",
		"lake",
		"sofiap",
		"doha",
		"doha_n",
		"blackjack",
		"ocean",
		"ocean_t",
		"ocean_n",
		"sofiap_sprout",
		"nash",
		"messi",
		"parker",
		"ali_n",
		"ali",
		"sofiar",
		"chef_sprout",
		"evert_n",
		"evert_nt",
		"evert",
		"A1N",
		"A1N_sprout",
		"CTL_sprout",
		"B2N_sprout",
		"B2N",
		"NB1",
		"SLD_sprout",
		"SLDA_sprout",
		"PL2",
		"PL2_sprout",
		"DDV_sprout",
		"DDVA_sprout",
		"DRG_sprout",
		"PNX_sprout",
		"PNXN",
		"OnePlus7TPro",
		"OnePlus7T",
		"OnePlus7TTMO",
		"OnePlus7ProNR",
		"OnePlus7Pro",
		"OP7ProNRSpr",
		"OnePlus7ProTMO",
		"OnePlus5T",
		"OnePlus7",
		"OnePlus3T",
		"OnePlus5",
		"OnePlus6TSingle",
		"OnePlus6T",
		"OnePlus8VZW",
		"OnePlus7TProNR",
		"OnePlus8TMO",
		"OnePlus8",
		"OnePlus8Pro",
		"OnePlus6",
		"3658-5656MB",
		"11526MB",
		"5621-5622MB",
		"7633MB",
		"OP4C41L1",
		"OP4847",
		"OP4847L1",
		"7614-7625MB",
		"RMX1853",
		"7540MB",
		"OP4C7BL1",
		"OP4C77L1",
		"OP4845",
		"OP4845L1",
		"OP4B83L1",
		"RMX1901CN",
		"OP4C2DL1",
		"OP4C5FL1",
		"OP4AB5",
		"OP4A89",
		"OP48A1",
		"OP48A1L1",
		"OP4BA2L1",
		"OP4BA1L1",
		"OP4C72L1",
		"7563-7577MB",
		"RMX1911",
		"OP47CFL1",
		"5609-5624MB",
		"5530-7534MB",
		"CPH1877",
		"PBDM00",
		"PBDT00",
		"7411MB",
		"OP47DD",
		"OP47DDL1",
		"OP4B9EL1",
		"OP4AA7",
		"OP4B65L1",
		"OP4863",
		"OP4679",
		"OP486B",
		"lmi",
		"phoenixin",
		"RMX2063L1",
		"RMX2061L1",
		"RMX1851",
		"RMX1921L1",
		"RMX1921",
		"RMX1931L1",
		"RMX1931CN",
		"RMX2001L1",
		"RMX2003L1",
		"RMX1993L1",
		"RMX1991CN",
		"RMX1992L1",
		"RMX1971CN",
		"RMX1911L1",
		"RMX1927",
		"RMX1915",
		"RMX1919",
		"RMX1925",
		"RMX1973",
		"RMX1971",
		"RMX1971L1",
		"willow",
		"davinci",
		"davinciin",
		"begoniain",
		"begonia",
		"ginkgo",
		"lmi",
		"phoenix",
		"lavender",
		"raphaelin",
		"raphael",
		"dreamlteks",
		"dreamqltecmcc",
		"dreamqltechn",
		"SC-02J",
		"dreamqltecan",
		"dreamqltesq",
		"dreamqlteue",
		"dreamlte",
		"SCV36",
		"gts3lltechn",
		"gts3llte",
		"gts3lltekx",
		"gts3lwifichn",
		"gts3lltevzw",
		"gts3lwifi",
		"gts3llteusc",
		"a30s",
		"SCV37",
		"greatqlteue",
		"greatqlte",
		"greatlteks",
		"greatqltecmcc",
		"greatqltecs",
		"greatqltechn",
		"greatlte",
		"SC-01K",
		"d1x",
		"SC-02L",
		"SCV44",
		"winner",
		"jackpotltecan",
		"jackpotlteks",
		"jackpotlte",
		"a5y17lte",
		"a5y17ltecan",
		"a5y17ltelgt",
		"a5y17ltektt",
		"a5y17lteskt",
		"gta4xl",
		"gta4xlwifi",
		"m31",
		"beyond1q",
		"beyond1",
		"SCV41",
		"SC-03L",
		"beyond0q",
		"beyond0",
		"d2q",
		"d2s",
		"SC-01M",
		"SCV45",
		"jackpot2lte",
		"r7",
		"a51xq",
		"a51x",
		"j7y17ltektt",
		"gtactivexl",
		"gtactivexlwifi",
		"a20s",
		"d1q",
		"d1",
		"hero2qltecctvzw",
		"hero2lte",
		"hero2lteskt",
		"SCV33",
		"hero2qlteatt",
		"hero2qlteue",
		"hero2ltelgt",
		"hero2qltevzw",
		"hero2ltektt",
		"hero2qltetmo",
		"hero2ltebmc",
		"SC-02H",
		"hero2qltechn",
		"hero2qltespr",
		"hero2qlteusc",
		"j5y17lte",
		"j5y17ltextc",
		"j5y17ltedx",
		"a30",
		"SCV43",
		"SCV43-j",
		"SCV43-u",
		"a3y17lte",
		"a71",
		"d2x",
		"d2xq2",
		"d2xq",
		"a6elteatt",
		"a6eltemtr",
		"a6elteaio",
		"a6lteks",
		"a6elteue",
		"a6lte",
		"a6eltetmo",
		"a6eltespr",
		"xcoverpro",
		"x1s",
		"SC-51A",
		"x1q",
		"SCG01",
		"m21",
		"a41",
		"SC-41A",
		"SCV48",
		"a51",
		"a7y17lteskt",
		"a7y17lte",
		"star2lte",
		"star2lteks",
		"star2qltecs",
		"star2qltesq",
		"SCV39",
		"star2qltechn",
		"SC-03K",
		"star2qlteue",
		"SC-01L",
		"crownqltechn",
		"crownlteks",
		"crownqltecs",
		"crownlte",
		"SCV40",
		"crownqltesq",
		"crownqlteue",
		"a70s",
		"gts4lltespr",
		"gts4lwifichn",
		"gts4llteatt",
		"gts4llte",
		"gts4lwifi",
		"gts4lltechn",
		"gts4llteusc",
		"gts4lltetmo",
		"gts4lltekx",
		"gts4lltevzw",
		"SC-02K",
		"starqltechn",
		"starqltecs",
		"SCV38",
		"starlteks",
		"starqltecmcc",
		"starlte",
		"starqlteue",
		"starqltesq",
		"heroqltemtr",
		"heroltebmc",
		"heroltelgt",
		"heroqltespr",
		"heroqltechn",
		"heroltektt",
		"heroqltevzw",
		"heroqlteue",
		"heroqlteaio",
		"heroqlteatt",
		"heroqltelra",
		"herolteskt",
		"heroqlteusc",
		"heroqlteacg",
		"heroqltecctvzw",
		"heroqltetfnvzw",
		"heroqltetmo",
		"herolte",
		"r3q",
		"beyondxq",
		"beyondx",
		"r1q",
		"a71xq",
		"a71x",
		"zodiac",
		"gts6l",
		"gts6lwifi",
		"r5q",
		"a60q",
		"bloomq",
		"SCV47",
		"m30s",
		"SC-05L",
		"j7poplteusc",
		"j7popelteue",
		"j75ltektt",
		"j7toplteue",
		"j7ltechn",
		"j7elte",
		"j7toplteatt",
		"j7e3g",
		"j7y17lte",
		"j7popltevzw",
		"j7topeltevzw",
		"z3q",
		"z3s",
		"SCG03",
		"beyond2q",
		"SCV42",
		"beyond2",
		"SC-04L",
		"y2s",
		"y2q",
		"SCG02",
		"SC-52A",
		"a40",
		"a31",
		"a7y18lte",
		"a7y18lteks",
		"SCV35",
		"dream2lteks",
		"dream2lte",
		"dream2qltecan",
		"dream2qlteue",
		"dream2qltechn",
		"dream2qltesq",
		"SC-03J",
		"gts6x",
		"a50s",
		"a50",
		"a70q",
		"gts4lv",
		"gts4lvwifi",
		"gts4lvwifichn",
		"a7ltectc",
		"a7ltechn",
		"a7y18ve",
		"a7ltelgt",
		"a7lteskt",
		"a7ltektt",
		"a7lte",
		"a73g",
		"a7alte",
		"SH-M12",
		"SH-M11",
		"SG901SH",
		"SH-M13",
		"SH-RM11",
		"SH-51A",
		"SH-Z20",
		"PCZ-u",
		"vespa_sprout",
		"SG907SH",
		"VIF",
		"NAX",
		"SH-04L",
		"SG808SH",
		"SG908SH",
		"OBY",
		"PCZ",
		"SH-01M",
		"SH-02M",
		"QDA",
		"TGD",
		"SH-R10",
		"SG906SH",
		"J9150",
		"XQ-AT52",
		"XQ-AT51",
		"SO-51A",
		"SOG01",
		"H8216",
		"H8266",
		"H8276",
		"H8296",
		"SOV37",
		"SO-03K",
		"702SO",
		"J8210",
		"SO-01M",
		"901SO",
		"J8270",
		"J9210",
		"SOV41",
		"SO-04J",
		"G8142",
		"G8141",
		"G8188",
		"701SO",
		"G8342",
		"G8343",
		"SOV36",
		"G8341",
		"SO-01K",
		"SOV38",
		"SO-04K",
		"H8166",
		"H8116",
		"801SO",
		"H9493",
		"H9436",
		"SOV39",
		"H8416",
		"SO-01L",
		"H8314",
		"H8324",
		"SO-05K",
		"J8110",
		"J9110",
		"SOV40",
		"SO-03L",
		"802SO",
		"J8170",
		"J9180",
		"G8441",
		"SO-02K",
		"TECNO-CC9",
		"TECNO-AB7",
		"U3AR",
		"PD1824",
		"1912",
		"PD1981",
		"PD1805",
		"1805",
		"I1928",
		"1913",
		"1813",
		"W-P611",
		"monet",
		"polaris",
		"sirius",
		"lmipro",
		"vangogh",
		"perseus",
		"dipper",
		"umi",
		"grus",
		"lmiinpro",
		"lmiin",
		"beryllium",
		"violet",
		"cmi",
		"cepheus",
		"laurel_sprout",
		"TC72",
		"TC77",
		"TC52",
		"TC57"};
	
	// Whether this device's codename is one of DEVICE_NAMES
	static boolean isListedDevice()
	{
		// The whole scan is wrapped, so any failure while reading Build falls through to false
		// instead of throwing to the caller.
		try
		{
			// A null codename cannot match and skips straight to the false result.
			if (Build.DEVICE != null)
			{
				for(final String s:DEVICE_NAMES)
				{
					if (Build.DEVICE.equals(s))
					{
						return true;
					}
				}
			}
		}
		catch (Throwable e)
		{
		}
		
		return false;
	}
	
	/**
	 * Preference store owned by App; every setting on this screen is read from and written to it
	 * under string keys such as "burstTime" or "geoTag".
	 */
	Prefs prefs;
	
	/**
	 * Answers whether a product or promoted package is unlocked; refreshSettingsUi calls
	 * refreshUnlocks on it before each round of isUnlocked queries.
	 */
	UnlockManager purchaseManager;
	
	/**
	 * Display only: made non-clickable in setupViews and set from app.isPremium() on each refresh.
	 */
	Switch youHavePremiumVersionSwitch;
	/**
	 * Each of these switches has a change listener that writes its preference, plus a row click
	 * handler that toggles the preference and then the switch, so a tap on the row and a change to
	 * the switch end in the same stored value.
	 */
	Switch touchShutterSwitch;
	Switch vibrationSwitch;
	Switch geoTagSwitch;
	Switch mirrorSwitch;
	Switch nightModeSwitch;
	
	/**
	 * Labels showing the current choice for each list or slider setting; refreshSettingsUi
	 * rebuilds their text from preferences, and dialog choices update them directly.
	 */
	TextView burstLabel;
	TextView aspectLabel;
	TextView volumeKeyLabel;
	TextView savePathLabel;
	TextView notificationLabel;
	/**
	 * Visible only while the unlock keyed by PurchaseActivity's simple class name is active.
	 */
	TextView youHaveRemovedAdsLabel;
	
	/**
	 * Badge labels on the promoted-package rows; each is visible only when purchaseManager reports
	 * the matching package name as unlocked.
	 */
	TextView silentVideoLabel;
	TextView textScannerLabel;
	TextView qrCodeReaderLabel;
	TextView idPhotoLabel;
	
	TextView flashlightLabel;
	TextView compassLabel;
	TextView calculatorLabel;
	TextView magnifierLabel;
	TextView timerLabel;
	TextView weatherLabel;
	
	/**
	 * Store listing address built in onCreate from this app's package name and the default
	 * locale's language code, and used by every share path.
	 */
	String shareMessage;
	App app;
	
	/**
	 * Created only for non-premium users in setupViews, so it stays null for premium users and
	 * onDestroy must check it.
	 */
	AdConfig adConfig;
	
	/**
	 * Drives the rate and feedback rows and the automatic rate prompt at the end of setupViews.
	 */
	RateDialog rateDialog;
	
	/**
	 * Holds the burst dialog; showBurstDialog checks it so a second copy is not opened while one
	 * is showing.
	 */
	AlertDialog alertDialog;
	
	/**
	 * Shared by the aspect, notification, volume-key and reset dialogs; each of their click
	 * handlers dismisses whatever this field holds, which is the dialog built most recently.
	 */
	ConfirmDialog listDialog;
	
	//-----------------------------------------------------
	
	@Override
	public void onBackPressed()
	{
		// A changed night mode means the app must be left through the confirmation path rather
		// than by just closing this screen; the header back button applies the same rule.
		if (app.nightModeChanged)
		{
			app.exitWithConfirm();
		}
		else
		{
			finish();
		}
	}
	
	//-----------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Fetched first because prefs, the night-mode flag and the save-path defaults all come
		// from the application object.
		app = (App)getApplication();
		
		prefs = app.prefs;
		
		// Built before setupViews, so refreshSettingsUi, reached through onResume, can query
		// unlocks.
		purchaseManager = new UnlockManager(this);
		
		rateDialog = new RateDialog(this,alertDialog);
		
		// Must exist before any share button can be tapped; it carries only the listing address,
		// and each share target adds its own subject or prefix text.
		shareMessage = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=" + Locale.getDefault().getLanguage();
		
		// Inflates the layout and wires every row; values are filled in by refreshSettingsUi when
		// onResume follows onCreate.
		setupViews();
		
		// Runs after the layout exists, so this screen stays underneath the purchase screen when
		// the caller asked for it.
		openPurchaseIfRequested();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// adConfig is null for premium users, because setupViews then hides the ad frame instead
		// of creating it.
		if (adConfig != null)
		{
			adConfig.destroyNativeAd();
		}
	}
	
	//-----------------------------------------------------
	
	void openPurchaseIfRequested()
	{
		// Callers ask for the purchase screen by setting the intent action to PurchaseActivity's
		// simple class name; any other action, or none, leaves the settings screen as it is.
		String action = getIntent().getAction();
		
		if (action != null && action.equals(PurchaseActivity.class.getSimpleName()))
		{
			Intent intent = new Intent(this, PurchaseActivity.class);
			startActivity(intent);
		}
	}
	
	//-----------------------------------------------------
	
	boolean hasLocationPermission = false;
	
	/**
	 * Computes the live grant state of fine location; setupViews caches the result in the
	 * hasLocationPermission field, which the geo-tag handlers test and onRequestPermissionsResult
	 * updates.
	 */
	boolean hasLocationPermission()
	{
		// Starts true because before Android 6.0 (Build.VERSION_CODES.M) permissions are granted
		// at install, so there is nothing to check at run time.
		boolean granted = true;
		
		// Any failure in the check is swallowed and leaves the result true.
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					granted = false;
				}
			}
		}
		catch (Throwable e)
		{
		}
		
		return granted;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		
		// The grant is read from checkSelfPermission rather than from grantResults, and
		// requestCode is not examined, so any permission result re-checks location.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			hasLocationPermission = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
			// In this class only the geo-tag handlers request permission, and they force the
			// stored value to false first, so the toggle below turns geo-tagging on. Example: the
			// preference is false and the user grants, so getBoolean gives false, true is written
			// and the switch is checked.
			if (hasLocationPermission)
			{
				boolean bGeoTagEnabled = prefs.getBoolean("geoTag",false);
				prefs.putBoolean("geoTag",!bGeoTagEnabled);
				// Setting the switch fires its change listener, which now sees the permission and
				// writes the same value again.
				geoTagSwitch.setChecked(!bGeoTagEnabled);
			}
		}
	}
	
	//-----------------------------------------------------
	
	boolean isAppInstalled(String packageName)
	{
		// A package counts as installed only if it has a launcher entry; an installed package
		// without a launch intent is treated as missing.
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		return (intent != null);
	}
	
	/**
	 * Starts the package if it has a launch intent; otherwise it logs a "link_app" event and opens
	 * the package's store details page.
	 */
	void openAppOrStore(String packageName)
	{
		try
		{
			PackageManager pm = getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent == null)
			{
				app.logEvent("link_app","app",packageName);
				
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
				intent = new Intent(Intent.ACTION_VIEW,uri);
				// Binding the view intent to the store app's package gives no browser fallback; if
				// that package is absent, startActivity throws and the catch below drops the tap.
				intent.setPackage("com.android.vending");
			}
			startActivity(intent);
		}
		catch (Throwable e)
		{
		}
	}
	
	//-----------------------------------------------------
	
	void openPrivacyPolicy()
	{
		try
		{
			// The address comes from a string resource, so it can vary with locale; a missing
			// handler for the view intent is swallowed.
			Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			
			startActivity(intent);
		}
		catch (Throwable e)
		{
		}
	}
	
	//-----------------------------------------------------
	
	void resetSettings()
	{
		// Writes default values for every stored camera and settings key, including keys that have
		// no control on this screen.
		prefs.putInt("cameraID",0);
		prefs.putInt("mode",0);
		prefs.putInt("flash",0);
		prefs.putBoolean("autoFocus",true);
		prefs.putBoolean("macroFocus",false);
		prefs.putInt("sceneMode",0);
		prefs.putInt("whiteBalance",0);
		prefs.putInt("colorEffect",0);
		prefs.putInt("guideMode",0);
		
		// Burst defaults are 20 shots and 100 ms between frames, which refreshSettingsUi shows as
		// 1000 / 100 = 10 frames per second.
		prefs.putInt("burstNumMax",20);
		prefs.putInt("burstTime",100);
		prefs.putInt("timerSeconds",0);
		
		prefs.putInt("aspect",0);
		prefs.putBoolean("touchShutter",false);
		prefs.putBoolean("vibration",false);
		prefs.putBoolean("geoTag",false);
		prefs.putBoolean("mirror",false);
		prefs.putInt("volumeKey",0);
		// Code 1 means "on" in the mapping used by showNotificationDialog.
		prefs.putInt("notification",1);
		// The save path falls back to the app's default folder.
		prefs.putString("path",app.defaultSavePath);
		
		prefs.putBoolean("enableDisplayMode",false);
		prefs.putInt("displayMode",0);
		
		// The old night mode is read before it is overwritten. If it was night, the reset turns it
		// off and nightModeChanged becomes true, so leaving goes through the confirmation exit.
		// The flag is assigned rather than only raised, so it ends false when the stored mode was
		// already off.
		int previousNightMode = prefs.getInt("nightMode",AppCompatDelegate.MODE_NIGHT_NO);
		app.nightModeChanged = (previousNightMode == AppCompatDelegate.MODE_NIGHT_YES);
		
		prefs.putInt("nightMode",AppCompatDelegate.MODE_NIGHT_NO);
		
		prefs.putBoolean("level",false);
		
		// Pushes the new values into every control; the switch updates fire their listeners, which
		// write the same values back.
		refreshSettingsUi();
	}
	
	//-----------------------------------------------------
	
	void setupViews()
	{
		// Every findViewById call below depends on this layout being set first.
		setContentView(R.layout.activity_settings);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.imageButtonReturn);
		// Same exit rule as onBackPressed.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (app.nightModeChanged)
				{
					app.exitWithConfirm();
				}
				else
				{
					finish();
				}
			}
		});
		
		View lineButton = findViewById(R.id.imageButtonLine);
		// Each share button passes a package name to shareToApp, which does nothing if that
		// package has no launch intent.
		lineButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToApp("jp.naver.line.android");
			}
		});
		
		View facebookButton = findViewById(R.id.imageButtonFacebook);
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToApp("com.facebook.katana");
			}
		});
		
		View twitterButton = findViewById(R.id.imageButtonTwitter);
		twitterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToApp("com.twitter.android");
			}
		});
		
		View gmailButton = findViewById(R.id.imageButtonGmail);
		gmailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Sends the recommendation subject and listing address as a send intent bound to
				// one mail package; if that package is missing, startActivity throws and the catch
				// drops the tap.
				try
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.recommend_text));
					intent.putExtra(Intent.EXTRA_TEXT,shareMessage);
					intent.setType("text/Gmail");
					intent.setPackage("com.google.android.gm");
					startActivity(intent);
				}
				catch (Throwable e)
				{
				}
			}
		});
		
		youHaveRemovedAdsLabel = (TextView)findViewById(R.id.textViewNewLabelPremiumEdition);
		youHavePremiumVersionSwitch = (Switch)findViewById(R.id.switchPremiumEdition);
		// The premium switch only displays state; the whole row is the tap target.
		youHavePremiumVersionSwitch.setClickable(false);
		
		LinearLayout premiumLayout = (LinearLayout)findViewById(R.id.linearLayoutPremiumEdition);
		premiumLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The row does nothing for premium users; for others it opens the purchase screen
				// and writes the constant 225 under UnlockManager.versionKeyPrefix.
				if (!app.isPremium())
				{
					Intent intent = new Intent(SettingsActivity.this,PurchaseActivity.class);
					startActivity(intent);
					
					prefs.putInt(UnlockManager.versionKeyPrefix,225);
				}
			}
		});
		
		burstLabel = (TextView)findViewById(R.id.textViewBurst);
		LinearLayout burstLayout = (LinearLayout)findViewById(R.id.linearLayoutBurst);
		burstLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showBurstDialog();
			}
		});
		
		aspectLabel = (TextView)findViewById(R.id.textViewAspect);
		LinearLayout aspectLayout = (LinearLayout)findViewById(R.id.linearLayoutAspect);
		aspectLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showAspectDialog();
			}
		});
		
		nightModeSwitch = (Switch)findViewById(R.id.switchNightMode);
		nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The stored value is read before it is overwritten so a change can be detected.
				// Example: the stored value is NO and the switch becomes checked, giving YES,
				// which differs, so the flag is raised.
				int nightMode = prefs.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_NO);
				int newNightMode;
				if (isChecked)
				{
					newNightMode = AppCompatDelegate.MODE_NIGHT_YES;
				}
				else
				{
					newNightMode = AppCompatDelegate.MODE_NIGHT_NO;
				}
				
				// The mode is applied both as the process-wide default and to this activity's
				// delegate, then stored, so the three stay equal.
				AppCompatDelegate.setDefaultNightMode(newNightMode);
				
				getDelegate().setLocalNightMode(newNightMode);
				
				prefs.putInt("nightMode",newNightMode);
				
				// This listener only raises the flag; switching back to the old mode does not
				// lower it. When refreshSettingsUi sets the switch from the stored value, the
				// values compare equal and the flag is left alone.
				if (nightMode != newNightMode)
				{
					app.nightModeChanged = true;
				}
			}
		});
		LinearLayout nightModeLayout = (LinearLayout)findViewById(R.id.linearLayoutNightMode);
		nightModeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The row reads the delegate's default mode instead of the preference; the switch
				// listener keeps the two equal. Setting the switch then runs that listener.
				int nightMode = AppCompatDelegate.getDefaultNightMode();
				if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
				{
					nightModeSwitch.setChecked(false);
				}
				else
				{
					nightModeSwitch.setChecked(true);
				}
			}
		});
		
		touchShutterSwitch = (Switch)findViewById(R.id.switchTouchShutter);
		touchShutterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				prefs.putBoolean("touchShutter",isChecked);
			}
		});
		LinearLayout touchShutterLayout = (LinearLayout)findViewById(R.id.linearLayoutTouchShutter);
		touchShutterLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The row toggles the preference first and then the switch; the switch listener
				// then writes the same value, so the two stay in step whichever is touched.
				boolean isTouchShutterEnabled = prefs.getBoolean("touchShutter",false);
				prefs.putBoolean("touchShutter",!isTouchShutterEnabled);
				touchShutterSwitch.setChecked(!isTouchShutterEnabled);
			}
		});
		
		vibrationSwitch = (Switch)findViewById(R.id.switchVibration);
		vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				prefs.putBoolean("vibration",isChecked);
			}
		});
		LinearLayout vibrationLayout = (LinearLayout)findViewById(R.id.linearLayoutVibration);
		vibrationLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same toggle pattern as the touch-shutter row.
				boolean bVibrationEnabled = prefs.getBoolean("vibration",false);
				prefs.putBoolean("vibration",!bVibrationEnabled);
				vibrationSwitch.setChecked(!bVibrationEnabled);
			}
		});
		
		// Cached once here; after this only onRequestPermissionsResult updates it.
		hasLocationPermission = hasLocationPermission();
		geoTagSwitch = (Switch)findViewById(R.id.switchGeoTag);
		// Not clickable, so its state changes only through the row handler, refreshSettingsUi or
		// the permission result.
		geoTagSwitch.setClickable(false);
		geoTagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// Without permission on Android 6.0 or later, the switch and the stored value are
				// forced off and permission is requested; the permission result then turns
				// geo-tagging on if it is granted. refreshSettingsUi also reaches this branch when
				// it restores a stored true while the cached permission is false.
				if (!hasLocationPermission)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						geoTagSwitch.setChecked(false);
						prefs.putBoolean("geoTag",false);
						requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},0);
					}
					else
					{
						// Below Android 6.0 location is granted at install, so the value is stored
						// as given.
						prefs.putBoolean("geoTag",isChecked);
					}
				}
				else
				{
					prefs.putBoolean("geoTag",isChecked);
				}
			}
		});
		LinearLayout geoTagLayout = (LinearLayout)findViewById(R.id.linearLayoutGeoTag);
		geoTagLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same rule as the switch listener: without a run-time grant the row only starts
				// the permission request, and the toggle itself happens in
				// onRequestPermissionsResult.
				if (!hasLocationPermission)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						geoTagSwitch.setChecked(false);
						prefs.putBoolean("geoTag",false);
						requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},0);
					}
					else
					{
						boolean bGeoTagEnabled = prefs.getBoolean("geoTag",false);
						prefs.putBoolean("geoTag",!bGeoTagEnabled);
						geoTagSwitch.setChecked(!bGeoTagEnabled);
					}
					
				}
				else
				{
					boolean bGeoTagEnabled = prefs.getBoolean("geoTag",false);
					prefs.putBoolean("geoTag",!bGeoTagEnabled);
					geoTagSwitch.setChecked(!bGeoTagEnabled);
				}
			}
		});
		
		mirrorSwitch = (Switch)findViewById(R.id.switchMirror);
		mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				prefs.putBoolean("mirror",isChecked);
			}
		});
		LinearLayout mirrorLayout = (LinearLayout)findViewById(R.id.linearLayoutMirror);
		mirrorLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same toggle pattern as the touch-shutter row.
				boolean mirrorEnabled = prefs.getBoolean("mirror",false);
				prefs.putBoolean("mirror",!mirrorEnabled);
				mirrorSwitch.setChecked(!mirrorEnabled);
			}
		});
		
		volumeKeyLabel = (TextView)findViewById(R.id.textViewVolumeKey);
		LinearLayout volumeKeyLayout = (LinearLayout)findViewById(R.id.linearLayoutVolumeKey);
		volumeKeyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showVolumeKeyDialog();
			}
		});
		
		LinearLayout resetLayout = (LinearLayout)findViewById(R.id.linearLayoutReset);
		resetLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				confirmReset();
			}
		});
		
		savePathLabel = (TextView)findViewById(R.id.textViewSavePath);
		LinearLayout savePathLayout = (LinearLayout)findViewById(R.id.linearLayoutSavePath);
		savePathLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The label is not set here; refreshSettingsUi reads the "path" preference again
				// when onResume runs on return.
				Intent intent = new Intent(SettingsActivity.this,FilePathActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout ratingLayout = (LinearLayout)findViewById(R.id.linearLayoutRate);
		ratingLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				rateDialog.openStoreListing();
			}
		});
		
		LinearLayout reportLayout = (LinearLayout)findViewById(R.id.linearLayoutReport);
		reportLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				rateDialog.sendFeedbackEmail();
			}
		});
		
		LinearLayout shareLayout = (LinearLayout)findViewById(R.id.linearLayoutShare);
		shareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareApp();
			}
		});
		
		LinearLayout privacyPolicyLayout = (LinearLayout)findViewById(R.id.linearLayoutPrivacyPolicy);
		privacyPolicyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openPrivacyPolicy();
			}
		});
		
		notificationLabel = (TextView)findViewById(R.id.textViewNotification);
		LinearLayout notificationLayout = (LinearLayout)findViewById(R.id.linearLayoutNotification);
		notificationLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showNotificationDialog();
			}
		});
		
		// Each promoted-package row follows one pattern. The row is hidden when the package has a
		// launch intent; otherwise a tap opens the package or its store page and writes 225 under
		// "versionCodeOpen_" plus the package name. Its badge label is fetched either way, because
		// refreshSettingsUi sets the badge's visibility in both cases.
		silentVideoLabel = (TextView)findViewById(R.id.textViewNewLabelSilentVideo);
		if (isAppInstalled("com.app.pro01"))
		{
			View silentVideoLayout = findViewById(R.id.linearLayoutSilentVideo);
			silentVideoLayout.setVisibility(View.GONE);
		}
		else
		{
			View silentVideoLayout = findViewById(R.id.linearLayoutSilentVideo);
			silentVideoLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro01");
					prefs.putInt("versionCodeOpen_com.app.pro01",225);
				}
			});
		}
		
		textScannerLabel = (TextView)findViewById(R.id.textViewNewLabelTextScanner);
		if (isAppInstalled("com.app.pro2"))
		{
			View textScannerLayout = findViewById(R.id.linearLayoutTextScanner);
			textScannerLayout.setVisibility(View.GONE);
		}
		else
		{
			View textScannerLayout = findViewById(R.id.linearLayoutTextScanner);
			textScannerLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro2");
					prefs.putInt("versionCodeOpen_com.app.pro2",225);
				}
			});
		}
		
		qrCodeReaderLabel = (TextView)findViewById(R.id.textViewNewLabelQrCodeReader);
		if (isAppInstalled("com.app.pro4"))
		{
			View qrCodeReaderLayout = findViewById(R.id.linearLayoutQrCodeReader);
			qrCodeReaderLayout.setVisibility(View.GONE);
		}
		else
		{
			View qrCodeReaderLayout = findViewById(R.id.linearLayoutQrCodeReader);
			qrCodeReaderLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro4");
					prefs.putInt("versionCodeOpen_com.app.pro4",225);
				}
			});
		}
		
		flashlightLabel = (TextView)findViewById(R.id.textViewNewLabelFlashlight);
		if (isAppInstalled("com.app.pro6"))
		{
			View flashlightLayout = findViewById(R.id.linearLayoutFlashlight);
			flashlightLayout.setVisibility(View.GONE);
		}
		else
		{
			View flashlightLayout = findViewById(R.id.linearLayoutFlashlight);
			flashlightLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro6");
					prefs.putInt("versionCodeOpen_com.app.pro6",225);
				}
			});
		}
		
		compassLabel = (TextView)findViewById(R.id.textViewNewLabelCompass);
		if (isAppInstalled("com.app.pro5"))
		{
			View compassLayout = findViewById(R.id.linearLayoutCompass);
			compassLayout.setVisibility(View.GONE);
		}
		else
		{
			View compassLayout = findViewById(R.id.linearLayoutCompass);
			compassLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro5");
					prefs.putInt("versionCodeOpen_com.app.pro5",225);
				}
			});
		}
		
		calculatorLabel = (TextView)findViewById(R.id.textViewNewLabelCalculator);
		if (isAppInstalled("com.app.pro9"))
		{
			View calculatorLayout = findViewById(R.id.linearLayoutCalculator);
			calculatorLayout.setVisibility(View.GONE);
		}
		else
		{
			View calculatorLayout = findViewById(R.id.linearLayoutCalculator);
			calculatorLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro9");
					prefs.putInt("versionCodeOpen_com.app.pro9",225);
				}
			});
		}
		
		magnifierLabel = (TextView)findViewById(R.id.textViewNewLabelMagnifier);
		if (isAppInstalled("com.app.pro8"))
		{
			View magnifierLayout = findViewById(R.id.linearLayoutMagnifier);
			magnifierLayout.setVisibility(View.GONE);
		}
		else
		{
			View magnifierLayout = findViewById(R.id.linearLayoutMagnifier);
			magnifierLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro8");
					prefs.putInt("versionCodeOpen_com.app.pro8",225);
				}
			});
		}
		
		idPhotoLabel = (TextView)findViewById(R.id.textViewNewLabelIdPhoto);
		if (isAppInstalled("com.app.pro3"))
		{
			View idPhotoLayout = findViewById(R.id.linearLayoutIdPhoto);
			idPhotoLayout.setVisibility(View.GONE);
		}
		else
		{
			View idPhotoLayout = findViewById(R.id.linearLayoutIdPhoto);
			idPhotoLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro3");
					prefs.putInt("versionCodeOpen_com.app.pro3",225);
				}
			});
		}
		
		timerLabel = (TextView)findViewById(R.id.textViewNewLabelTimer);
		if (isAppInstalled("com.app.pro7"))
		{
			View timerLayout = findViewById(R.id.linearLayoutTimer);
			timerLayout.setVisibility(View.GONE);
		}
		else
		{
			View timerLayout = findViewById(R.id.linearLayoutTimer);
			timerLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro7");
					prefs.putInt("versionCodeOpen_com.app.pro7",225);
				}
			});
		}
		
		weatherLabel = (TextView)findViewById(R.id.textViewNewLabelWeather);
		// This test is the reverse of the rows above: the row shows only when the default language
		// is Japanese and the package is missing, so any other language hides it even if the
		// package is absent.
		if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage()) && !isAppInstalled("com.app.pro10"))
		{
			View weatherLayout = findViewById(R.id.linearLayoutWeather);
			weatherLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openAppOrStore("com.app.pro10");
					prefs.putInt("versionCodeOpen_com.app.pro10",225);
				}
			});
		}
		else
		{
			View weatherLayout = findViewById(R.id.linearLayoutWeather);
			weatherLayout.setVisibility(View.GONE);
		}
		
		// Non-premium users get a native ad loaded into the ad frame; for premium users the frame
		// is hidden and adConfig stays null.
		if (!app.isPremium())
		{
			adConfig = new AdConfig(this,R.id.frameLayoutNativeAd);
			adConfig.loadAd();
		}
		else
		{
			View frame = findViewById(R.id.frameLayoutNativeAd);
			frame.setVisibility(View.GONE);
		}
		
		rateDialog = new RateDialog(this,alertDialog);
		// The prompt opens only when RateDialog decides it should.
		if (rateDialog.shouldShowRateDialog())
		{
			rateDialog.show();
		}
	}
	
	//-----------------------------------------------------
	
	void shareApp()
	{
		// No package is named, so the system picks among apps that accept plain text.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT,shareMessage);
		startActivity(intent);
	}
	
	void shareToApp(String packageName)
	{
		try
		{
			PackageManager pm = getPackageManager();
			// The launch intent only serves as an installed check; the share itself uses a
			// separate intent.
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			if (launchIntent != null)
			{
				Intent intent = new Intent();
				
				// This one package takes the text through a view intent on its own URI scheme,
				// with the recommendation text, five spaces and the listing address joined into
				// the path. Every other package gets a plain-text send intent bound to that
				// package.
				if (packageName.equals("jp.naver.line.android"))
				{
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("line://msg/text/" + getString(R.string.recommend_text) + "     " + shareMessage));
				}
				else
				{
					intent.setAction(Intent.ACTION_SEND);
					intent.setPackage(packageName);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT,shareMessage);
				}
				
				startActivity(intent);
				
				// The share event is logged only after startActivity returns, so a launch that
				// throws logs nothing.
				app.logEvent("share","app",packageName);
			}
		}
		catch (Throwable e)
		{
		}
	}
	
	//-----------------------------------------------------
	
	void showAspectDialog()
	{
		// A new dialog replaces listDialog each time the row is tapped.
		listDialog = new ConfirmDialog(this);
		listDialog.setTitle(R.string.aspect);
		
		String[] items = new String[] {getString(R.string.aspect_169),
									   getString(R.string.aspect_32),
									   getString(R.string.aspect_43),
									   getString(R.string.aspect_11)};
		
		listDialog.showList(items,new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// Fetched again here; it is the same view that setupViews stored.
				aspectLabel = (TextView)findViewById(R.id.textViewAspect);
				
				// The list position doubles as the stored "aspect" code from 0 to 3, in the same
				// order refreshSettingsUi reads back.
				if (position == 0)
				{
					aspectLabel.setText(getString(R.string.aspect_169));
				}
				else if (position == 1)
				{
					aspectLabel.setText(getString(R.string.aspect_32));
				}
				else if (position == 2)
				{
					aspectLabel.setText(getString(R.string.aspect_43));
				}
				else if (position == 3)
				{
					aspectLabel.setText(getString(R.string.aspect_11));
				}
				
				prefs.putInt("aspect",position);
				
				listDialog.dismiss();
			}
		});
		
		listDialog.show();
	}
	
	//-----------------------------------------------------
	
	public void showBurstDialog()
	{
		//アラートダイアログ起動中は処理しない
		if (alertDialog != null)
		{
			// Refuses to build a second burst dialog while one is still on screen.
			if (alertDialog.isShowing() == true)
			{
				return;
			}
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_burst,(ViewGroup)findViewById(R.id.burstLayout));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		
		alertDialog = builder.create();
		// A transparent window background means only the inflated layout's own background shows.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		final TextView speedText = (TextView)layout.findViewById(R.id.textViewBurstSpeed);
		SeekBar bar = (SeekBar)layout.findViewById(R.id.seekBarBurstSpeed);
		
		// The stored "burstTime" is the gap in milliseconds between frames, with 0 meaning maximum
		// speed; the slider works in frames per second.
		int burstTime = prefs.getInt("burstTime",100);
		int maxSpeed = 0;
		if (burstTime == maxSpeed)
		{
			speedText.setText(getString(R.string.max_speed));
			bar.setProgress(bar.getMax());
		}
		else
		{
			// Progress p stands for p + 1 fps. Example: 100 ms gives 1000 / 100 = 10 fps and
			// therefore progress 9.
			int fps = 1000 / burstTime;
			speedText.setText(fps + getString(R.string.fps));
			bar.setProgress(fps - 1);
		}
		
		// The listener is attached after the initial setProgress, so opening the dialog writes
		// nothing to preferences.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The slider's top position is reserved for maximum speed, which is stored as 0.
				if (progress == seekBar.getMax())
				{
					prefs.putInt("burstTime",0);
					speedText.setText(getString(R.string.max_speed));
				}
				else
				{
					// Example: progress 2 means 3 fps, stored as 1000 / 3 = 333 ms; reopening
					// gives 1000 / 333 = 3 fps again, so integer division round-trips.
					int fps = progress + 1;
					prefs.putInt("burstTime",1000 / fps);
					speedText.setText(fps + getString(R.string.fps));
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		
		
		final TextView countText = (TextView)layout.findViewById(R.id.textViewBurstNum);
		int burstMax = prefs.getInt("burstNumMax",20);
		countText.setText(burstMax + getString(R.string.count));
		
		bar = (SeekBar)layout.findViewById(R.id.seekBarBurstNum);
		// The count slider is offset by 3, so the default of 20 shots sits at progress 17 and
		// progress 0 means 3 shots, the smallest count this dialog can store.
		bar.setProgress(burstMax - 3);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
			{
				int burstMax = progress + 3;
				prefs.putInt("burstNumMax",burstMax);
				
				countText.setText(burstMax + getString(R.string.count));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		
		
		Button okButton = (Button)layout.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissing fires the dismiss listener below.
				alertDialog.dismiss();
			}
		});
		
		//アラートダイアログが閉じた
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The row label is rebuilt from the stored gap on every dismissal, including back
				// presses and outside taps, so it reflects the last slider move.
				int burstTime = prefs.getInt("burstTime",100);
				int maxSpeed = 0;
				if (burstTime == maxSpeed)
				{
					burstLabel.setText(getString(R.string.max_speed));
				}
				else
				{
					int fps = 1000 / burstTime;
					burstLabel.setText(fps + getString(R.string.fps));
				}
			}
		});
		
		// Skips showing the dialog while the activity is finishing.
		if (!isFinishing())
		{
			alertDialog.show();
		}
	}
	
	//-----------------------------------------------------
	
	void showNotificationDialog()
	{
		listDialog = new ConfirmDialog(this);
		listDialog.setTitle(R.string.notification);
		
		String[] items = new String[] {getString(R.string.on),
									   getString(R.string.priority_only),
									   getString(R.string.off)};
		
		listDialog.showList(items,new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// Stored codes do not follow list order: on is 1, priority only is 2 and off is 0,
				// which matches refreshSettingsUi and the default of 1.
				if (position == 0)
				{
					prefs.putInt("notification",1);
					
					notificationLabel.setText(getString(R.string.on));
				}
				else if (position == 1)
				{
					prefs.putInt("notification",2);
					
					notificationLabel.setText(getString(R.string.priority_only));
				}
				else if (position == 2)
				{
					prefs.putInt("notification",0);
					
					notificationLabel.setText(getString(R.string.off));
				}
				
				listDialog.dismiss();
			}
		});
		
		listDialog.show();
	}
	
	//-----------------------------------------------------
	
	void confirmReset()
	{
		listDialog = new ConfirmDialog(this);
		listDialog.setTitle(getString(R.string.reset));
		listDialog.setMessage(getString(R.string.reset_alert));
		
		listDialog.setPositiveButton(getString(R.string.yes),new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All defaults are written and the controls refreshed before the dialog closes.
				resetSettings();
				
				listDialog.dismiss();
			}
		});
		
		listDialog.setNegativeButton(getString(R.string.cancel),null);
		
		listDialog.show();
	}
	
	//-----------------------------------------------------
	
	void showVolumeKeyDialog()
	{
		listDialog = new ConfirmDialog(this);
		listDialog.setTitle(R.string.volumekey);
		
		String[] items = new String[] {getString(R.string.shutter),
									   getString(R.string.zoom),
									   getString(R.string.exposure),
									   getString(R.string.burst),
									   getString(R.string.none)};
		
		listDialog.showList(items,new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// Positions 3 and 4 are stored as 4 and 3, so burst is code 4 and none is code 3;
				// refreshSettingsUi reads the codes back with the same swap.
				if (position == 0)
				{
					//シャッター
					prefs.putInt("volumeKey",0);
					
					volumeKeyLabel.setText(getString(R.string.shutter));
				}
				else if (position == 1)
				{
					//ズーム
					prefs.putInt("volumeKey",1);
					
					volumeKeyLabel.setText(getString(R.string.zoom));
				}
				else if (position == 2)
				{
					//露光調整
					prefs.putInt("volumeKey",2);
					
					volumeKeyLabel.setText(getString(R.string.exposure));
				}
				else if (position == 3)
				{
					//連写
					prefs.putInt("volumeKey",4);
					
					volumeKeyLabel.setText(getString(R.string.burst));
				}
				else if (position == 4)
				{
					//なし
					prefs.putInt("volumeKey",3);
					
					volumeKeyLabel.setText(getString(R.string.none));
				}
				
				listDialog.dismiss();
			}
		});
		
		listDialog.show();
	}
	
	//-----------------------------------------------------
	
	void refreshSettingsUi()
	{
		// Same millisecond-to-fps conversion as the burst dialog; the default of 100 shows as 10
		// fps.
		int burstTime = prefs.getInt("burstTime",100);
		int maxSpeed = 0;
		if (burstTime == maxSpeed)
		{
			burstLabel.setText(getString(R.string.max_speed));
		}
		else
		{
			int fps = 1000 / burstTime;
			burstLabel.setText(fps + getString(R.string.fps));
		}
		
		int aspect = prefs.getInt("aspect",0);
		// A stored value outside 0 to 3 leaves the label text unchanged; the volume-key and
		// notification chains below behave the same way for unknown codes.
		if (aspect == 0)
		{
			aspectLabel.setText(getString(R.string.aspect_169));
		}
		else if (aspect == 1)
		{
			aspectLabel.setText(getString(R.string.aspect_32));
		}
		else if (aspect == 2)
		{
			aspectLabel.setText(getString(R.string.aspect_43));
		}
		else if (aspect == 3)
		{
			aspectLabel.setText(getString(R.string.aspect_11));
		}
		
		int nightMode = prefs.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_NO);
		// Applying the stored mode on each refresh keeps this activity's theme matched to the
		// preference.
		AppCompatDelegate.setDefaultNightMode(nightMode);
		getDelegate().setLocalNightMode(nightMode);
		
		if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
		{
			// Setting the switch fires its listener, which finds the mode equal to the stored
			// value and so does not raise nightModeChanged.
			nightModeSwitch.setChecked(true);
		}
		else
		{
			nightModeSwitch.setChecked(false);
		}
		
		boolean isTouchShutterEnabled = prefs.getBoolean("touchShutter",false);
		touchShutterSwitch.setChecked(isTouchShutterEnabled);
		
		boolean vibrationEnabled = prefs.getBoolean("vibration",false);
		vibrationSwitch.setChecked(vibrationEnabled);
		
		boolean geoTagEnabled = prefs.getBoolean("geoTag",false);
		// If geo-tagging is stored as on while the cached permission is false, the switch listener
		// turns it off and asks for permission again.
		geoTagSwitch.setChecked(geoTagEnabled);
		
		boolean mirror = prefs.getBoolean("mirror",false);
		mirrorSwitch.setChecked(mirror);
		
		int volumeKey = prefs.getInt("volumeKey",0);
		if (volumeKey == 0)
		{
			volumeKeyLabel.setText(getString(R.string.shutter));
		}
		else if (volumeKey == 1)
		{
			volumeKeyLabel.setText(getString(R.string.zoom));
		}
		else if (volumeKey == 2)
		{
			volumeKeyLabel.setText(getString(R.string.exposure));
		}
		else if (volumeKey == 4)
		{
			volumeKeyLabel.setText(getString(R.string.burst));
		}
		else if (volumeKey == 3)
		{
			volumeKeyLabel.setText(getString(R.string.none));
		}
		
		String filePath = prefs.getString("path",app.defaultSavePath);
		// For display only, the internal storage root inside the path is replaced with a localized
		// name; the stored path itself is not changed.
		savePathLabel.setText(filePath.replace(app.internalStoragePath,getString(R.string.internal_memory)));
		
		int notification = prefs.getInt("notification",1);
		if (notification == 1)
		{
			notificationLabel.setText(getString(R.string.on));
		}
		else if (notification == 2)
		{
			notificationLabel.setText(getString(R.string.priority_only));
		}
		else if (notification == 0)
		{
			notificationLabel.setText(getString(R.string.off));
		}
		
		
		// Reloads unlock state before the isUnlocked queries below, so changes made on the
		// purchase screen appear on return.
		purchaseManager.refreshUnlocks();
		
		// Uses the same simple-class-name string that openPurchaseIfRequested matches against the
		// intent action.
		if (purchaseManager.isUnlocked(PurchaseActivity.class.getSimpleName()))
		{
			youHaveRemovedAdsLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			youHaveRemovedAdsLabel.setVisibility(View.GONE);
		}
		
		youHavePremiumVersionSwitch.setChecked(app.isPremium());
		
		// Each promoted package's badge follows that package name's unlock state, whether or not
		// its row is visible.
		if (purchaseManager.isUnlocked("com.app.pro01"))
		{
			silentVideoLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			silentVideoLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro2"))
		{
			textScannerLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			textScannerLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro4"))
		{
			qrCodeReaderLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			qrCodeReaderLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro3"))
		{
			idPhotoLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			idPhotoLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro6"))
		{
			flashlightLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			flashlightLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro5"))
		{
			compassLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			compassLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro9"))
		{
			calculatorLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			calculatorLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro8"))
		{
			magnifierLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			magnifierLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro7"))
		{
			timerLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			timerLabel.setVisibility(View.GONE);
		}
		
		if (purchaseManager.isUnlocked("com.app.pro10"))
		{
			weatherLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			weatherLabel.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Refreshing on every resume picks up edits made in FilePathActivity or PurchaseActivity,
		// and fills the controls for the first time after onCreate.
		refreshSettingsUi();
	}
}
