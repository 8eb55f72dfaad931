package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tracked entry naming an active app. activeApp is null until set and is serialized under the
 * key "activeApp".
 */
public class IFTrackedDataActiveApp extends IFAbstractTrackedData {

  public IFTrackedDataActiveApp () {
    super();
  }

  /**
   * @param activeApp
   *          the activeApp to set
   */
  public void setActiveApp(String activeApp) {
    this.activeApp = activeApp;
  }

  /**
   * @return the activeApp
   */
  public String getActiveApp() {
    return activeApp;
  }

  @Expose
  @SerializedName("activeApp")
  private String activeApp;

}
