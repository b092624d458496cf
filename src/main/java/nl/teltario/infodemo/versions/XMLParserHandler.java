/*
 * Gets one map per version element from XMLHashMapParserHandler and turns each map into a
 * SoftwareVersion, keeping document order.
 */
package nl.teltario.infodemo.versions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

/**
 * Parses the software versions list: one SoftwareVersion per version element, from its name,
 * list_name, id, version_id, product_id, storage and url elements.
 */
public class XMLParserHandler {

	@SuppressWarnings("unchecked")
	public List<SoftwareVersion> parse(InputStream in) {
		List<SoftwareVersion> versions = new ArrayList<SoftwareVersion>();
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) new XMLHashMapParserHandler(
				null, "", "version", new String[] { "name", "list_name", "id", "version_id", "product_id", "storage",
						"url" }).parse(in);
		for (HashMap<String, String> map : list) {
			SoftwareVersion version = new SoftwareVersion();
			// A text field missing from the map stays null in the SoftwareVersion.
			version.setName(map.get("name"));
			version.setListName(map.get("list_name"));
			// The four numeric fields go through Integer.parseInt, so one version that lacks one
			// of them or holds a non-number throws NumberFormatException, and the whole parse
			// fails with no list.
			version.setId(Integer.parseInt(map.get("id")));
			version.setVersionId(Integer.parseInt(map.get("version_id")));
			version.setProductId(Integer.parseInt(map.get("product_id")));
			version.setStorage(Integer.parseInt(map.get("storage")));
			version.setUrl(map.get("url"));
			versions.add(version);
		}
		return versions;
	}
}
