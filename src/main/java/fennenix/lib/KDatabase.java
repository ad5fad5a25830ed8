package fennenix.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// records of key=value lines in a text file; a line [Name] starts the record Name, and lines
// before any record belong to the null record
public class KDatabase
{
	final LinkedHashMap<String, LinkedHashMap<String, String>> recs = new LinkedHashMap<>();

	// a missing or unreadable file is an empty database
	public KDatabase( String path )
	{
		try ( BufferedReader r = new BufferedReader( new FileReader( path ) ) ) {
			String rec = null, line;
			while ( ( line = r.readLine() ) != null ) {
				line = line.trim();
				int p = line.indexOf( '=' );
				if ( line.startsWith( "[" ) && line.endsWith( "]" ) ) {
					rec = line.substring( 1, line.length() - 1 ).trim();
					record( rec, true );
				}
				else if ( p >= 0 )
					record( rec, true ).put( line.substring( 0, p ).trim(), line.substring( p + 1 ).trim() );
			}
		} catch ( Exception ex ) {}
	}

	private LinkedHashMap<String, String> record( String rec, boolean create )
	{
		LinkedHashMap<String, String> m = recs.get( rec );
		if ( m == null && create ) recs.put( rec, m = new LinkedHashMap<>() );
		return m;
	}

	public String get( String rec, String key, String def )
	{
		Map<String, String> m = record( rec, false );
		String v = m == null ? null : m.get( key );
		return v == null ? def : v;
	}

	// a value that is no number gives def
	public int get( String rec, String key, int def )
	{
		try {
			return Integer.parseInt( get( rec, key, "" ) );
		} catch ( NumberFormatException ex ) {
			return def;
		}
	}

	// the name of the first record whose key holds the value, else null
	public String find( String key, String value )
	{
		for ( Map.Entry<String, LinkedHashMap<String, String>> e : recs.entrySet() )
			if ( e.getKey() != null && value != null && value.equals( e.getValue().get( key ) ) )
				return e.getKey();
		return null;
	}

	// sets or adds the key; a null value removes it
	public void set( String rec, String key, String value )
	{
		if ( value == null ) {
			Map<String, String> m = record( rec, false );
			if ( m != null ) m.remove( key );
		}
		else
			record( rec, true ).put( key, value );
	}

	// record names in file order, without the null record
	public String[] listRecs()
	{
		List<String> l = new ArrayList<>( recs.keySet() );
		l.remove( null );
		return l.toArray( new String[ 0 ] );
	}

	// the record's keys, as key=value when withValues; null when there is no such record
	public String[] listKeys( String rec, boolean withValues )
	{
		Map<String, String> m = record( rec, false );
		if ( m == null ) return null;
		List<String> l = new ArrayList<>();
		for ( Map.Entry<String, String> e : m.entrySet() )
			l.add( withValues ? e.getKey() + "=" + e.getValue() : e.getKey() );
		return l.toArray( new String[ 0 ] );
	}

	// the record's keys in alphabetical order, ignoring case
	public void sortKeys( String rec )
	{
		LinkedHashMap<String, String> m = record( rec, false );
		if ( m == null ) return;
		List<String> keys = new ArrayList<>( m.keySet() );
		Collections.sort( keys, String.CASE_INSENSITIVE_ORDER );
		LinkedHashMap<String, String> sorted = new LinkedHashMap<>();
		for ( String k : keys ) sorted.put( k, m.get( k ) );
		m.clear();
		m.putAll( sorted );
	}

	// writes the records back in the same format, the null record first
	public void save( String path )
	{
		File f = new File( path );
		if ( f.getParentFile() != null ) f.getParentFile().mkdirs();
		try ( FileWriter w = new FileWriter( f ) ) {
			Map<String, String> m = recs.get( null );
			if ( m != null ) write( w, m );
			for ( Map.Entry<String, LinkedHashMap<String, String>> e : recs.entrySet() )
				if ( e.getKey() != null ) {
					w.write( "[" + e.getKey() + "]\n" );
					write( w, e.getValue() );
				}
		} catch ( Exception ex ) {}
	}

	private static void write( FileWriter w, Map<String, String> m ) throws Exception
	{
		for ( Map.Entry<String, String> e : m.entrySet() )
			w.write( e.getKey() + "=" + e.getValue() + "\n" );
	}
}
