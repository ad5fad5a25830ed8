package fennenix.zone;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import fennenix.lib.KService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is this app's host here, and this class does the host's part.
 * mvn -q test -Dtest=Launch -Dsdcard=DIR copies DIR into the emulated external storage, starts
 * MainActivity and the service it asks for, runs the main looper for a second, renders the
 * window to target/screen.png and prints the texts of the visible views and of a showing dialog.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Launch
{
	@Test
	public void run() throws Exception
	{
		String dir = System.getProperty( "sdcard", "" );
		if ( !dir.isEmpty() ) {
			Path from = new File( dir ).toPath(), to = Environment.getExternalStorageDirectory().toPath();
			try ( Stream<Path> files = Files.walk( from ) ) {
				for ( Path p : (Iterable<Path>) files::iterator ) {
					Path t = to.resolve( from.relativize( p ).toString() );
					if ( Files.isDirectory( p ) ) Files.createDirectories( t );
					else Files.copy( p, t, StandardCopyOption.REPLACE_EXISTING );
				}
			}
		}
		MainActivity a = Robolectric.buildActivity( MainActivity.class ).setup().get();
		Intent service = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService();
		if ( service != null )
			Robolectric.buildService( KService.class, service ).create().startCommand( 0, 1 );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );

		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap( decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888 );
		decor.draw( new Canvas( b ) );
		new File( "target" ).mkdirs();
		try ( FileOutputStream out = new FileOutputStream( "target/screen.png" ) ) {
			b.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "target/screen.png: " + b.getWidth() + " x " + b.getHeight() );
		printTexts( decor, "" );
		Dialog d = ShadowDialog.getLatestDialog();
		if ( d != null && d.isShowing() ) {
			System.out.println( "dialog:" );
			printTexts( d.getWindow().getDecorView(), "  " );
		}
	}

	static void printTexts( View v, String indent )
	{
		if ( !v.isShown() ) return;
		if ( v instanceof TextView && ( (TextView) v ).getText().length() > 0 )
			System.out.println( indent + ( (TextView) v ).getText() );
		if ( v instanceof ViewGroup )
			for ( int i = 0 ; i < ( (ViewGroup) v ).getChildCount() ; i++ )
				printTexts( ( (ViewGroup) v ).getChildAt( i ), indent );
	}
}
