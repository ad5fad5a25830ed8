package fennenix.lib;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// debug output kept in a file
public class dbs
{
	// appends the text, with date and time, to (FennenixZone)/debug.txt
	public static void dbf( String s )
	{
		File f = new File( KFile.getRootFolder() + "/(FennenixZone)/debug.txt" );
		f.getParentFile().mkdirs();
		try ( FileWriter w = new FileWriter( f, true ) ) {
			w.write( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US ).format( new Date() ) + " " + s + "\n" );
		} catch ( Exception ex ) {}
	}
}
