package fennenix.lib;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.util.Locale;

// files: the storage root and MIME types
public class KFile
{
	// the storage root, the external storage folder
	public static String getRootFolder()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	// the MIME type of the file's extension, null when unknown
	public static String getMimeType( String path )
	{
		String ext = path.substring( path.lastIndexOf( '.' ) + 1 ).toLowerCase( Locale.US );
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension( ext );
	}
}
