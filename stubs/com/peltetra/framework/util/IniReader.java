/* Stand-in for the engine's plug-in framework (the plug-ins' host): reads a properties-style (key=value) file from the app's assets. */
package com.peltetra.framework.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IniReader {
	private final Properties properties = new Properties();

	/** Reads fileName from context's assets; flag is not used by this stand-in. */
	public IniReader(Context context, String fileName, boolean flag) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	/** The value of key, null if absent. */
	public String getPropertyValue(String key) {
		return properties.getProperty(key);
	}
}
