/*
 * Sets up the application. On create it runs the base setup, forces the shared ViewConfiguration
 * to report no permanent menu key, and gives the application context to BarcodeReader. Any barcode
 * delivered to the application refreshes the session.
 */
package com.brivitra.rover;

import android.view.ViewConfiguration;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import java.lang.reflect.Field;

public class RoverApplication extends HaikuApplication implements BarcodeScanInterface {
	private void disableMenuKeyOverflow()
	{
		try {
			// Writes the private flag through reflection on the per-context ViewConfiguration. If
			// the field is absent or inaccessible, the stack trace is printed and startup
			// continues unchanged.
			ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void barcodeReceived(String _barcode) {
		this.refreshSession();
	}
	
	@Override
    public void onCreate () {
		super.onCreate();
		disableMenuKeyOverflow();
		// Runs after super.onCreate, so the base application is initialized before BarcodeReader
		// receives this context.
		BarcodeReader.setContext(this);
	}
}
