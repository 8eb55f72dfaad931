package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every tracked entry: the row id, the uuid of the interval it was recorded in, its time
 * and the ids of the surveys it was recorded for. All but the local row id are sent on upload.
 */
public abstract class IFAbstractTrackedData {

  private long id;

  @Expose
  @SerializedName("interval")
  private String interval;

  @Expose
  @SerializedName("time")
  private long time;

  @Expose
  @SerializedName("surveyids")
  private String surveyids;

  /**
   * @return the id
   */
  public long getId() {
    return id;
  }

  /**
   * @param id the id to set
   */
  public void setId(long id) {
    this.id = id;
  }

  /**
   * @return the uuid of the interval
   */
  public String getInterval() {
    return interval;
  }

  /**
   * @param interval the uuid of the interval to set
   */
  public void setInterval(String interval) {
    this.interval = interval;
  }

  /**
   * @return the time
   */
  public long getTime() {
    return time;
  }

  /**
   * @param time the time to set
   */
  public void setTime(long time) {
    this.time = time;
  }

  /**
   * @return the surveyids
   */
  public String getSurveyids() {
    return surveyids;
  }

  /**
   * @param surveyids the surveyids to set
   */
  public void setSurveyids(String surveyids) {
    this.surveyids = surveyids;
  }

}
