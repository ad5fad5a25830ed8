/*
 * Runs a full-screen home screen with three parts: a header drawn on a canvas (clock, date,
 * battery, cell and Wi-Fi bars), a body showing one of four views, and a footer of three image
 * buttons that switch the body. The four body views are a framed flashback photo and scrolling
 * grids of app, contact and URL buttons read from text files under the root folder. onCreate reads
 * settings into the options bit mask, then builds header, footer and body in that order, because
 * the body height is what the other two leave over. A self-rescheduling tickTask on the shared
 * Handler redraws the header and reloads the photo on each day change, when it also shows calendar
 * appointments. Button taps land in onClick, which uses the visible panel to decide whether a
 * button's extra string is a package to launch, a number to call or text, or a URL to view.
 * Incoming numbers delivered through onNewIntent get an Answer/Ignore dialog.
 */
package fennenix.zone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import fennenix.lib.CanvasView;
import fennenix.lib.KAlarm;
import fennenix.lib.KAudio;
import fennenix.lib.KBitmap;
import fennenix.lib.KDatabase;
import fennenix.lib.KDialog;
import fennenix.lib.KFile;
import fennenix.lib.KLayout;
import fennenix.lib.KService;
import fennenix.lib.dbs;

public class MainActivity extends Activity implements View.OnClickListener, KAlarm.OnAlarm {

	/**
	 * The layout currently set as content view: mainLayout normally, or smsLayout while a text
	 * message is being typed. onNewIntent and the SMS Send/Cancel buttons set it back to
	 * mainLayout.
	 */
	ViewGroup currLayout;
	/**
	 * True puts buttons in columns with the icon above the label; false gives one button per row
	 * with the icon at the left. The buttonTextSize initializer reads it, so only its value at
	 * construction affects that size.
	 */
	boolean gridStyle = true;
	int bodyBGColor = Color.GRAY;
	int buttonBGClr = Color.BLACK;
	int buttonTextClr = Color.WHITE;
	/**
	 * Null means addButtonsToLayout applies no extra margins around the buttons.
	 */
	Rect buttonMargins = null;
	Rect buttonPadding = new Rect( 2, 2, 2, 2 );
	/**
	 * Cell width used to work out grid columns: on a 1080-pixel-wide screen, 1080 / 80 gives 13
	 * columns.
	 */
	int buttonWidth = 80;
	/**
	 * Field initializers run in declaration order, so this sees gridStyle already set and yields
	 * 14.
	 */
	int buttonTextSize = gridStyle ? 14 : 20;
	/**
	 * Room for three text lines plus padding: (14 + 2) * 3 + 2 + 2 = 52 pixels. Changing the text
	 * size or padding later does not recompute it.
	 */
	int buttonTextHeight = (buttonTextSize + 2) * 3 + buttonPadding.top + buttonPadding.bottom;
	/**
	 * Icons are scaled to this square size, and it is added to buttonTextHeight, giving 52 + 48 =
	 * 100-pixel-tall grid cells.
	 */
	int iconSize = 48;
	/**
	 * Minutes between alarm beeps, read from settings; 0 means setAlarm and onAlarm do nothing.
	 */
	int alarmInterval = 0;

	/**
	 * Shared by tickTask, tap and the delayed showBodyView, so one
	 * removeCallbacksAndMessages(null) call in onStop, onDestroy or the exit long-press cancels
	 * all of them together.
	 */
	final Handler handler = new Handler();
	Runnable tickTask;
	/**
	 * Forces the next tick to read battery and Wi-Fi at once instead of waiting for a second
	 * divisible by 5; it is set on start or resume.
	 */
	boolean recheck = true;
	/**
	 * Pixel heights: the header is 64 when the app draws its own header and 0 in status-bar mode,
	 * the footer is 52, and the body gets the remaining screen height.
	 */
	int headerHeight = 0;
	int footerHeight = 0;
	int bodyHeight = 0;
	Point screenSize;
	KLayout mainLayout;
	CanvasView battery, header;
	TextView clock, date;
	ImageView contactButton, appButton, browserButton;
	Bitmap wallpaper;
	/**
	 * Source rectangle inside the wallpaper bitmap, cropped by loadWallpaper to the body's aspect
	 * ratio before drawing.
	 */
	Rect wallpaperRect = new Rect( 0,0,0,0 );
	 /**
	  * Camera model read from the photo's EXIF data and shown when the photo is tapped.
	  */
	 String wallPaperDesc;
	KLayout apps;
	ScrollView appScrollView, contactScrollView, urlScrollView;
	CanvasView photoView;
	int titlebarHeight = 60;
	int textSize = 18;
	boolean listAllApps = false;
	/**
	 * When true, ticks run only between onResume and onPause; otherwise they run from onStart to
	 * onStop.
	 */
	boolean battSaver = false;
	/**
	 * A positive value is a fixed delay in milliseconds that replaces the second-aligned tick
	 * schedule.
	 */
	int tickInterval = 0;
	/**
	 * Milliseconds that onStop sleeps through fix(), read from settings.
	 */
	int stopDelay = 0;

	/**
	 * Bit flags combined into options and tested with option(). OPT_TMP_ANDROID reveals the status
	 * bar briefly on each tap instead of keeping it shown.
	 */
	final int OPT_ANDROID = 0x01;
	final int OPT_TMP_ANDROID = 0x02;
	final int OPT_DATE = 0x04;
	final int OPT_YR = 0x08;
	final int OPT_24 = 0x10;
	final int OPT_SEC = 0x20;
	final int OPT_AMPM = 0x40;
	final int OPT_BATT = 0x80;
	/**
	 * readSettings ORs bits into this, with the date, year and battery settings defaulting to on.
	 */
	int options = 0x000;	// default = 12 hour clock, no seconds, no date, no battery/cell/wifi indicators

	/**
	 * Starting at -1 makes the first tick treat the minute and day as changed, so it redraws and
	 * runs the day-turn work.
	 */
	int  prevMin = -1, prevHour = -1, prevDay = -1;

	/**
	 * Contacts database loaded by populateContacts; onNewIntent searches it to turn an incoming
	 * number into a name.
	 */
	KDatabase db;

	// call this method to show some temporary info in a dialog box
	public void dbt( String text )
	{
		// Default splash duration of 1.5 seconds.
		dbt( text, 1.5 );
	}
	public void dbt( String text, double duration )
	{
		KDialog.splash( this, text, duration, true );
	}

	// and another to remember more-permanent info into a debug file
	public void dbf( String s )
	{
		dbs.dbf( s );
	}

	// shows some temporary info, and briefly reveals the status bar if so configured
	public void tap( String s )
	{
		dbt(s, 0.5);

		// Only applies when the app draws its own header. Fullscreen is cleared and restored 1.5
		// seconds later through the shared handler, so onStop can cancel the restore.
		if (option( OPT_TMP_ANDROID ) && header != null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			handler.postDelayed( new Runnable()
			{
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}, 1500 );
		}
	}




	// utility for post-run fix/delays
	private void fix() { fix(null); }
	/**
	 * A non-null string is only written to the debug file; null sleeps stopDelay milliseconds, and
	 * does nothing when that is 0.
	 */
	private void fix( String s )
	{
		if ( s != null )
			dbf( s );
		else if ( stopDelay > 0)
			SystemClock.sleep( stopDelay );
	}


	void showHeader( boolean show )
	{
		// header is null when the Android status bar was chosen before any header was built.
		if (header != null) {
			header.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
			header.invalidate();
		}
	}

