/*
 * Plain data holder for one product: a name, an id, a list name and three URL strings, each with a
 * getter and setter and no checks.
 */
package nl.teltario.infodemo.products;

public class Product {
	private String mName;
	private int mId;
	private String mListName;
	private String mUrlInfo;
	private String mUrlSoftware;
	private String mUrlFaq;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getId() {
		return mId;
	}

	public void setId(int Id) {
		this.mId = Id;
	}

	public String getListName() {
		return mListName;
	}

	public void setListName(String name) {
		this.mListName = name;
	}

	public String getUrlInfo() {
		return mUrlInfo;
	}

	public void setUrlInfo(String url) {
		this.mUrlInfo = url;
	}

	public String getUrlSoftware() {
		return mUrlSoftware;
	}

	public void setUrlSoftware(String url) {
		mUrlSoftware = url;
	}

	public String getUrlFAQ() {
		return mUrlFaq;
	}

	public void setUrlFAQ(String url) {
		mUrlFaq = url;
	}

	/**
	 * The list name is what any view that renders a Product as a string will show, not getName.
	 */
	public String toString() {
		return this.mListName;
	}

}
