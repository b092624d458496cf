/*
 * Turns XML into string maps by walking pull-parser events. Each element named by root collects
 * the text of its child elements into a map, and closing it appends that map to a list. When group
 * is set, opening a group starts a fresh list and GroupExpList, a header element sets that group's
 * header, and closing the group stores it in a SparseArray under a running counter. parse reads an
 * InputStream and parseResource reads a compiled XML resource with the same walk. Both share text,
 * groups, counter and group_item across calls.
 */
package nl.teltario.infodemo.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.teltario.infodemo.GroupExpList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLHashMapParserHandler {

	/**
	 * Text of the most recent TEXT event; a leaf's closing tag stores whatever it holds, so an
	 * empty element such as <name></name> gets the previous text.
	 */
	private String text;
	String[] items;
	Map<String, String> map;

	String group;
	String root;
	/**
	 * 0 builds a new map per root element; 1 (map given to the constructor) reuses that one map,
	 * so every root adds the same object to the list.
	 */
	int mode = 0;

	SparseArray<GroupExpList> groups = new SparseArray<GroupExpList>();
	ArrayList<HashMap<String, String>> list;

	/**
	 * Next key for groups; it is never reset, so keys keep rising across calls.
	 */
	int counter;

	GroupExpList group_item;

	// constructor
	public XMLHashMapParserHandler(HashMap<String, String> map, String group,
			String root, String[] items) {
		this.group = group;
		this.root = root;
		this.items = items;
		list = new ArrayList<HashMap<String, String>>();

		if (map != null) {
			this.map = map;
			mode = 1;
		}
		counter = 0;
		group_item = null;
	}

	// The real workhorse behind the parser
	@SuppressWarnings("unchecked")
	public Object parse(InputStream in) {

		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			// create & initialize
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(in, null);

			// do the parsing here
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// element name
				String tagname = parser.getName();

				// getName is null for TEXT events, but tagname is only read in the tag cases.
				switch (eventType) {

				case XmlPullParser.START_TAG:

					if (tagname.equalsIgnoreCase(root)) {
						if (mode == 0)
							map = new HashMap<String, String>();
					} else if (tagname.equalsIgnoreCase(group)) {
						list = new ArrayList<HashMap<String, String>>();
						group_item = new GroupExpList("");
					}
					break;

				case XmlPullParser.TEXT:

					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					if (tagname.equalsIgnoreCase(group)) {
						groups.append(counter, group_item);
						counter++;
						group_item = null;
					} else if (tagname.equalsIgnoreCase("header")) {
						group_item.setHeader(text);
					} else if (tagname.equalsIgnoreCase(root)) {
						list.add((HashMap<String, String>) map);
						if (group_item != null) {
							group_item.setChildren(list);
						}
					} else {

						// With items set, only matching tags are kept, under the entry's spelling:
						// items {"Name"} and <NAME>x</NAME> give key Name with value x.
						if (items != null) {
							for (String entry : items) {
								if (tagname.equalsIgnoreCase(entry)) {
									map.put(entry, text);
								}
							}
						} else {
							map.put(tagname, text);
						}
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An empty group returns the flat list of maps; otherwise it returns the SparseArray of
		// groups keyed 0, 1, 2 in closing order.
		return (group.equals("")) ? list : groups;
	}

	/**
	 * Same walk as parse, but over a compiled XML resource. map and list are locals here that
	 * start from the fields, as parse does.
	 */
	public Object parseResource(Context c, int hashMapResId) {

		HashMap<String, String> map = (HashMap<String, String>) this.map;
		ArrayList<HashMap<String, String>> list = this.list;

		// Create a new pull parser
		XmlResourceParser parser = c.getResources().getXml(hashMapResId);
		try {
			// Parse the resource feed
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// element name
				String tagname = parser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					if (tagname.equalsIgnoreCase(root)) {
						if (mode == 0)
							map = new HashMap<String, String>();
					} else if (tagname.equalsIgnoreCase(group)) {
						list = new ArrayList<HashMap<String, String>>();
						group_item = new GroupExpList("");
					}
					break;

				case XmlPullParser.TEXT:

					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					if (tagname.equalsIgnoreCase(group)) {
						groups.append(counter, group_item);
						counter++;
						group_item = null;
					} else if (tagname.equalsIgnoreCase("header")) {
						group_item.setHeader(text);
					} else if (tagname.equalsIgnoreCase(root)) {
						list.add(map);
						if (group_item != null) {
							group_item.setChildren(list);
						}
					} else {

						if (items != null) {
							for (String entry : items) {
								if (tagname.equalsIgnoreCase(entry)) {
									map.put(entry, text);
								}
							}
						} else {
							map.put(tagname, text);
						}
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The resource parser is closed here after the walk, also when the walk stopped on an
		// exception.
		parser.close();

		return (group.equals("")) ? list : groups;
	}

}