	@Override
	public void onDestroy() {
		// Clearing alrm makes any late onAlarm call do nothing.
		if ( alrm != null ) alrm.cancel();
		alrm = null;
		// Drops the tick task and every delayed runnable before the activity goes away.
		handler.removeCallbacksAndMessages( null );
		KService.stop( this );
		// The listeners registered in initTimers and readSettings are removed here so they stop
		// calling into a destroyed activity.
		if ( phoneStateListener != null )
			telephonyManager.listen( phoneStateListener, PhoneStateListener.LISTEN_NONE );
		if ( gpsListener != null )
			( (LocationManager) getSystemService( Context.LOCATION_SERVICE ) ).removeUpdates( gpsListener );
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Without battery saver, ticks run for the whole visible span. Removing all callbacks here
		// also drops a pending delayed showBodyView and status-bar restore.
		if ( !battSaver )
			handler.removeCallbacksAndMessages( null );
		fix();
		super.onStop();
	}
	@Override
	public void onStart() {
		if ( !battSaver ) {
			// The first tick after a restart reads the battery at once; posting it after 200 ms
			// lets startup finish first.
			recheck = true;
			handler.postDelayed(tickTask, 200);
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		// With battery saver, ticking stops as soon as the activity loses focus and restarts in
		// onResume.
		if ( battSaver )
			handler.removeCallbacks( tickTask );
		showHeader( false );
		super.onPause();
	}

	@Override
	public void onResume() {
		if ( battSaver ) {
			recheck = true;
			handler.post( tickTask );
		}
		showHeader( true );
		super.onResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


	int flashBackUnit = Calendar.YEAR, flashBackCount = 1;
	Bitmap frame = null;

	@Override
	public void onBackPressed() {
		// While the photo is shown and flashbacks are active, Back steps one unit further into the
		// past. Example: count 2 (two years ago) becomes 3; if no photo is found before the
		// cutoff, the count wraps to 1. A count of 0 means photo.jpg is in use, and Back only
		// returns to the photo view.
		if (flashBackCount > 0 && photoView.getVisibility() == View.VISIBLE) {
			flashBackCount++;
			if (loadWallpaper( flashBackUnit ) == null) {
				flashBackCount = 1;
				loadWallpaper( flashBackUnit );
			}
			photoView.invalidate();
		}
		// From any other panel, Back just returns to the photo.
		showBodyView( photoView );
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys, so the activity never passes them on.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP   ||
			keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			keyCode == KeyEvent.KEYCODE_HOME        ||
			keyCode == KeyEvent.KEYCODE_POWER)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	private boolean option( int bit )
	{
		// Every bit in the mask must be set; for the single-bit constants above this is a plain
		// flag test.
		return (options & bit) == bit;
	}

	/**
	 * Created lazily by setAlarm on first use.
	 */
	KAlarm alrm = null;
	@Override  // for KAlarm.OnAlarm()
	public void onAlarm()
	{
		// Beeps and vibrates for 300 ms, then re-arms for the next slot, so the alarm repeats
		// every alarmInterval minutes until the activity is destroyed.
		if (alrm != null && alarmInterval > 0) {
			KAudio.beep();
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(300);
			// reset alarm
			setAlarm();
		}
	}

	private void setAlarm()
	{
		if (alarmInterval > 0) {
			if (alrm == null) alrm = new KAlarm( this );
			// next whole multiple of the interval
			Calendar C = Calendar.getInstance();
			// Slots are counted from the epoch, so they match local clock boundaries only when the
			// time-zone offset is a multiple of the interval.
			long m = C.getTimeInMillis();
			long a = 60 * 1000 * alarmInterval;
			// Rounds down to a whole slot and adds one. With a 15-minute interval, a = 900,000 and
			// m = 1,000,000 gives 1,000,000 / 900,000 * 900,000 + 900,000 = 1,800,000.
			m = m / a * a + a;
			// Fires 50 ms after the boundary, so the moment is already inside the new slot.
			alrm.set( 50 + m );
		}
	}

	/**
	 * Kept in a field so onDestroy can unregister it.
	 */
	LocationListener gpsListener = null;
	private void readSettings()
	{
		KDatabase db = new KDatabase( KFile.getRootFolder() + "/(FennenixZone)/Settings.txt" );
		alarmInterval = db.get( null, "alarmInterval", 0 );
		stopDelay = db.get( null, "stopDelay", 0 );
		// Any non-zero stored value turns battery saver on.
		battSaver = db.get( null, "battSaver", 0 ) != 0;

		// The same "android" key selects the mode: 1 keeps the status bar shown, 2 shows it only
		// briefly on taps, and anything else hides it.
		if( db.get( "header", "android", 0 ) == 1 )
			options |= OPT_ANDROID;
		if( db.get( "header", "android", 0 ) == 2 )
			options |= OPT_TMP_ANDROID;
		if( db.get( "header", "date", 1 ) == 1 )
			options |= OPT_DATE;
		if( db.get( "header", "year", 1 ) == 1 )
			options |= OPT_YR;
		if( db.get( "header", "battery", 1 ) == 1 )
			options |= OPT_BATT;
		if( db.get( "header", "24", 0 ) == 1 )
			options |= OPT_24;
		if( db.get( "header", "ampm", 0 ) == 1 )
			options |= OPT_AMPM;
		if( db.get( "header", "sec", 0 ) == 1 )
			options |= OPT_SEC;

		// optionally keep GPS location updates running
		{
		// A positive "gps" setting requests GPS fixes every 700 ms with no minimum distance. The
		// listener ignores the fixes, so the only effect is that the GPS keeps running.
		if ( db.get(null, "gps", 0) > 0 ) {
			LocationManager locationManager =
					(LocationManager) this.getSystemService( Context.LOCATION_SERVICE );

			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 700, 0,
													gpsListener = new LocationListener()
													{
														@Override
														public void onStatusChanged(
																String provider, int status,
																Bundle extras ) {
														}

														@Override
														public void onProviderDisabled( String provider ) {
														}

														@Override
														public void onProviderEnabled( String provider ) {
														}

														@Override
														public void onLocationChanged(
																Location loc ) {
														}
													} );
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set before any content view is created.
		KLayout.setScreenStyle( this, "Titleless Vertical" );

		// readSettings must run first, because setAlarm needs alarmInterval and building the UI
		// needs the options bits.
		readSettings();
		setAlarm();
		onCreate();
		KService.start( this );
	}

	/**
	 * Rebuilds the whole UI from scratch and can be called again.
	 */
	public void onCreate()
	{
		// in case of re-run-ability
		screenSize = KLayout.getScreenSize( this );
		// Resetting these makes the next tick redraw the clock and rerun the day-turn flashback
		// and appointment check.
		prevDay = prevHour = prevMin = -1;

		if (mainLayout != null) mainLayout.removeAllViews();
		mainLayout = new KLayout(this);
		// Header and footer must come before createBody, which subtracts their heights to size the
		// body.
		createHeader();
		createFooter();
		createBody();
		showBodyView( photoView );

		currLayout = mainLayout;
		setContentView( currLayout );

		// Keeps the header drawn above the body views.
		if (header != null)
			header.bringToFront();

		dbt( String.format( "%d X %d", screenSize.x, screenSize.y ), 0.5 );
		// Builds tickTask and the signal listener last; onStart then posts tickTask, so it has to
		// exist by then.
		initTimers();
	}

	// check for onNewIntent to handle calls...
	@Override
	public void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		String phoneNum = intent.getStringExtra( Intent.EXTRA_TEXT );
		// A null extra just returns to the main layout, for example from the SMS screen. An empty
		// string does nothing.
		if ( phoneNum == null )	setContentView( currLayout = mainLayout );
		else if (!phoneNum.isEmpty()) {
			Drawable pic = null;
			// Contacts are stored in adorned form by populateContacts, so the incoming number is
			// adorned the same way to match: "5551234567" becomes "(555) 123-4567".
			phoneNum = adornPhoneNumber( phoneNum, true );
			// Uses the db field that populateContacts filled during createBody.
			String name = db.find( "cell#", phoneNum );
			if ( name != null ) {
				phoneNum = name;
				// The contact photo file is named after the contact's record name.
				pic = Drawable.createFromPath( Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/(Contacts)/" + phoneNum + ".jpg" );
			}
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle( phoneNum );
			if (pic != null)
				b.setIcon( pic );
			b.setPositiveButton("Answer", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Sends a press and then a release of the headset hook as two ordered
					// media-button broadcasts, then turns on the speakerphone.
					Intent headsetHookIntent = new Intent( Intent.ACTION_MEDIA_BUTTON );
					KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
					headsetHookIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
					sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");

					headsetHookIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
					headsetHookIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
					sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");

					enableSpeakerPhone( true );
				}
			});

			b.setNegativeButton("Ignore", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// 'e' selects endCall in modifyCall.
					modifyCall( 'e' );
				}
			});

			AlertDialog ad = b.create();
			ad.show();
		}
	}

	private Bitmap loadWallpaper(int flashbackUnit)
	{
		// Returns early without touching wallpaper when year flashbacks are off; createBody then
		// retries with months.
		if ( flashbackUnit == Calendar.YEAR && !option( OPT_YR ) ) return null;

		float megs = 0.2f;
		String wpf = KFile.getRootFolder() +"/(FennenixZone)/photo.jpg";
		// A photo.jpg in the app folder takes priority: it sets flashBackCount to 0, which turns
		// off Back and long-press stepping and the daily reload.
		wallpaper = KBitmap.loadImageFile( wpf, megs, "autoRotate" );
		if (wallpaper != null) flashBackCount = 0;

		// if can't find any photos yet, and flash-backs desired
		if ( wallpaper == null && flashbackUnit > 0) {
			// Fixed cutoff date: the backward search stops once it passes this day.
			Calendar SW_Orig = Calendar.getInstance();
				SW_Orig.set( Calendar.DAY_OF_MONTH, 1 );
				SW_Orig.set( Calendar.MONTH, Calendar.NOVEMBER );
				SW_Orig.set( Calendar.YEAR, 2018 );

			Calendar C = Calendar.getInstance();
			// Start point is the current moment minus the count in the chosen unit. Calendar.set
			// is lenient, so month 1 minus 3 rolls back into the previous year.
			C.set( flashbackUnit, C.get( flashbackUnit ) - Math.abs( flashBackCount ) );

			// Walks backward until a dated photo file exists or the cutoff is passed. A missing
			// year folder drops a whole year and keeps the month and day; a missing day file steps
			// back one day.
			while ( C.compareTo( SW_Orig ) >=0 ) {
				wpf = String.format(	"%s/(KaimanaZone)/(photos)/%d",
										KFile.getRootFolder(), C.get( Calendar.YEAR ) );
				// skip back a year when that year's folder doesn't exist
				if ( new File( wpf ).exists() ) {
					// Inside the year folder, files are named by year, two-digit month and
					// two-digit day with a .jpg extension.
					wpf = String.format( "%s/(KaimanaZone)/(photos)/%d/%d.%02d.%02d.jpg", KFile.getRootFolder(),
										 C.get( Calendar.YEAR ), C.get( Calendar.YEAR ), C.get( Calendar.MONTH ) + 1, C.get( Calendar.DATE ) );

					// got one
					if ( new File( wpf ).exists() ) {
						wallpaper = KBitmap.loadImageFile( wpf, megs, "autoRotate" );
						break;
					}
					// nope, next photo day back
					C.set( Calendar.DAY_OF_MONTH, C.get( Calendar.DAY_OF_MONTH ) - 1 );

				} else
					C.set( Calendar.YEAR, C.get( Calendar.YEAR ) - 1 );
			}
		}
		// get its EXIF tag for model # for desc
		if (wallpaper != null) try {
			// wpf now holds the path of whichever file was loaded. EXIF read failures are ignored,
			// leaving the previous description in place.
			wallPaperDesc = new ExifInterface( wpf ).getAttribute( ExifInterface.TAG_MODEL );
		} catch (Exception ex) {}

		// fit the wallpaper rect to the body's aspect ratio
		if (wallpaper != null){
			// Starts from the full bitmap bounds, using inclusive right and bottom edges.
			wallpaperRect.set( 0, 0, wallpaper.getWidth() - 1, wallpaper.getHeight() - 1 );
			// Crops to the body's width/height ratio, for example 1080 / 1804 on a 1920-pixel-tall
			// screen with the app's own header.
			KBitmap.adjustRect( wallpaperRect, (double) screenSize.x / bodyHeight );
		}

		return wallpaper;
	}

	private void createHeader()
	{
		// Stays 0 in status-bar mode, so the body takes the header's space.
		headerHeight = 0;

		// either use the Android status bar, or create own header
		if ( option( OPT_ANDROID ) ) {
			// keep the notification status bar visible
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			// Screen size is re-read after changing the fullscreen flag, because the usable height
			// depends on it.
			screenSize = KLayout.getScreenSize( this );

			date = clock = null;
			battery = null;
			return;
		}

		// nope, have own real header used
		headerHeight = titlebarHeight + 4;

		// remove notification bar
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// Re-read after the fullscreen flag change, as above.
		screenSize = KLayout.getScreenSize( this );

		// header text/battery area
		header = new CanvasView( this );
		// Id 72 is what the divider below the header anchors to.
		header.setId( 72 );
		mainLayout.addView( header, new int[]{RelativeLayout.ALIGN_PARENT_TOP, 94}, screenSize.x, titlebarHeight );
		// header
		header.setListener( new CanvasView.CanvasViewListener()
		{
			@Override
			public boolean onTouchEvent( CanvasView v, MotionEvent m )
			{
				// Consumes touches so they don't fall through to the body.
				return true;
			}

			@Override
			public boolean onDraw( CanvasView v, Canvas c )
			{
				// Resets the view's rectangle before each draw, since drawHeader positions items
				// from v.rect.right.
				v.resetRect();
				drawHeader( v, c );
				return true;
			}
		} );

		// A 4-pixel black line under the 60-pixel title bar, which together make headerHeight 64.
		mainLayout.addDivider( 0, new int[]{RelativeLayout.BELOW, 72}, screenSize.x, 4 ).setBackgroundColor( Color.BLACK );
	}

	private void createFooter() {
		// The 48-pixel side margins apply only to the centred contacts button and are cleared
		// again right after it.
		mainLayout.setMargins( new Rect( 48, 0, 48, 0 ) );
		// footer objects
		contactButton = mainLayout.addImageView( 67, new int[]{RelativeLayout.CENTER_HORIZONTAL, 94, RelativeLayout.ALIGN_PARENT_BOTTOM, 94}, 0, 0 );
		// Ids 67 (contacts, centred), 65 (apps, to its left) and 66 (browser, to its right) anchor
		// the footer row.
		contactButton.setImageResource( R.drawable.contacts48 );
		contactButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick( View v ) {
						// A tap opens the contacts panel, or returns to the photo if the panel is
						// already showing.
						toggleBodyView( contactScrollView );
					}
				} );
		contactButton.setOnLongClickListener(
				new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick( View v )
					{
						// A long press exits the app, cancelling every pending handler task first.
						handler.removeCallbacksAndMessages( null );
						KLayout.exitApp( MainActivity.this );
						return true;
					}
				} );
		mainLayout.setMargins( null ); // no margins for the others...

		appButton = mainLayout.addImageView( 65, new int[]{RelativeLayout.LEFT_OF, 67, RelativeLayout.ALIGN_PARENT_BOTTOM, 94}, 0, 0 );
		appButton.setImageResource( R.drawable.apps48 );
		appButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				toggleBodyView( appScrollView );
			}
		});
		appButton.setOnLongClickListener( new View.OnLongClickListener() {
			@Override
			public boolean onLongClick( View v ) {
				// Switches between the curated apps.txt list and all launchable apps, rebuilds the
				// panel and shows it.
				listAllApps = !listAllApps;
				populateApps( apps, iconSize );
				showBodyView( appScrollView );
				return true;
			}
		});

		browserButton = mainLayout.addImageView( 66, new int[]{RelativeLayout.RIGHT_OF, 67, RelativeLayout.ALIGN_PARENT_BOTTOM, 94}, 0, 0 );
		browserButton.setImageResource( R.drawable.globe48 );
		browserButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				toggleBodyView( urlScrollView );
			}
		});
		browserButton.setOnLongClickListener( new View.OnLongClickListener() {
			@Override
			public boolean onLongClick( View v ) {
				// Consumes the long press and does nothing.
				return true;
			}
		});
		// Divider id 70 sits above the footer buttons; all four body views are placed above it.
		mainLayout.addDivider( 70, new int[]{RelativeLayout.ABOVE, 67}, 0, 4 );
		footerHeight = 52;
	}
	private void createBody() {
		// setup decor
		bodyHeight = screenSize.y - footerHeight - headerHeight;
		// Frame image drawn over the photo.
		frame = KBitmap.loadImageFile( getResources(), R.drawable.photoframe );
		// Tries a photo from one year back first; if year flashbacks are off or none is found,
		// falls back to one month back.
		flashBackCount = 1;
		flashBackUnit = Calendar.YEAR;
		if ( loadWallpaper( flashBackUnit ) == null ) {
			flashBackUnit = Calendar.MONTH;
			loadWallpaper( flashBackUnit );
		}

		// body text/photo view
		photoView = new CanvasView( this,
									new CanvasView.CanvasViewListener() {
										@Override
										public boolean onTouchEvent(CanvasView v, MotionEvent m) {
											return true;
										}

										@Override
										public boolean onDraw(CanvasView v, Canvas c) {
											// With no wallpaper loaded, the view stays blank.
											if (wallpaper != null) {
												v.resetRect();
												// draw the image
												c.drawBitmap(wallpaper, wallpaperRect, v.rect, null );
												// frame overlay
												if ( frame != null ) c.drawBitmap( frame, null, v.rect, null );
											}

											return true;
										}
									} );

		photoView.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						// A tap shows the camera model plus the age, for example "(2 Years ago)";
						// the count is 0 when photo.jpg is used, which drops the age part.
						if ( wallPaperDesc != null )
							tap(wallPaperDesc +
								( flashBackCount > 0 ?
										String.format( "\n\n(%d %s%s ago)",
													   flashBackCount, flashBackUnit == Calendar.MONTH ? "Month" : "Year",
													   flashBackCount > 1 ? "s" : "" )
									: "" ) );
					}
				} );

		photoView.setOnLongClickListener(
				new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick( View view )
					{
						// A long press steps further back exactly as onBackPressed does.
						if ( flashBackCount > 0 ) {
							flashBackCount++;
							if ( loadWallpaper( flashBackUnit ) == null ) {
								flashBackCount = 1;
								loadWallpaper( flashBackUnit );
							}
							photoView.invalidate();
						}
						return true;
					}
				} );

		// Each panel is a vertical KLayout inside a ScrollView with ids 99, 97 and 98, filled once
		// here and later refilled only by populateApps.
		KLayout contacts = new KLayout( this, "Vertical" );
		contacts.setBackgroundColor( bodyBGColor );
		contactScrollView = new ScrollView( this );
		contactScrollView.setId( 99 );
		contactScrollView.addView( contacts );
		populateContacts( contacts, iconSize );

		apps = new KLayout( this, "Vertical" );
		apps.setBackgroundColor( bodyBGColor );
		appScrollView = new ScrollView( this );
		appScrollView.setId( 97 );
		appScrollView.addView( apps );
		populateApps( apps, iconSize );

		KLayout urls = new KLayout( this, "Vertical" );
		urls.setBackgroundColor( bodyBGColor );
		urlScrollView = new ScrollView( this );
		urlScrollView.setId( 98 );
		urlScrollView.addView( urls );
		populateBrowser( urls, iconSize );

		// All four views share the same place above divider 70; showBodyView leaves exactly one of
		// them visible.
		mainLayout.addView( photoView, new int[]{RelativeLayout.ABOVE, 70}, screenSize.x, bodyHeight );
		mainLayout.addView( appScrollView, new int[]{RelativeLayout.ABOVE, 70}, screenSize.x, bodyHeight );
		mainLayout.addView( contactScrollView, new int[]{RelativeLayout.ABOVE, 70}, screenSize.x, bodyHeight );
		mainLayout.addView( urlScrollView, new int[]{RelativeLayout.ABOVE, 70}, screenSize.x, bodyHeight );
	}
	private void toggleBodyView( View v )
	{
		// Tapping a footer button a second time returns to the photo. A panel being opened is
		// first scrolled back to its top.
		if ( v.getVisibility() == View.VISIBLE )
			showBodyView( photoView );
		else {
			v.scrollTo( 0, 0 );
			showBodyView( v );
		}
	}

	private void showBodyView( View v )
	{
		// Hides every view except the target, then shows the target, so exactly one body view is
		// visible afterwards.
		if ( v != photoView ) photoView.setVisibility( View.INVISIBLE );
		if ( v != appScrollView ) appScrollView.setVisibility( View.INVISIBLE );
		if ( v != contactScrollView ) contactScrollView.setVisibility( View.INVISIBLE );
		if ( v != urlScrollView ) urlScrollView.setVisibility( View.INVISIBLE );

		v.setVisibility( View.VISIBLE );
	}

	/**
	 * Same as above, but run on the handler after delay ms; onClick uses 500 ms so the panel
	 * switch happens after the launch starts.
	 */
	private void showBodyView( final View v, int delay )
	{
		Runnable task = new Runnable()
		{
			public void run() {
				showBodyView( v );
			}
		};

		handler.postDelayed( task, delay );
	}

	private void drawHeader( CanvasView v, Canvas c )
	{
		int x, y;
		Locale loc = Locale.US;
		Calendar C = Calendar.getInstance();
		int mn = C.get( Calendar.MINUTE );
		int hr = C.get( Calendar.HOUR_OF_DAY );

		if ( !option( OPT_24) ) {
			// In 12-hour mode, 0 becomes 12 and 13 to 23 become 1 to 11.
			if ( hr == 0 ) hr = 12;
			if ( hr > 12 ) hr -= 12;
		}

		int sc = C.get( Calendar.SECOND );
		// Weekday, "Mon d" and, if enabled, the year are stacked at the left edge at baselines 16,
		// 32 and 48 pixels.
		if ( option( OPT_DATE ) ) {
			v.textpaint.setColor( Color.LTGRAY );
			v.textpaint.setTypeface( Typeface.SANS_SERIF );
			v.textpaint.setTextSize( 16 );

			x = 0;
			String s = C.getDisplayName( Calendar.DAY_OF_WEEK, Calendar.SHORT, loc );
			float dy = 16;
			y = 0 + (int) ( 1 * dy );
			c.drawText( s, x, y, v.textpaint );

			s = String.format( "%s %d", C.getDisplayName( Calendar.MONTH, Calendar.SHORT, loc ), C.get( Calendar.DAY_OF_MONTH ) );
			y += (int) ( 1 * dy );
			c.drawText( s, x, y, v.textpaint );

			if ( option( OPT_YR ) ) {
				s = String.format( "%d", C.get( Calendar.YEAR ) );
				y += (int) ( 1 * dy );
				c.drawText( s, x, y, v.textpaint );
			}
		}

		if ( option( OPT_BATT ) ) {
			// Indexed by level / 20: 0 to 19 red, through 80 to 99 green, and 100 gives index 5,
			// which is why green appears twice. A value of -1 also gives index 0, since -1 / 20 is
			// 0 in integer division.
			final int[] colors = {
					Color.RED,
					Color.rgb( 0xFF, 0x80, 0x00 ), // ORANGE
					Color.YELLOW,
					Color.rgb( 0x80, 0xC8, 0x00 ), // LIGHTGREEN
					Color.GREEN,
					Color.GREEN
			};

			// Splits the 60-pixel title bar into three rows at 0, 20, 40 and 60 for battery, cell
			// and Wi-Fi; each grey box leaves a 2-pixel gap on both edges.
			float[] G = new float[ 4 ];
			G[ 0 ] = 0;
			G[ 1 ] = titlebarHeight * 1 / 3;
			G[ 2 ] = titlebarHeight * 2 / 3;
			G[ 3 ] = titlebarHeight * 3 / 3;

			v.paint.setColor( Color.LTGRAY );
			c.drawRect( v.rect.right - 64, 0 + 2 + G[ 0 ], v.rect.right, G[ 1 ] - 2, v.paint );
			c.drawRect( v.rect.right - 64, 0 + 2 + G[ 1 ], v.rect.right, G[ 2 ] - 2, v.paint );
			c.drawRect( v.rect.right - 64, 0 + 2 + G[ 2 ], v.rect.right, G[ 3 ] - 2, v.paint );

			v.textpaint.setTextSize( 11 );
			v.textpaint.setColor( Color.BLACK );
			v.textpaint.setTypeface( Typeface.MONOSPACE );

			// A negative battLevel marks charging; the magnitude is the percentage.
			boolean isCharging = battLevel < 0;
			int level = Math.abs( battLevel );
			v.paint.setColor( colors[ level / 20 ] );

			if ( level > 0 )
				c.drawRect(
						v.rect.right - 64 + 1, 0 + 1 + ( G[ 0 ] + 2 ),
						v.rect.right - (64 - 64 * level / 100), G[ 1 ] - 3, v.paint );
			c.drawText(
					String.format( "%s:%3d%%", isCharging ? "CHRG" : "BATT", level ),
					v.rect.right - 64, G[ 1 ] - 6, v.textpaint );

			// Cell level is 0 to 99 from the signal listener, or -1 in airplane mode, which shows
			// "off".
			level = cellSignal;
			v.paint.setColor( colors[ level / 20 ] );

			if ( level > 0 ) {
				c.drawRect( v.rect.right - 64 + 1, 0 + 1 + ( G[ 1 ] + 2 ),
							v.rect.right - ( 64 - 64 * level / 100 ), G[ 2 ] - 3, v.paint );
			}
			if ( cellSignal < 0 )
				c.drawText( "CELL: off", v.rect.right - 64, G[ 2 ] - 6, v.textpaint );
			else
				c.drawText(
						String.format( "CELL:%3d%%", level ),
						v.rect.right - 64, G[ 2 ] - 6, v.textpaint );

			// Wi-Fi level is 0 to 99, or -1 when Wi-Fi is disabled, which shows "off".
			level = wifiSignal;
			v.paint.setColor( colors[ level / 20 ] );

			if ( level > 0 ) {
				c.drawRect( v.rect.right - 64 + 1, 0 + 1 + ( G[ 2 ] + 2 ),
							v.rect.right - ( 64 - 64 * level / 100 ), G[ 3 ] - 3, v.paint );
			}
			if ( wifiSignal < 0 )
				c.drawText( "WIFI: off", v.rect.right - 64, G[ 3 ] - 6 , v.textpaint );
			else
				c.drawText(
						String.format( "WIFI:%3d%%", level ),
						v.rect.right - 64, G[ 3 ] - 6 , v.textpaint );
		}

		v.textpaint.setColor( Color.WHITE );
		v.textpaint.setTextSize( 48 );
		String s;
		if ( option( OPT_24 ) ) {
			if ( option( OPT_SEC ) )
				s = String.format( "%02d:%02d:%02d", hr, mn, sc );
			else
				s = String.format( "%02d:%02d", hr, mn );
		}
		else {
			if ( option( OPT_SEC ) )
				s = String.format( "%d:%02d:%02d", hr, mn, sc );
			else if ( option( OPT_AMPM ) )
				s = String.format( "%d:%02d %s", hr, mn, C.getDisplayName( Calendar.AM_PM, Calendar.SHORT, loc ) );
			else
				s = String.format( "%d:%02d", hr, mn );
		}
		v.textpaint.setTypeface( Typeface.SANS_SERIF );
		// Centred horizontally: x = (width - text width) / 2, with the baseline 4 pixels above the
		// title bar's bottom.
		c.drawText(s, (int)((v.width - v.textpaint.measureText( s )) / 2.0f), titlebarHeight - 4, v.textpaint );

		// bottom horizontal divider in header
		v.paint.setColor( Color.LTGRAY );
		// One-pixel light-grey line along the header's bottom edge.
		c.drawRect( 0, v.height - 1, v.width, v.height, v.paint );
	}


	@Override
	public void onClick( View view )
	{
		// non-null & non-empty button?
		String s = ((Button)view).getText().toString().trim();
		// Empty-label buttons are the grid padding from addButtonsToLayout and do nothing.
		if ( s.isEmpty() ) return;

		// start the app/contact/url, returning showing photo view
		showBodyView( photoView, 500 );


		// The visible panel decides what the button's extra means. All three branches first
		// schedule the return to the photo view 500 ms later.
		if ( appScrollView.getVisibility() == View.VISIBLE ) {
			try {
				String ex = ((ButtonEx)view).extra;
				String params = null;
				// allow for auto start PARAMS to be used by app itself
				int p = ex.indexOf( " /" );
				// An extra of "com.x.y /go" splits into package "com.x.y" and PARAMS "/go". p must
				// be above 0, so a " /" at the very start is not treated as a split point.
				if ( p > 0 ) {
					params = ex.substring( p + 1 );
					ex = ex.substring( 0, p );
				}
				Intent I;
				// Device Settings has no launch intent of its own and opens the system settings
				// screen instead.
				if ( ex.contentEquals( "com.android.settings" ) )
					I = new Intent( android.provider.Settings.ACTION_SETTINGS );
				else
					I = getPackageManager().getLaunchIntentForPackage( ex );
				if ( params != null ) I.putExtra( "PARAMS", params );

				startActivity( I );
			}
			catch ( Exception ex ) {
				dbt( ex.toString() );
				dbf( ex.toString() );
			}
		}

		else if ( contactScrollView.getVisibility() == View.VISIBLE ) {
			// The contact's number is the extra, and the confirm text is the label plus the
			// number. KeyPad has a null extra, which leads to a plain dial screen through
			// placeCall.
			String ex = ((ButtonEx)view).extra;
			// extra holds the phone number
			Call_or_Text( ex, ex != null ? ( s + "\n" + ex ) : null );
		}
		else if ( urlScrollView.getVisibility() == View.VISIBLE ) {

			// load up the file and go
			try {
				String ex = ((ButtonEx)view).extra;
				Intent I = new Intent( Intent.ACTION_VIEW, Uri.parse( ex ) );

				if ( ex.startsWith( "file://" ) || ex.startsWith( "/" ) ) {
					File f = new File( ex.replace( "file:///", "/" ).replace( "file://", "/" ) );
					I = new Intent( Intent.ACTION_VIEW, Uri.fromFile( f ) );
					I.setDataAndType( Uri.fromFile( f ), KFile.getMimeType( f.getAbsolutePath() ) );
				}
				startActivity( I );
			}
			catch ( Exception ex ) {
				dbt(ex.toString());
				dbf(ex.toString());
			}
		}
	}

	/**
	 * Header indicator values: battLevel is a percentage that is negative while charging; the
	 * signals are 0 to 99, or -1 when off.
	 */
	int cellSignal = 0, wifiSignal = 0;
	int battLevel = 0;
	private void initTimers()
	{
		// for header usage meter bar/indicators
		wifiManager = (WifiManager)getSystemService( Context.WIFI_SERVICE );
		// A null TelephonyManager simply leaves cellSignal at 0.
		telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
		if ( telephonyManager != null )
			telephonyManager.listen(
					phoneStateListener = new PhoneStateListener()
					{
						@Override
						public void onSignalStrengthsChanged( SignalStrength signalStrength )
						{
							super.onSignalStrengthsChanged( signalStrength );
							// GSM strength is reported as 0 to 31, or 99 when unknown. 67 * log10
							// maps 31 to 99 and 10 to 67, while 1, 0 and 99 all end at 0.
							int cs = signalStrength.getGsmSignalStrength();
							if ( isAirplaneModeOn() )
								cellSignal = -1;
							else if ( cs > 0 && cs <= 31 )
								cellSignal = (int) ( 67 * Math.log10( cs ) );
							else
								cellSignal = 0;
						}
					}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS );

		// periodic ticks for clock/battery
		tickTask = new Runnable()
		{
			public void run() {
				// Runs every second on the shared handler, reposting itself at the end.
				int ms, sc, mn, hr, dy;
				Calendar C = Calendar.getInstance();
				long M = C.getTimeInMillis();

				ms = C.get( Calendar.MILLISECOND );
				sc = C.get( Calendar.SECOND );
				mn = C.get( Calendar.MINUTE );
				hr = C.get( Calendar.HOUR_OF_DAY );
				dy = C.get( Calendar.DAY_OF_YEAR );

				// if day turned
				if ( dy != prevDay ) {
					// auto flashback every date turning over
					if ( photoView != null && flashBackCount > 0 ) {
						// A day change resets the flashback to one unit back and reloads the
						// photo, unless photo.jpg is in use (count 0).
						flashBackCount = 1;
						loadWallpaper( flashBackUnit );
						photoView.invalidate();
					}

					// check calendar for remarks/events/tasks/reminders...
					KDatabase db = new KDatabase( Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/Calendar.txt" );
					//  get events for today
					String s = db.get(
							String.format( "%d", C.get( Calendar.YEAR ) ),
							String.format( "%02d-%02d", C.get( Calendar.MONTH ) + 1, C.get( Calendar.DAY_OF_MONTH ) ),
							"" );
					// format for display, if any (\n meaning newline, etc)
					s = s.trim().replace( "\\n", "\n" ).replace( "[Schengen]\n", "" );
					// The calendar file has year sections and "MM-dd" keys; literal \n in an entry
					// becomes a line break.
					if ( !s.isEmpty() ) s = "Today:\n" + s;
					// and for tomorrow as well
					C.add( Calendar.DATE, 1 );
					// Reads tomorrow's entry the same way after moving C forward one day.
					String s2 = db.get(
							String.format( "%d", C.get( Calendar.YEAR ) ),
							String.format( "%02d-%02d", C.get( Calendar.MONTH ) + 1, C.get( Calendar.DAY_OF_MONTH ) ),
							"" );
					// format for display, if any (\n meaning newline, etc)
					s2 = s2.trim().replace( "\\n", "\n" ).replace( "[Schengen]\n", "" );
					// Moves C back to today so it matches the field values read earlier.
					C.add( Calendar.DATE, -1 );
					// The dialog shows only when today or tomorrow has an entry.
					if ( !s2.isEmpty() ) s += "\n\nTomorrow:\n" + s2;

					// if have any events today or tomorrow then alert the user
					if ( !s.isEmpty() )
						KDialog.dlg( MainActivity.this, getResources().getDrawable( R.drawable.ic_launcher ), "Appointments",
										 s, null, "OK", null, true, null );
				}

				// for battery usage level
				if ( header != null && ( sc % 5 == 0 || recheck ) ) {
					// Runs only with the app's own header, every fifth second or right after start
					// or resume.
					recheck = false;

					// Registering a null receiver returns the last sticky battery broadcast
					// without listening for more.
					Intent batteryIntent = registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
					if ( batteryIntent != null ) {
						// Converted to a percentage: level 45 of scale 100 gives 45, and plugged
						// in gives -45.
						battLevel = batteryIntent.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 ) * 100 /
									batteryIntent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );

						// if charging then a neg number for an indicator
						int plugged = batteryIntent.getIntExtra( BatteryManager.EXTRA_PLUGGED, 0 );
						if ( plugged != 0 ) battLevel *= -1;
					}
					// RSSI is mapped onto 100 levels, 0 to 99.
					if ( wifiManager != null )
						wifiSignal = wifiManager.isWifiEnabled() ?
								WifiManager.calculateSignalLevel( wifiManager.getConnectionInfo().getRssi(), 100 ) : -1;

					header.invalidate();
				}

				// update clock once a minute when showing only Hours:Mins
				if ( option( OPT_SEC ) || mn != prevMin ) {
					// In minutes-only mode, the clock redraws once per minute change; with seconds
					// shown, it redraws every tick.
					if ( header != null )
						header.invalidate();
				}

				// The stored values are compared on the next tick to detect minute and day
				// changes.
				prevMin = mn;
				prevHour = hr;
				prevDay = dy;

				// schedule the next tick near the start of the next second
				ms += (Calendar.getInstance().getTimeInMillis() - M);
				// If over a second passed, the delay below works out to 0 and the next tick runs
				// at once.
				if ( ms >= 1000 ) ms = 1000 + 10;

				// Aims for about 10 ms into the next second: a clock at 300 ms plus 20 ms of work
				// gives 1000 - 320 + 10 = 690 ms.
				handler.postDelayed( this, ( tickInterval > 0 ? tickInterval : 1000L - ms + 10 ) );
			}
		};
	}

	TelephonyManager telephonyManager = null;
	PhoneStateListener phoneStateListener = null;
	WifiManager wifiManager = null;

	private boolean isAirplaneModeOn()
	{
		// Reads the Global airplane key through Settings.System; a missing value counts as off.
		return Settings.System.getInt(
				getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0 ) != 0;
	}

	private void listCallLog()
	{
	}

	/**
	 * Strips parentheses, dashes, dots and spaces. With adorn set, 11 digits become "1 (555)
	 * 123-4567", 10 become "(555) 123-4567" and 7 become "123-4567"; other lengths stay bare. Null
	 * returns null.
	 */
	public String adornPhoneNumber(String number, boolean adorn)
	{
		String s = number == null ? null :
				   number.replace("(", "").replace(")", "").replace("-", "").replace(".", "").replace(" ", "");

		if (s != null && adorn) {
			if (s.length() ==11)
				s = s.substring(0, 1) + " (" + s.substring( 1, 4 ) + ") " +
					s.substring( 4, 7 ) + "-" + s.substring( 7, 11 );
			else if (s.length() ==10)
				s = "(" + s.substring( 0, 3 ) + ") " +
					s.substring( 3, 6 ) + "-" + s.substring( 6, 10 );
			else if (s.length() ==7)
				s = s.substring( 0, 3 ) + "-" + s.substring( 3, 7 );
		}
		return s;
	}

	public void Call_or_Text( final String number, final String verify )
	{
		// Strips formatting so the tel: URI carries digits only.
		final String n = adornPhoneNumber( number, false );

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage( verify );

		// Call, Text and Cancel; Text opens the typing screen because it passes a null message.
		b.setPositiveButton( "Call", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				placeCall( n, null );
			}
		});

		b.setNeutralButton( "Text", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				sendTextMsg( n, null );
			}
		});
		b.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		// The message may be null, and the dialog then shows only buttons.
		b.show();
	}

	public void placeCall( final String number, final String verify )
	{
		Intent i;
		final String n = adornPhoneNumber( number, false );

		// A non-null verify text asks Yes/No first; Yes calls this method again without it.
		if ( verify != null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage( verify );

			b.setPositiveButton( "Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					placeCall( n, null );
				}
			});
			b.setNegativeButton( "No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});

			b.show();
		}
		else {
			// A null number opens the dial pad; otherwise it dials the number directly.
			i = n == null ? new Intent(Intent.ACTION_DIAL) : new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + n ));
			startActivity( i );
		}
	}

	public void modifyCall(char action) // a|s|e = answer|silence|end
	{
		try {
			TelephonyManager tm = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
			// Uses reflection to get the hidden telephony object from the TelephonyManager, then
			// calls one of its methods by name. Any failure is only shown briefly.
			Class c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);

			Object telephonyService = m.invoke(tm); // Get the internal ITelephony object

			c = Class.forName(telephonyService.getClass().getName()); // Get its class
			// 'a' answers and 's' silences; any other character ends the call.
			m = c.getDeclaredMethod(action == 'a'?"answerRingingCall":action == 's'?"silenceRinger":"endCall"); // Get the "answerRingingCall"/"silenceRinger"/"endCall" method
			m.setAccessible(true); // Make it accessible
			m.invoke(telephonyService); // invoke
		}
		catch ( Exception e ) {
			dbt(e.toString());
		}
	}

	public void enableSpeakerPhone(boolean enabled)
	{
		AudioManager am = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		am.setSpeakerphoneOn( enabled );
	}

	KLayout smsLayout = null;
	/**
	 * A null msg shows a compose screen, whose Send button calls this method again with the typed
	 * text.
	 */
	public void sendTextMsg( final String number, final String msg )
	{
		// no message yet: let the user type one
		if ( msg == null ) {
			// One layout is reused for every compose and cleared each time.
			if ( smsLayout == null ) smsLayout = new KLayout( this );
			smsLayout.removeAllViews();
			// add accept/cancel buttons
			final Button send = smsLayout.addButton( 115, new int[]{RelativeLayout.ALIGN_PARENT_LEFT, 94}, 0, 0, "Send" );
			Button cancel = smsLayout.addButton( 0, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, 94}, 0, 0, "Cancel" );
			// edit area for the message
			final EditText et = smsLayout.addEditText( 116, new int[]{RelativeLayout.BELOW, 115}, screenSize.x, screenSize.y / 2, "" );
			// show multi lines
			et.setGravity( Gravity.TOP | Gravity.LEFT );
			et.setSingleLine( false );
			// Swaps the whole content view until Send or Cancel restores mainLayout.
			setContentView( currLayout = smsLayout );
			KLayout.showKeyboard( this, et );

			send.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick( View view )
						{
							// An empty typed text reaches the empty-message case and sends
							// nothing.
							String m = et.getText().toString();
							sendTextMsg( number, m );
							KLayout.hideKeyboard( MainActivity.this, et );
							setContentView( currLayout = mainLayout );
						}
					}
			);
			cancel.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick( View view )
						{
							KLayout.hideKeyboard( MainActivity.this, et );
							setContentView( currLayout = mainLayout );
						}
					}
			);
		}
		else if ( !msg.isEmpty() ) {
			SmsManager smsManager = SmsManager.getDefault();
			// Messages under 140 chars go as one SMS; longer ones are split by SmsManager. An
			// empty typed message sends nothing.
			if ( msg.length() < 140 )
				smsManager.sendTextMessage( number, null, msg, null, null );
			else {
				ArrayList<String> sms = smsManager.divideMessage( msg );
				smsManager.sendMultipartTextMessage( number, null, sms, null, null );
			}
		}
		return;
	}

	/**
	 * Clears kl, then lays out bs either as a grid of w by h cells or one full-width row per
	 * button. The list is modified by padding.
	 */
	private void addButtonsToLayout( KLayout kl, ArrayList<ButtonEx> bs, int w, int h )
	{
		// remove buttons first
		kl.setMargins( null );
		// Margins are cleared before the divider so it spans the full width.
		kl.removeAllViews();

		kl.addDivider( 0, null, -1, 4 ).setBackgroundColor( Color.BLACK );

		// the rest
		kl.setMargins( buttonMargins );

		// fill out buttons for layout grid
		int columns = Math.round( screenSize.x / w );
			while ( gridStyle && bs.size() % columns != 0 ) bs.add( new ButtonEx( this ) );
		// In grid mode, blank buttons were added above so the last row is full: with 13 columns
		// and 20 buttons, 6 are added.
		for ( ButtonEx b : bs ) {
			b.setPadding( buttonPadding.left, buttonPadding.top, buttonPadding.right, buttonPadding.bottom );
			b.setTextColor( buttonTextClr );
			b.setBackgroundColor( buttonBGClr );
			b.setTextSize( buttonTextSize );
			b.setGravity( Gravity.TOP | Gravity.CENTER );

			if ( !gridStyle ) {
				// In row mode, the icon moves from the top slot to the left of the label.
				b.setCompoundDrawablesWithIntrinsicBounds( b.getCompoundDrawables()[1],null,null,null );
				b.setGravity( Gravity.LEFT | Gravity.CENTER );
			}
		}

		// The styled buttons are handed to KLayout as an array.
		ButtonEx[] bs2 = bs.toArray( new ButtonEx[ bs.size() ] );

		// grid, or one button per row
		if ( gridStyle )
			kl.addViews( bs2,
					   columns, null,
					   w, h );
		else
			kl.addViews( bs2,
					   1, null,
					   -1, 0 );
	}

	/**
	 * Reads apps.txt, whose entries are "Label=package" with an optional " /params" suffix, and
	 * builds one button per entry; when listAllApps is on, it lists all launchable apps instead.
	 */
	public void populateApps( KLayout kl, int iconWidth )
	{
		if (listAllApps) {
			populateAppsAll( kl, iconWidth );
			return;
		}

		String folder = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/";
		KDatabase db = new KDatabase( folder + "apps.txt" );
		// Keys come back as "key=value" strings; a null result is treated as an empty list.
		String[] list = db.listKeys( null, true );
		if (list == null) list = new String[0];
		// define the launch panel buttons
		ArrayList<ButtonEx> bs = new ArrayList<>();

		for (final String s : list) if (s != null) {
			ButtonEx b = new ButtonEx( this );
			// The label is the part before the first '='; the extra is everything after it, params
			// included.
			b.setText( s.substring( 0, s.indexOf( "=" ) ) );
			b.extra = s.substring( s.indexOf( "=" ) + 1 );
			// icon
			Drawable d = null;
			if (iconWidth > 0) {
				try {
					String ex = b.extra;
					// The params are cut off before looking up the package icon; any lookup
					// failure leaves the button without an icon.
					if (ex.contains( " /" )) ex = ex.substring( 0, ex.indexOf( " /" ) );
					d = getPackageManager().getApplicationIcon( ex );
					d = new BitmapDrawable( getResources(), KBitmap.fromDrawable( d, iconWidth, iconWidth ) );
				} catch (Exception ex) {}
			}
			final Drawable icon = d;
			b.setCompoundDrawablesWithIntrinsicBounds( null, d, null, null );
			b.setOnClickListener( this );
			b.setOnLongClickListener( new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick( View v )
				{
					KDialog.dlg( MainActivity.this, icon, ((ButtonEx)v).extra,
								 new String[]{"Remove from App Screen", "Cancel"}, true,
						new KDialog.OnClickListener()
						{
							@Override
							public void onClick( int which )
							{
								// "Remove" (choice 0) deletes the key from apps.txt, saves it and
								// rebuilds the panel.
								switch (which) {
									case 0:
										String file = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/apps.txt";
										KDatabase db = new KDatabase( file );
										db.set( null, ((ButtonEx)v).getText().toString().trim(), null );
										db.save( file );
										populateApps( kl, iconWidth );
										break;
								}
							}
						} );
					return true;
				}
			} );
			bs.add( b );
		}

		// Cell height is three text lines plus the icon.
		addButtonsToLayout( kl, bs, buttonWidth, buttonTextHeight + iconWidth );
	}

	public void populateAppsAll( KLayout kl, int iconWidth )
	{
		// Launchable package names, sorted by app label.
		String[] list = listApps( this, "launchable" );

		// define the launch panel buttons
		ArrayList<ButtonEx> bs = new ArrayList<>();

		// add device Settings button
		ButtonEx b = new ButtonEx( this );
		// A Device Settings button is always first; onClick maps its package to the system
		// settings screen.
		b.setText( "Device Settings" );
		b.extra = "com.android.settings";
		// icon
		Drawable d = null;
		if (iconWidth > 0) {
			try {
				d = getPackageManager().getApplicationIcon( b.extra );
				d = new BitmapDrawable( getResources(), KBitmap.fromDrawable( d, iconWidth, iconWidth ) );
			} catch (Exception ex) {}
		}
		b.setCompoundDrawablesWithIntrinsicBounds( null, d, null, null );
		b.setOnClickListener( this );
		bs.add( b );

		// Each non-empty package name becomes a button labelled with the app's label.
		for ( final String s : list ) if ( s != null && s.length() > 0) {
			d = null;
			// icon
			if (iconWidth > 0) {
				try {
					d = getPackageManager().getApplicationIcon( s );
					d = new BitmapDrawable( getResources(), KBitmap.fromDrawable( d, iconWidth, iconWidth ) );
				} catch ( Exception ex ) {}
			}
			String name = null;
			try {
				// If the label lookup fails, the button text stays null.
				name = getPackageManager().getApplicationLabel( getPackageManager().getApplicationInfo( s, 0 ) ).toString();
			} catch ( Exception ex ) {}

			b = new ButtonEx( this );
			b.setText( name );
			b.extra = s;
			final Drawable icon = d;
			b.setCompoundDrawablesWithIntrinsicBounds( null, d, null, null );
			b.setOnClickListener( this );
			b.setOnLongClickListener( new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick( View v )
				{
					KDialog.dlg( MainActivity.this, icon, ((ButtonEx)v).extra,
								 new String[]{"Add to App Screen", "Cancel"}, true,
						new KDialog.OnClickListener()
						{
							@Override
							public void onClick( int which )
							{
								switch (which) {
									case 0:
										String file = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/apps.txt";
										KDatabase db = new KDatabase( file );
										// "Add" stores label=package in apps.txt and sorts the
										// keys. This panel itself is not rebuilt; the added entry
										// appears when the curated list is next built.
										db.set( null, ((ButtonEx)v).getText().toString().trim(), ((ButtonEx)v).extra );
										db.sortKeys( null );
										db.save( file );

										break;
								}
							}
						} );
					return true;
				}
			} );
			bs.add( b );
		}

		addButtonsToLayout( kl, bs, buttonWidth, buttonTextHeight + iconWidth );
	}

	/**
	 * Loads contacts.txt into the shared db and builds KeyPad, VoiceMail and one button per
	 * contact record.
	 */
	public void populateContacts( KLayout kl, int iconWidth )
	{
		String folder = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/";
		// This db field is also what onNewIntent searches for incoming callers.
		db = new KDatabase( folder + "contacts.txt" );

		// define the launch panel buttons
		ArrayList<ButtonEx> bs = new ArrayList<>();

		String[] list = db.listRecs();
		// Prefers the cell number, then the home number. Stripping and then adorning normalizes
		// each number, and the result is written back into db so lookups match the adorned form.
		for (int i = 0; i < list.length; i++) {
			String name = list[ i ], number;
			number = db.get( name, "cell#", null);
			if ( number != null ) {
				number = adornPhoneNumber( number, false );
				number = adornPhoneNumber( number, true );
				db.set( name, "cell#", number );
			}
			else {
				number = db.get( name, "home#", null );
				if ( number != null ) {
					number = adornPhoneNumber( number, false );
					number = adornPhoneNumber( number, true );
					db.set( name, "home#", number );
				}
				else
					number = "";
			}
			// Packs each entry as "name \nnumber\tphoto path" so the loop below can split out the
			// label, number and picture.
			list[ i ] = name +
						" \n" + number +
						"\t" + folder + "(Contacts)/" + name +
						".jpg";
		}

		// add keypad button
		ButtonEx b = new ButtonEx( this );
		// KeyPad has no extra, so onClick ends up opening the plain dial pad.
		b.setText( " KeyPad" );
		b.setOnClickListener( this );
		b.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.keypad, 0, 0 );
		bs.add(b);

		// add VM button
		b = new ButtonEx( this );
		b.setText( " VoiceMail" );
		final TelephonyManager telephonyManager = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );
		// The voicemail number is adorned for display; Call_or_Text strips it again before
		// dialing.
		String vmn = telephonyManager.getVoiceMailNumber();
		b.extra = adornPhoneNumber( vmn, true );
		b.setOnClickListener( this );
		b.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.voicemail, 0, 0 );
		bs.add( b );

		for ( String s : list ) if ( s != null ) {
			// picture
			Drawable d = null;
			// The photo path follows the tab. If the file is missing or not a bitmap, the
			// exception leaves the button without a picture.
			String p = s.substring( s.indexOf( "\t" ) + 1 );
			if ( p.length() > 0 && iconWidth > 0) {
				try {
				d = Drawable.createFromPath( p );
					d = new BitmapDrawable( getResources(),
											Bitmap.createScaledBitmap(((BitmapDrawable)d).getBitmap(), iconWidth, iconWidth, true ) );
				} catch (Exception ex) {}
			}

			b = new ButtonEx( this );
			// The label is the text before the line break, keeping the trailing space of "name ".
			b.setText( " " + s.substring( 0, s.indexOf("\n") ) );
			// The extra is the adorned number, or empty for contacts with neither number.
			b.extra = s.substring( s.indexOf("\n") + 1, s.indexOf("\t") );
			// icon
			b.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			b.setOnClickListener( this );
			b.setOnLongClickListener( new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick( View v )
				{
					dbt(((ButtonEx)v).extra, 1.5);
					return true;
				}
			} );
			bs.add( b );
		}

		addButtonsToLayout( kl, bs, buttonWidth, buttonTextHeight + iconWidth );
	}

	public void populateBrowser( KLayout kl, int iconWidth )
	{
		String folder = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/";
		KDatabase db = new KDatabase( folder + "Urls.txt" );
		// Urls.txt holds "Title=url" entries. A null list returns early and leaves the panel
		// empty.
		String[] list = db.listKeys( null, true );
		if ( list == null) return;
		// define the launch panel buttons
		ArrayList<ButtonEx> bs = new ArrayList<>();

		// globe icon all for web
		Drawable d = null;
		// One scaled globe icon is shared by every URL button.
		if (iconWidth > 0) {
			try {
				d = getResources().getDrawable( R.drawable.globe48 );
				d = new BitmapDrawable( getResources(),
										Bitmap.createScaledBitmap(((BitmapDrawable)d).getBitmap(), iconWidth, iconWidth, true ) );
			} catch (Exception ex) {}
		}

		for ( String s : list ) if ( s != null ) {
			ButtonEx b = new ButtonEx( this );
			// The title goes before the first '=' and the URL after it, so URLs containing '='
			// stay whole.
			b.setText( " " + s.substring( 0, s.indexOf("=") ) );
			b.extra = s.substring( s.indexOf("=") + 1 );
			// icon
			b.setCompoundDrawablesWithIntrinsicBounds( null, d, null, null );
			b.setOnClickListener( this );
			b.setOnLongClickListener( new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick( View v )
				{
					dbt(((ButtonEx)v).extra, 1.5);
					return true;
				}
			} );
			bs.add( b );
		}

		addButtonsToLayout( kl, bs, buttonWidth, buttonTextHeight + iconWidth );
	}

	Bitmap captureScreen()
	{
		return captureScreen( null );
	}
	/**
	 * Renders the given view, or the window's root view when it is null, into a new ARGB_8888
	 * bitmap of the view's size.
	 */
	Bitmap captureScreen( View view )
	{
		if ( view == null ) view = getWindow().getDecorView().getRootView();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		bitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bitmap );
		view.draw( canvas );
		return bitmap;
	}

	/**
	 * The state string picks the source: "foreground" gives the top task's package, "running"
	 * gives process names, "launchable" gives launcher apps, and anything else gives all installed
	 * apps. The last two can be narrowed with "system" and/or "downloaded".
	 */
	String[] listApps( Context ctx, String state /*foreground|running|launchable|(system|downloaded)*/ )
	{
		String[] list = null;

		if ( state.contains("foreground") ) { // foreground
			try {
				ActivityManager actManager = ( ActivityManager ) ctx.getSystemService( ACTIVITY_SERVICE );
				// Asks for only one task, the topmost.
				List<ActivityManager.RunningTaskInfo> L = actManager.getRunningTasks( 1 );
				list = new String[ 1 ];
				list[ 0 ] = L.get( 0 ).topActivity.getPackageName();
			}
			catch ( Exception ex ) { }
		}
		else if ( state.contains("running") ) { // running
			ActivityManager actManager = ( ActivityManager ) ctx.getSystemService( Context.ACTIVITY_SERVICE );
			List<ActivityManager.RunningAppProcessInfo> L = actManager.getRunningAppProcesses();
			list = new String[ L.size() ];
			for ( int i = 0 ; i < L.size() ; i++ )
				list[ i ] = new String( L.get( i ).processName );
		}
		else if ( state.contains("launchable") ) { // all launchable apk's
			Intent I = new Intent( Intent.ACTION_MAIN, null );
			I.addCategory( Intent.CATEGORY_LAUNCHER );
			List<ResolveInfo> L = getPackageManager().queryIntentActivities( I, 0 );

			// With neither word present, every launcher app is kept.
			boolean s = state.contains("system"), d = state.contains("downloaded");
			if ( s || d )
				for ( int i = 0 ; i < L.size() ; i++ ) {
					ResolveInfo ri = L.get(i);
					boolean sys = (ri.activityInfo.applicationInfo.flags &
								   ApplicationInfo.FLAG_SYSTEM) != 0;
					// Keeps system apps only if "system" was asked for and non-system apps only if
					// "downloaded" was; i-- re-checks the index after a removal.
					if  ( sys && !s ||
						  !sys && !d)
						L.remove( i-- );
				}
			list = new String[ L.size() ];
			for ( int i = 0 ; i < L.size() ; i++ )
				list[ i ] = new String( L.get( i ).activityInfo.applicationInfo.packageName );
		}
		else { // all apps, plain & simple
			List<ApplicationInfo>  L = getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
			boolean s = state.contains("system"), d = state.contains("downloaded");
			if ( s || d )
				for ( int i = 0 ; i < L.size() ; i++ ) {
					ApplicationInfo ai = L.get(i);
					boolean sys = ( ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
					if  ( sys && !s ||
						  !sys && !d)
						L.remove( i-- );
				}
			list = new String[ L.size() ];
			for ( int i = 0 ; i < L.size() ; i++ )
				list[ i ] = new String( L.get( i ).packageName );
		}

		// Sorted case-insensitively by label; if a label can't be looked up, the comparison
		// returns 0 and those two entries count as equal.
		Arrays.sort( list,
				new Comparator<String>()
				{
					@Override
					public int compare( String o1, String o2 )
					{
						int i = 0;
						try {
							i = getPackageManager().getApplicationLabel( getPackageManager().getApplicationInfo( o1, 0 ) ).toString().compareToIgnoreCase(
									getPackageManager().getApplicationLabel( getPackageManager().getApplicationInfo( o2, 0 ) ).toString()
							);
						}
						catch ( Exception ex ) { }
						return i;
					}
				} );
		return list;
	}

	// button carrying an extra string (package, phone number or url)
	private class ButtonEx extends Button
	{
		/**
		 * Holds the package, phone number or URL that onClick acts on.
		 */
		String extra; // sometimes want to store a little extra data on the button label
		ButtonEx( Context context)
		{
			super( context );
		}
		/**
		 * Draws s inside r, aligned by letters in a: l, r, t, b. With no letter it is centred. A
		 * label that is too wide is split into two lines once, then shrunk a point at a time until
		 * line one fits.
		 */
		private void drawText( Canvas c, String s, Rect r, TextPaint p, String a )
		{
			if ( a == null ) a = "";
			a = a.toLowerCase();

			String s2 = null;
			// split into two lines, or shrink, until the text fits
			float sz = p.getTextSize();
			float h = p.descent() - p.ascent();
			sz = p.measureText( s );
			// line1 and line2 for horizontal split
			while ( sz > r.width() ) {
				// continue to shrink it until it fits
				if ( s2 != null || 2 * h > r.height() ) {
					// Shrinks once a split has already been made, or when two lines would not fit
					// the rectangle's height.
					p.setTextSize( p.getTextSize() - 1 );
				}
				else {
					if ( s.contains( " " ) ) {
						int half = s.length() / 2;
						String[] L = s.split( " " );
						s = "";
						int i = 0;
						// get line1
						while ( i < L.length ) {
							String e = L[ i ];
							// Takes words for line one while that moves its length closer to half.
							// "Google Play Store" (half 8) gives "Google" and "Play Store",
							// because adding "Play" would move from distance 2 to 3.
							if ( Math.abs( half - s.length() ) <= Math.abs( half - s.length() - 1 - e.length() ) )
								break;
							if ( !s.isEmpty() ) s += " ";
							s += e;
							i++;
						}
						// other half anyway
						s2 = "";
						while ( i < L.length ) {
							if ( !s2.isEmpty() ) s2 += " ";
							s2 += L[ i++ ];
						}
					}
					// nope, gotta do letters per line
					else {
						// A label with no spaces is cut at the middle, with the extra letter going
						// to line one: "Calculator" becomes "Calcu" and "lator".
						s2 = s.substring( ( s.length() + 1 ) / 2 );
						s = s.substring( 0, ( s.length() + 1 ) / 2 );
					}
				}
				sz = p.measureText( s );
				h = p.descent() - p.ascent();
			}

			// For two lines, the vertical positions put line two one text height below line one.
			if ( s2 != null ) {
				// draw line1
				c.drawText( s,
							( a.contains( "l" ) ? r.left :
							  a.contains( "r" ) ? ( r.right - sz ) :
							  ( r.left + ( ( r.width() - sz ) / 2 ) ) ),
							( a.contains( "t" ) ? ( r.top + h ) :
							  a.contains( "b" ) ? r.bottom - h :
							  r.top + ( h / 2 ) + ( ( r.height() - h ) / 2 ) ), p );
				// draw line2
				sz = p.measureText( s2 );
				c.drawText( s2, ( a.contains( "l" ) ? r.left :
								  a.contains( "r" ) ? r.right - sz :
								  r.left + ( ( r.width() - sz ) / 2 ) ),
							( a.contains( "t" ) ? ( r.top + h + h ) :
							  a.contains( "b" ) ? ( r.bottom ) :
							  r.top + h + ( h / 2 ) + ( ( r.height() - h ) / 2 ) ), p );
			}
			else {
				c.drawText( s,
							( a.contains( "l" ) ? r.left :
							  a.contains( "r" ) ? ( r.right - sz ) :
							  ( r.left + ( ( r.width() - sz ) / 2 ) ) ),
							( a.contains( "t" ) ? ( r.top + h ) :
							  a.contains( "b" ) ? r.bottom :
							  r.top + h + ( ( r.height() - h ) / 2 ) ), p );
			}
		}
		Paint p = new Paint();
		TextPaint tp = new TextPaint();
		@Override
		public void onDraw( Canvas c )
		{
			getCompoundDrawables();
			super.onDraw( c );
		}
	}
}
