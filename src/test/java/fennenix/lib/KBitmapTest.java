package fennenix.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class KBitmapTest
{
	static String jpeg( int w, int h, int orientation ) throws Exception
	{
		File f = new File( Environment.getExternalStorageDirectory(), w + "x" + h + ".jpg" );
		try ( FileOutputStream out = new FileOutputStream( f ) ) {
			Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		ExifInterface e = new ExifInterface( f.getPath() );
		e.setAttribute( ExifInterface.TAG_ORIENTATION, "" + orientation );
		e.saveAttributes();
		return f.getPath();
	}

	@Test
	public void adjustRectCropsAboutTheCentreToTheAspect()
	{
		Rect wide = new Rect( 0, 0, 400, 200 );
		KBitmap.adjustRect( wide, 1.0 );
		assertEquals( new Rect( 100, 0, 300, 200 ), wide );
		Rect tall = new Rect( 0, 0, 200, 400 );
		KBitmap.adjustRect( tall, 2.0 );
		assertEquals( new Rect( 0, 150, 200, 250 ), tall );
	}

	@Test
	public void loadSubsamplesToTheMegapixelsAndTurnsUpright() throws Exception
	{
		String big = jpeg( 2000, 1000, ExifInterface.ORIENTATION_NORMAL );
		Bitmap b = KBitmap.loadImageFile( big, 0.2f, "" );
		assertEquals( 500, b.getWidth() );
		assertEquals( 250, b.getHeight() );
		assertEquals( 2000, KBitmap.loadImageFile( big, 2f, "" ).getWidth() );

		String turned = jpeg( 200, 100, ExifInterface.ORIENTATION_ROTATE_90 );
		assertEquals( 100, KBitmap.loadImageFile( turned, 1f, "autoRotate" ).getWidth() );
		assertEquals( 200, KBitmap.loadImageFile( turned, 1f, "" ).getWidth() );
		assertNull( KBitmap.loadImageFile( turned + ".none", 1f, "autoRotate" ) );
	}
}
