package fennenix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// a RelativeLayout that places its views by rule pairs {verb, anchor, verb, anchor, ...};
// a parent verb, such as ALIGN_PARENT_TOP, is on for any non-zero anchor
public class KLayout extends RelativeLayout
{
	boolean vertical = false;	// views added without rules stack top to bottom
	Rect margins = null;		// margins for the views added from now on
	View last = null;			// the view added last, for stacking

	public KLayout( Context ctx )
	{
		this( ctx, "" );
	}
	public KLayout( Context ctx, String style )
	{
		super( ctx );
		vertical = style != null && style.contains( "Vertical" );
	}

	public void setMargins( Rect r )
	{
		margins = r;
	}

	// -1 fills the parent, 0 wraps the content, any other size is pixels
	private static int size( int s )
	{
		return s == -1 ? LayoutParams.MATCH_PARENT : s == 0 ? LayoutParams.WRAP_CONTENT : s;
	}

	private static int idOf( View v )
	{
		if ( v.getId() == View.NO_ID ) v.setId( View.generateViewId() );
		return v.getId();
	}

	public void addView( View v, int[] rules, int w, int h )
	{
		LayoutParams lp = new LayoutParams( size( w ), size( h ) );
		if ( rules != null )
			for ( int i = 0 ; i + 1 < rules.length ; i += 2 )
				lp.addRule( rules[ i ], rules[ i + 1 ] );
		else if ( vertical && last != null )
			lp.addRule( BELOW, idOf( last ) );
		if ( margins != null )
			lp.setMargins( margins.left, margins.top, margins.right, margins.bottom );
		addView( v, lp );
		last = v;
	}

	private <T extends View> T add( T v, int id, int[] rules, int w, int h )
	{
		if ( id != 0 ) v.setId( id );
		addView( v, rules, w, h );
		return v;
	}

	public View addDivider( int id, int[] rules, int w, int h )
	{
		return add( new View( getContext() ), id, rules, w, h );
	}

	public ImageView addImageView( int id, int[] rules, int w, int h )
	{
		return add( new ImageView( getContext() ), id, rules, w, h );
	}

	public Button addButton( int id, int[] rules, int w, int h, String text )
	{
		Button b = add( new Button( getContext() ), id, rules, w, h );
		b.setText( text );
		return b;
	}

	public EditText addEditText( int id, int[] rules, int w, int h, String text )
	{
		EditText et = add( new EditText( getContext() ), id, rules, w, h );
		et.setText( text );
		return et;
	}

	// a grid of `columns` views a row, each w x h, below what came before
	public void addViews( View[] views, int columns, int[] rules, int w, int h )
	{
		View above = last, rowStart = null;
		for ( int i = 0 ; i < views.length ; i++ ) {
			int[] r;
			if ( i % columns == 0 ) {
				r = above == null ? new int[]{ ALIGN_PARENT_TOP, TRUE, ALIGN_PARENT_LEFT, TRUE }
								  : new int[]{ BELOW, idOf( above ), ALIGN_PARENT_LEFT, TRUE };
				rowStart = views[ i ];
			}
			else
				r = new int[]{ RIGHT_OF, idOf( views[ i - 1 ] ), ALIGN_TOP, idOf( views[ i - 1 ] ) };
			if ( rules != null ) {
				int[] all = new int[ r.length + rules.length ];
				System.arraycopy( r, 0, all, 0, r.length );
				System.arraycopy( rules, 0, all, r.length, rules.length );
				r = all;
			}
			addView( views[ i ], r, w, h );
			if ( i % columns == columns - 1 || i == views.length - 1 ) above = rowStart;
		}
	}

	// style words: Titleless (no title bar), Vertical (portrait)
	public static void setScreenStyle( Activity a, String style )
	{
		if ( style.contains( "Titleless" ) )
			a.requestWindowFeature( Window.FEATURE_NO_TITLE );
		if ( style.contains( "Vertical" ) )
			a.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	}

	// the usable screen size: less the status bar unless the window is full screen
	public static Point getScreenSize( Activity a )
	{
		Point p = new Point();
		a.getWindowManager().getDefaultDisplay().getSize( p );
		if ( ( a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) == 0 ) {
			int id = a.getResources().getIdentifier( "status_bar_height", "dimen", "android" );
			if ( id > 0 ) p.y -= a.getResources().getDimensionPixelSize( id );
		}
		return p;
	}

	public static void exitApp( Activity a )
	{
		a.finish();
	}

	public static void showKeyboard( Activity a, View v )
	{
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) a.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( v, InputMethodManager.SHOW_IMPLICIT );
	}

	public static void hideKeyboard( Activity a, View v )
	{
		InputMethodManager imm = (InputMethodManager) a.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
	}
}
