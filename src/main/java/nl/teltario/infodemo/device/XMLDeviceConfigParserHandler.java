/*
 * Asks XMLHashMapParserHandler for exactly the keys already in the map, under the "device"
 * element, and returns the filled map.
 */
package nl.teltario.infodemo.device;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

/**
 * Fills the given map from config.xml: each key of the map that the file holds as an element
 * under the root device element takes that element's text.
 */
public class XMLDeviceConfigParserHandler {

	private HashMap<String, String> map;

	public XMLDeviceConfigParserHandler(Map<String, String> map) {
		// A HashMap is filled in place, so the caller's map sees the values; any other Map is
		// copied, and only the returned map changes.
		this.map = (map instanceof HashMap) ? (HashMap<String, String>) map : new HashMap<String, String>(map);
	}

	public Map<String, String> parse(InputStream in) {
		new XMLHashMapParserHandler(map, "", "device", map.keySet().toArray(new String[0])).parse(in);
		return map;
	}
}
