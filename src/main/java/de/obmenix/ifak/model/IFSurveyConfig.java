package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Survey-specific settings. The survey id travels in JSON under the key "id", although the field
 * is survey_config_id and the accessors say SurveyID.
 */
public class IFSurveyConfig extends IFCommonConfig {

  /**
   * @return the surveyID
   */
  public long getSurveyID() {
    return survey_config_id;
  }

  /**
   * @param surveyID
   *          the surveyID to set
   */
  public void setSurveyID(long surveyID) {
    this.survey_config_id = surveyID;
  }

  /**
   * @return the startTimestamp
   */
  public long getStartTimestamp() {
    return startTimestamp;
  }

  /**
   * @param startTimestamp
   *          the startTimestamp to set
   */
  public void setStartTimestamp(long startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  /**
   * @return the stopTimestamp
   */
  public long getStopTimestamp() {
    return stopTimestamp;
  }

  /**
   * @param stopTimestamp
   *          the stopTimestamp to set
   */
  public void setStopTimestamp(long stopTimestamp) {
    this.stopTimestamp = stopTimestamp;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @return the efsid
   */
  public long getEfsid() {
    return efsid;
  }

  /**
   * @param efsid
   *          the efsid to set
   */
  public void setEfsid(long efsid) {
    this.efsid = efsid;
  }

  /**
   * Both timestamps default to 0. Nothing here checks that start comes before stop.
   */
  @Expose
  @SerializedName("startTimestamp")
  private long startTimestamp;

  @Expose
  @SerializedName("stopTimestamp")
  private long stopTimestamp;

  /**
   * title is null until a setter or JSON supplies one.
   */
  @Expose
  @SerializedName("title")
  private String title;

  @Expose
  @SerializedName("efsid")
  private long efsid;

  @Expose
  @SerializedName("id")
  private long survey_config_id;

}
