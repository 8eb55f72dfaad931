package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class IFCommonConfig {
  
  /**
   * No setter here checks its value, so intervals and storage limits keep 0 unless JSON or a
   * setter supplies another number.
   */
  @Expose
  @SerializedName("uploadInterval")
  private long uploadInterval;

  @Expose
  @SerializedName("traceInterval")
  private long traceInterval;

  /**
   * Like every boolean in this class, this is false until set.
   */
  @Expose
  @SerializedName("onlySendDataWithWifiEnabled")
  private boolean onlySendDataWithWifiEnabled;
  
  @Expose
  @SerializedName("gpsTrackingEnabled")
  private boolean gpsTrackingEnabled;
  
  @Expose
  @SerializedName("urlTrackingEnabled")
  private boolean urlTrackingEnabled;
  
  @Expose
  @SerializedName("connectivityTrackingEnabled")
  private boolean connectivityTrackingEnabled;
  
  @Expose
  @SerializedName("activeAppTrackingEnabled")
  private boolean activeAppTrackingEnabled;

  @Expose
  @SerializedName("trafficTrackingEnabled")
  private boolean trafficTrackingEnabled;

  @Expose
  @SerializedName("maximumLocalStorageInBytes")
  private long maximumLocalStorageInBytes;

  /**
   * This is held as a float and stored apart from the byte limit. The class does not relate the
   * two limits to each other.
   */
  @Expose
  @SerializedName("maximumLocalStorageInPercent")
  private float maximumLocalStorageInPercent;
    
  private long userid;
  
  private long common_config_id;
  
  
  /**
   * @return the uploadinterval
   */
  public long getUploadInterval() {
    return uploadInterval;
  }
  /**
   * @param uploadinterval the uploadinterval to set
   */
  public void setUploadInterval(long uploadinterval) {
    this.uploadInterval = uploadinterval;
  }
  /**
   * @return the traceinterval
   */
  public long getTraceInterval() {
    return traceInterval;
  }
  /**
   * @param traceInterval the traceinterval to set
   */
  public void setTraceInterval(long traceInterval) {
    this.traceInterval = traceInterval;
  }
  /**
   * @return the onlySendDataWithWifiEnabled
   */
  public boolean isOnlySendDataWithWifiEnabled() {
    return onlySendDataWithWifiEnabled;
  }
  /**
   * @param onlySendDataWithWifiEnabled the onlySendDataWithWifiEnabled to set
   */
  public void setOnlySendDataWithWifiEnabled(boolean onlySendDataWithWifiEnabled) {
    this.onlySendDataWithWifiEnabled = onlySendDataWithWifiEnabled;
  }
  /**
   * @return the gpsTrackingEnabled
   */
  public boolean isGpsTrackingEnabled() {
    return gpsTrackingEnabled;
  }
  /**
   * @param gpsTrackingEnabled the gpsTrackingEnabled to set
   */
  public void setGpsTrackingEnabled(boolean gpsTrackingEnabled) {
    this.gpsTrackingEnabled = gpsTrackingEnabled;
  }
  /**
   * @return the urlTrackingEnabled
   */
  public boolean isUrlTrackingEnabled() {
    return urlTrackingEnabled;
  }
  /**
   * @param urlTrackingEnabled the urlTrackingEnabled to set
   */
  public void setUrlTrackingEnabled(boolean urlTrackingEnabled) {
    this.urlTrackingEnabled = urlTrackingEnabled;
  }
  /**
   * @return the connectivityTrackingEnabled
   */
  public boolean isConnectivityTrackingEnabled() {
    return connectivityTrackingEnabled;
  }
  /**
   * @param connectivityTrackingEnabled the connectivityTrackingEnabled to set
   */
  public void setConnectivityTrackingEnabled(boolean connectivityTrackingEnabled) {
    this.connectivityTrackingEnabled = connectivityTrackingEnabled;
  }
  /**
   * @return the activeAppTrackingEnabled
   */
  public boolean isActiveAppTrackingEnabled() {
    return activeAppTrackingEnabled;
  }
  /**
   * @param activeAppTrackingEnabled the activeAppTrackingEnabled to set
   */
  public void setActiveAppTrackingEnabled(boolean activeAppTrackingEnabled) {
    this.activeAppTrackingEnabled = activeAppTrackingEnabled;
  }
  /**
   * @return the maximumLocalStorageInBytes
   */
  public long getMaximumLocalStorageInBytes() {
    return maximumLocalStorageInBytes;
  }
  /**
   * @param maximumLocalStorage the maximumLocalStorageInBytes to set
   */
  public void setMaximumLocalStorageInBytes(long maximumLocalStorage) {
    this.maximumLocalStorageInBytes = maximumLocalStorage;
  }
  /**
   * @return the maximumLocalStorageInPercent
   */
  public float getMaximumLocalStorageInPercent() {
    return maximumLocalStorageInPercent;
  }
  /**
   * @param maximumLocalStorageInPercent the maximumLocalStorageInPercent to set
   */
  public void setMaximumLocalStorageInPercent(float maximumLocalStorageInPercent) {
    this.maximumLocalStorageInPercent = maximumLocalStorageInPercent;
  }
  /**
   * @return the trafficTrackingEnabled
   */
  public boolean isTrafficTrackingEnabled() {
    return trafficTrackingEnabled;
  }
  /**
   * @param trafficTrackingEnabled the trafficTrackingEnabled to set
   */
  public void setTrafficTrackingEnabled(boolean trafficTrackingEnabled) {
    this.trafficTrackingEnabled = trafficTrackingEnabled;
  }
  /**
   * @return the userid
   */
  public long getUserid() {
    return userid;
  }
  /**
   * @param userid the userid to set
   */
  public void setUserid(long userid) {
    this.userid = userid;
  }
  
  /**
   * @return the common_config_id
   */
  public long getCommonConfigID() {
    return common_config_id;
  }
  /**
   * @param common_config_id the common_config_id to set
   */
  public void setCommonConfigID(long common_config_id) {
    this.common_config_id = common_config_id;
  }
  
  
  

  
  

}
