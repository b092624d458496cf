/*
 * Walks a compiled XML resource with its pull parser and collects the entry elements into a
 * key-to-text map.
 */
package nl.teltario.infodemo.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceUtils {

	/**
	 * Reads an XML resource of <entry key="...">value</entry> elements into a map.
	 */
	public static HashMap<String, String> getHashMapResource(Context c, int hashMapResId) {
		HashMap<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = c.getResources().getXml(hashMapResId);
		String key = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// An entry without a key attribute leaves key null, so its text is dropped.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
					key = parser.getAttributeValue(null, "key");
				} else if (eventType == XmlPullParser.TEXT && key != null) {
					map.put(key, parser.getText());
				} else if (eventType == XmlPullParser.END_TAG) {
					// Any end tag clears the key, so text between entries is never stored; <entry
					// key="a">x</entry> gives a=x, and a later entry with the same key replaces
					// it.
					key = null;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error keeps whatever entries were read before it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parser.close();
		return map;
	}
}
