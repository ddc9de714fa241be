package com.telmenia.googleplay.photodesk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: launches MainActivity and saves a screenshot of
 * its window as target/app-start.png. Run it with `mvn test -Dtest=AppStart`.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap( window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888 );
		window.draw( new Canvas( screenshot ) );
		try ( FileOutputStream out = new FileOutputStream( "target/app-start.png" ) ) {
			screenshot.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "Saved target/app-start.png" );
	}
}
