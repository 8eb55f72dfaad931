package de.obmenix.ifak.model;

/**
 * The tracking user, named by the email the app logged in with.
 */
public class IFUser {

  private long userid;

  private String username;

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
