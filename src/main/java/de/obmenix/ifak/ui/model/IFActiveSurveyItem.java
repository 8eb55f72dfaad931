package de.obmenix.ifak.ui.model;

/**
 * One current survey on the survey tab: its title and the trackers it enables.
 */
public class IFActiveSurveyItem {

  private String title;
  private String descriptionActiveTracker;

  public IFActiveSurveyItem (String title, long surveyId, String descriptionActiveTracker) {
    this.title = title;
    this.descriptionActiveTracker = descriptionActiveTracker;
  }

  /**
   * @return the survey's title
   */
  public String getDescription () {
    return title;
  }

  public String getDescriptionActiveTracker () {
    return descriptionActiveTracker;
  }
}
