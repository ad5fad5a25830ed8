package fennenix.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

// small dialogs: a self-closing splash, a list and a message with up to three buttons
public class KDialog
{
	public interface OnClickListener
	{
		void onClick( int which );
	}

	// shows the text, and closes it after the given seconds
	public static void splash( Context ctx, String text, double seconds, boolean cancelable )
	{
		final AlertDialog d = new AlertDialog.Builder( ctx ).setMessage( text ).setCancelable( cancelable ).create();
		d.show();
		new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
		{
			public void run() {
				try {
					if ( d.isShowing() ) d.dismiss();
				} catch ( Exception ex ) {}	// its activity may be gone by now
			}
		}, (long) ( seconds * 1000 ) );
	}

	// a list of items; the chosen one's index goes to the listener
	public static void dlg( Context ctx, Drawable icon, String title, String[] items, boolean cancelable,
							final OnClickListener l )
	{
		AlertDialog.Builder b = new AlertDialog.Builder( ctx );
		if ( icon != null ) b.setIcon( icon );
		b.setTitle( title ).setCancelable( cancelable );
		b.setItems( items, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which ) {
				if ( l != null ) l.onClick( which );
			}
		} );
		b.show();
	}

	// a message with buttons b0, b1 and b2 (null for none); the pressed one's index goes to the listener
	public static void dlg( Context ctx, Drawable icon, String title, String message, String b0, String b1,
							String b2, boolean cancelable, final OnClickListener l )
	{
		AlertDialog.Builder b = new AlertDialog.Builder( ctx );
		if ( icon != null ) b.setIcon( icon );
		b.setTitle( title ).setMessage( message ).setCancelable( cancelable );
		if ( b0 != null ) b.setPositiveButton( b0, press( l, 0 ) );
		if ( b1 != null ) b.setNeutralButton( b1, press( l, 1 ) );
		if ( b2 != null ) b.setNegativeButton( b2, press( l, 2 ) );
		b.show();
	}

	private static DialogInterface.OnClickListener press( final OnClickListener l, final int which )
	{
		return new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id ) {
				if ( l != null ) l.onClick( which );
			}
		};
	}
}
