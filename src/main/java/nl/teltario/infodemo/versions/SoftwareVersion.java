/*
 * Holds one software version's name, list name, ids, storage and URL behind plain getters and
 * setters.
 */
package nl.teltario.infodemo.versions;

public class SoftwareVersion {
	
  private String mName;
  private String mListName;
  private int mId;
  private int mVersionId;
  private int mProductId;
  private int mStorage;
  private String mUrl;
  
  /**
   * Strings start empty rather than null; mId and mProductId keep Java's default 0.
   */
  public SoftwareVersion () {
	  mListName = "";
	  mName = "";
	  mStorage = 0;
	  mVersionId = 0;
	  mUrl = "";
  }
  
  public String getName() {
    return mName;
  }

  public void setName(String name) {
    this.mName = name;
  }
  
  /**
   * Returns the same fixed string for every instance; no field is read.
   */
  public String getPath() {
	return "Test";  
  }

  public int getStorage() {
    return mStorage;
  }

  public void setStorage(int storage) {
    this.mStorage = storage;
  }
  
  public int getId() {
    return mId;
  }

  public void setId(int id) {
    this.mId = id;
  }
  
  public int getVersionId() {
    return mVersionId;
  }

  public void setVersionId(int id) {
    this.mVersionId = id;
  }
  
  public String getListName() {
	  return mListName;
  }
  
  public void setListName(String name) {
	  this.mListName = name;
  }
  
  public String getUrl() {
	  return mUrl;
  }
  
  public void setUrl(String url) {
	  this.mUrl = url;
  }
  
  public int getProductId() {
    return mProductId;
  }

  public void setProductId(int id) {
    this.mProductId = id;
  }
  
  /**
   * toString returns the list name, so anything that renders the object as text shows mListName
   * rather than mName.
   */
  @Override
  public String toString() {
    return mListName;
  }
}
