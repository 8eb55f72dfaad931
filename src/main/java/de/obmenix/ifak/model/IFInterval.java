package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tracking round of a user, keyed by its uuid. deleted marks an interval whose tracked data
 * was dropped to keep the database small; username is only filled when loaded with its user.
 */
public class IFInterval {

  @Expose
  @SerializedName("uuid")
  private String uuid;

  @Expose
  @SerializedName("interval")
  private long interval;

  @Expose
  @SerializedName("time")
  private long time;

  private long userid;

  @Expose
  @SerializedName("deleted")
  private boolean deleted;

  @Expose
  @SerializedName("username")
  private String username;

  /**
   * @return the uuid
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * @param uuid the uuid to set
   */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * @return the interval
   */
  public long getInterval() {
    return interval;
  }

  /**
   * @param interval the interval to set
   */
  public void setInterval(long interval) {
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
   * @return the deleted
   */
  public boolean isDeleted() {
    return deleted;
  }

  /**
   * @param deleted the deleted to set
   */
  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  /**
   * @return the username
   */
  public String getUsername() {
    return username;
  }

  /**
   * @param username the username to set
   */
  public void setUsername(String username) {
    this.username = username;
  }

}
