package fennenix.lib;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

// the text-file format's rules
public class KDatabaseTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String file( String text ) throws Exception
	{
		File f = tmp.newFile();
		Files.write( f.toPath(), text.getBytes() );
		return f.getPath();
	}

	@Test
	public void readsRecordsTheNullRecordAndSplitsAtTheFirstEquals() throws Exception
	{
		KDatabase db = new KDatabase( file( " alarmInterval = 15 \nWeb=https://x.org/?q=1\n[header]\n24=1\n[ Ann ]\ncell#=808-555-1234\n[2026]\n12-15=Dentist\\nCard\n" ) );
		assertEquals( 15, db.get( null, "alarmInterval", 0 ) );
		assertEquals( "https://x.org/?q=1", db.get( null, "Web", "" ) );
		assertEquals( 1, db.get( "header", "24", 0 ) );
		assertEquals( 0, db.get( "header", "Web", 0 ) );
		assertEquals( 7, db.get( "Ann", "cell#", 7 ) );
		assertEquals( "Dentist\\nCard", db.get( "2026", "12-15", "" ) );
		assertArrayEquals( new String[]{ "header", "Ann", "2026" }, db.listRecs() );
		assertArrayEquals( new String[]{ "alarmInterval=15", "Web=https://x.org/?q=1" }, db.listKeys( null, true ) );
		assertArrayEquals( new String[]{ "cell#" }, db.listKeys( "Ann", false ) );
		assertNull( db.listKeys( "Bob", true ) );
		assertEquals( "Ann", db.find( "cell#", "808-555-1234" ) );
		assertNull( db.find( "cell#", "808-555-9999" ) );
	}

	@Test
	public void missingFileIsEmpty()
	{
		KDatabase db = new KDatabase( tmp.getRoot() + "/none.txt" );
		assertEquals( 0, db.listRecs().length );
		assertNull( db.listKeys( null, true ) );
		assertEquals( "d", db.get( null, "k", "d" ) );
	}

	@Test
	public void setRemovesSortsAndSavesToReadTheSame() throws Exception
	{
		String f = file( "Maps=com.maps\nBad=no.app\n[Ann]\ncell#=1\n" );
		KDatabase db = new KDatabase( f );
		db.set( null, "Bad", null );
		db.set( null, "alpha", "com.alpha" );
		db.set( "Bob", "home#", "2" );
		db.sortKeys( null );
		db.save( f );
		assertEquals( "alpha=com.alpha\nMaps=com.maps\n[Ann]\ncell#=1\n[Bob]\nhome#=2\n", new String( Files.readAllBytes( new File( f ).toPath() ) ) );
		KDatabase back = new KDatabase( f );
		assertArrayEquals( db.listKeys( null, true ), back.listKeys( null, true ) );
		assertArrayEquals( new String[]{ "Ann", "Bob" }, back.listRecs() );
		assertEquals( "2", back.get( "Bob", "home#", "" ) );
	}
}
