package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One location sample. lat, lon and accuracy default to 0.0, which cannot be told apart from a
 * real reading with those values.
 */
public class IFTrackedDataGPS extends IFAbstractTrackedData {

  public IFTrackedDataGPS () {
    super();
  }

  /**
   * @param lat the lat to set
   */
  public void setLat(double lat) {
    this.lat = lat;
  }

  /**
   * @return the lat
   */
  public double getLat() {
    return lat;
  }

  /**
   * @param lon the lon to set
   */
  public void setLon(double lon) {
    this.lon = lon;

  }

  /**
   * @return the lon
   */
  public double getLon() {
    return lon;
  }

  /**
   * @param gpsEnabled the gpsEnabled to set
   */
  public void setGpsEnabled(boolean gpsEnabled) {
    this.gpsEnabled = gpsEnabled;
  }

  /**
   * @return the gpsEnabled
   */
  public boolean isGpsEnabled() {
    return gpsEnabled;
  }

  /**
   * @param gpsReceiving the gpsReceiving to set
   */
  public void setGpsReceiving(boolean gpsReceiving) {
    this.gpsReceiving = gpsReceiving;
  }

  /**
   * @return the gpsReceiving
   */
  public boolean isGpsReceiving() {
    return gpsReceiving;
  }

  /**
   * @return the accuracy
   */
  public double getAccuracy() {
    return accuracy;
  }

  /**
   * @param accuracy the accuracy to set
   */
  public void setAccuracy(double accuracy) {
    this.accuracy = accuracy;
  }


  @Expose
  @SerializedName ("lat")
  private double lat;

  @Expose
  @SerializedName ("lon")
  private double lon;

  @Expose
  @SerializedName ("accuracy")
  private double accuracy;

  /**
   * gpsEnabled and gpsReceiving are separate flags. Neither setter changes the other flag.
   */
  @Expose
  @SerializedName ("gpsEnabled")
  private boolean gpsEnabled;

  @Expose
  @SerializedName ("gpsReceiving")
  private boolean gpsReceiving;


}
