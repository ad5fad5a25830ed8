package fennenix.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// a one-shot wall-clock alarm that calls its owner's onAlarm on the main thread
public class KAlarm
{
	public interface OnAlarm
	{
		void onAlarm();
	}

	final Context owner;
	final String action;
	PendingIntent pi = null;
	final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context ctx, Intent intent ) {
			( (OnAlarm) owner ).onAlarm();
		}
	};

	// the owner is a Context that implements OnAlarm
	public KAlarm( Context owner )
	{
		this.owner = owner;
		action = owner.getPackageName() + ".KAlarm." + System.identityHashCode( this );
	}

	// arms the alarm at that wall-clock time (ms), replacing one armed before
	public void set( long millis )
	{
		if ( pi == null ) {
			owner.registerReceiver( receiver, new IntentFilter( action ) );
			pi = PendingIntent.getBroadcast( owner, 0, new Intent( action ).setPackage( owner.getPackageName() ),
											 PendingIntent.FLAG_UPDATE_CURRENT );
		}
		( (AlarmManager) owner.getSystemService( Context.ALARM_SERVICE ) ).set( AlarmManager.RTC_WAKEUP, millis, pi );
	}

	public void cancel()
	{
		if ( pi == null ) return;
		( (AlarmManager) owner.getSystemService( Context.ALARM_SERVICE ) ).cancel( pi );
		owner.unregisterReceiver( receiver );
		pi = null;
	}
}
