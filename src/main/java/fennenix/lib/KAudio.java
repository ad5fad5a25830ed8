package fennenix.lib;

import android.media.AudioManager;
import android.media.ToneGenerator;

// sounds
public class KAudio
{
	static ToneGenerator tone = null;

	// a short beep tone
	public static void beep()
	{
		if ( tone == null ) tone = new ToneGenerator( AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME );
		tone.startTone( ToneGenerator.TONE_PROP_BEEP, 200 );
	}
}
