/*
 * Reads the device's Android API level once, when the class loads, into SDK. It reads SDK_INT
 * reflectively and, if that field is absent, parses the older SDK string.
 */
package com.drarano.dcc.master.wifi.scanner;

import java.lang.reflect.Field;

public class Version
{
	public static final int SDK;

	static
	{
		SDK = get();
	}

	private static int get()
	{
		int key = 0;
		try
		{
			Field field = android.os.Build.VERSION.class.getField("SDK_INT");
			key = field.getInt(null);
		}
		catch (NoSuchFieldException nsfe)
		{
			key = Integer.valueOf(android.os.Build.VERSION.SDK);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return key;
	}

}
