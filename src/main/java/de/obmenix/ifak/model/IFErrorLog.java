package de.obmenix.ifak.model;

/**
 * One row of the error log. username is only filled when loaded with its user.
 */
public class IFErrorLog {

  private long id;

  private String errorType;

  private String errorMessage;

  private String stacktrace;

  private String errorClass;

  private String logLevel;

  private long timestamp;

  private long userid;

  private String username;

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
   * @return the errorType
   */
  public String getErrorType() {
    return errorType;
  }

  /**
   * @param errorType the errorType to set
   */
  public void setErrorType(String errorType) {
    this.errorType = errorType;
  }

  /**
   * @return the errorMessage
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * @param errorMessage the errorMessage to set
   */
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * @return the stacktrace
   */
  public String getStacktrace() {
    return stacktrace;
  }

  /**
   * @param stacktrace the stacktrace to set
   */
  public void setStacktrace(String stacktrace) {
    this.stacktrace = stacktrace;
  }

  /**
   * @return the errorClass
   */
  public String getErrorClass() {
    return errorClass;
  }

  /**
   * @param errorClass the errorClass to set
   */
  public void setErrorClass(String errorClass) {
    this.errorClass = errorClass;
  }

  /**
   * @return the logLevel
   */
  public String getLogLevel() {
    return logLevel;
  }

  /**
   * @param logLevel the logLevel to set
   */
  public void setLogLevel(String logLevel) {
    this.logLevel = logLevel;
  }

  /**
   * @return the timestamp
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * @param timestamp the timestamp to set
   */
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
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
