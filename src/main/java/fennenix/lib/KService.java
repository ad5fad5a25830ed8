package fennenix.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// listens to the phone's call state, and brings the activity that started it to the front with a
// ringing call's number as Intent.EXTRA_TEXT
public class KService extends Service
{
	static final String EXTRA_ACTIVITY = "fennenix.lib.KService.ACTIVITY";

	String activity = null;
	TelephonyManager tm;
	final PhoneStateListener listener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged( int state, String number )
		{
			if ( state == TelephonyManager.CALL_STATE_RINGING && activity != null && number != null ) {
				Intent i = new Intent().setClassName( KService.this, activity );
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				i.putExtra( Intent.EXTRA_TEXT, number );
				startActivity( i );
			}
		}
	};

	public static void start( Context ctx )
	{
		ctx.startService( new Intent( ctx, KService.class ).putExtra( EXTRA_ACTIVITY, ctx.getClass().getName() ) );
	}

	public static void stop( Context ctx )
	{
		ctx.stopService( new Intent( ctx, KService.class ) );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		tm.listen( listener, PhoneStateListener.LISTEN_CALL_STATE );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null && intent.getStringExtra( EXTRA_ACTIVITY ) != null )
			activity = intent.getStringExtra( EXTRA_ACTIVITY );
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		tm.listen( listener, PhoneStateListener.LISTEN_NONE );
		super.onDestroy();
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
}
