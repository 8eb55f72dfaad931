package de.obmenix.ifak.model;

public class IFDefaultConfig extends IFCommonConfig {

  private long default_config_id;

  /**
   * Turns on all five tracking types. Wi-Fi-only sending stays false, and the intervals and
   * storage limits stay 0.
   */
  public IFDefaultConfig () {
    super();
    setActiveAppTrackingEnabled(true);
    setConnectivityTrackingEnabled(true);
    setGpsTrackingEnabled(true);
    setTrafficTrackingEnabled(true);
    setUrlTrackingEnabled(true);
  }

  /**
   * @return the default_config_id
   */
  public long getDefaultConfigID() {
    return default_config_id;
  }

  /**
   * @param defaultconfig the default_config_id to set
   */
  public void setDefaultConfigID(long defaultconfig) {
    this.default_config_id = defaultconfig;
  }


}
