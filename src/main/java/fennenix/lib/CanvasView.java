package fennenix.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

// a View whose drawing and touches are handed to a listener
public class CanvasView extends View
{
	public interface CanvasViewListener
	{
		boolean onTouchEvent( CanvasView v, MotionEvent m );
		boolean onDraw( CanvasView v, Canvas c );
	}

	public Rect rect = new Rect();
	public Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
	public TextPaint textpaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
	public int width, height;
	CanvasViewListener listener;

	public CanvasView( Context ctx )
	{
		this( ctx, null );
	}
	public CanvasView( Context ctx, CanvasViewListener l )
	{
		super( ctx );
		listener = l;
	}

	public void setListener( CanvasViewListener l )
	{
		listener = l;
	}

	// takes the view's current size
	public void resetRect()
	{
		width = getWidth();
		height = getHeight();
		rect.set( 0, 0, width, height );
	}

	@Override
	protected void onDraw( Canvas c )
	{
		super.onDraw( c );
		if ( listener != null ) listener.onDraw( this, c );
	}

	// the listener sees the touch first; View's own handling still runs for clicks and long clicks
	@Override
	public boolean onTouchEvent( MotionEvent m )
	{
		boolean handled = listener != null && listener.onTouchEvent( this, m );
		return super.onTouchEvent( m ) || handled;
	}
}
