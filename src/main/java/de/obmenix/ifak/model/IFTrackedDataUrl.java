package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tracked URL entry. url is null until set and is sent under the key "url".
 */
public class IFTrackedDataUrl extends IFAbstractTrackedData {

  public IFTrackedDataUrl () {
    super();
  }

  /**
   * @param url the url to set
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * @return the url
   */
  public String getUrl() {
    return url;
  }

  @Expose
  @SerializedName ("url")
  private String url;


}
