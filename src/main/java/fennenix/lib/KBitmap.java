package fennenix.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

// loading and fitting bitmaps
public class KBitmap
{
	// the power-of-two subsampling that leaves no more than megs million pixels
	static int sampleSize( int w, int h, float megs )
	{
		int s = 1;
		while ( (double) ( w / s ) * ( h / s ) > megs * 1000000.0 ) s *= 2;
		return s;
	}

	// decodes an image file, subsampled to about megs million pixels at most; with "autoRotate" in
	// options it is turned upright by its EXIF orientation; null when missing or unreadable
	public static Bitmap loadImageFile( String path, float megs, String options )
	{
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( path, o );
			if ( o.outWidth <= 0 || o.outHeight <= 0 ) return null;
			o.inJustDecodeBounds = false;
			o.inSampleSize = sampleSize( o.outWidth, o.outHeight, megs );
			Bitmap b = BitmapFactory.decodeFile( path, o );
			if ( b != null && options != null && options.contains( "autoRotate" ) ) {
				int deg = 0;
				switch ( new ExifInterface( path ).getAttributeInt( ExifInterface.TAG_ORIENTATION, 0 ) ) {
					case ExifInterface.ORIENTATION_ROTATE_90: deg = 90; break;
					case ExifInterface.ORIENTATION_ROTATE_180: deg = 180; break;
					case ExifInterface.ORIENTATION_ROTATE_270: deg = 270; break;
				}
				if ( deg != 0 ) {
					Matrix m = new Matrix();
					m.postRotate( deg );
					b = Bitmap.createBitmap( b, 0, 0, b.getWidth(), b.getHeight(), m, true );
				}
			}
			return b;
		} catch ( Exception ex ) {
			return null;
		}
	}

	public static Bitmap loadImageFile( Resources res, int id )
	{
		return BitmapFactory.decodeResource( res, id );
	}

	// shrinks r about its centre to the width-to-height ratio aspect
	public static void adjustRect( Rect r, double aspect )
	{
		int w = r.width(), h = r.height();
		if ( w > h * aspect ) {
			int nw = (int) Math.round( h * aspect );
			r.left += ( w - nw ) / 2;
			r.right = r.left + nw;
		}
		else {
			int nh = (int) Math.round( w / aspect );
			r.top += ( h - nh ) / 2;
			r.bottom = r.top + nh;
		}
	}

	// the drawable drawn into a w x h bitmap
	public static Bitmap fromDrawable( Drawable d, int w, int h )
	{
		Bitmap b = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		d.setBounds( 0, 0, w, h );
		d.draw( new Canvas( b ) );
		return b;
	}
}
