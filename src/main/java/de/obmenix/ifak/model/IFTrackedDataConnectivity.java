package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tracked connectivity entry. The value is a free-form string, null until set, and sent under
 * the key "connectivity".
 */
public class IFTrackedDataConnectivity extends IFAbstractTrackedData {

  public IFTrackedDataConnectivity () {
    super();
  }

  /**
   * @param connectivity the connectivity to set
   */
  public void setConnectivity(String connectivity) {
    this.connectivity = connectivity;
  }

  /**
   * @return the connectivity
   */
  public String getConnectivity() {
    return connectivity;
  }

  @Expose
  @SerializedName ("connectivity")
  private String connectivity;

}
