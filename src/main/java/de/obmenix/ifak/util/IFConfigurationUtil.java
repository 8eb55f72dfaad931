package de.obmenix.ifak.util;

import de.obmenix.ifak.model.IFCommonConfig;
import de.obmenix.ifak.model.IFDefaultConfig;

import java.util.List;

/**
 * Combines configurations.
 */
public class IFConfigurationUtil {

  /**
   * The configuration that grants no more than any of the given ones: a tracker is enabled only
   * if every configuration enables it, Wi-Fi-only sending holds if any configuration asks for it,
   * the trace and upload intervals are the longest, and each storage limit is the smallest one
   * set (0 counts as not set). An empty list yields all trackers enabled, no Wi-Fi restriction,
   * intervals and limits 0.
   */
  public static IFCommonConfig getStrictestConfig (List<IFCommonConfig> configs) {
    IFCommonConfig strictest = new IFDefaultConfig();
    for (IFCommonConfig config : configs) {
      strictest.setGpsTrackingEnabled(strictest.isGpsTrackingEnabled() && config.isGpsTrackingEnabled());
      strictest.setUrlTrackingEnabled(strictest.isUrlTrackingEnabled() && config.isUrlTrackingEnabled());
      strictest.setConnectivityTrackingEnabled(strictest.isConnectivityTrackingEnabled() && config.isConnectivityTrackingEnabled());
      strictest.setActiveAppTrackingEnabled(strictest.isActiveAppTrackingEnabled() && config.isActiveAppTrackingEnabled());
      strictest.setTrafficTrackingEnabled(strictest.isTrafficTrackingEnabled() && config.isTrafficTrackingEnabled());
      strictest.setOnlySendDataWithWifiEnabled(strictest.isOnlySendDataWithWifiEnabled() || config.isOnlySendDataWithWifiEnabled());
      strictest.setTraceInterval(Math.max(strictest.getTraceInterval(), config.getTraceInterval()));
      strictest.setUploadInterval(Math.max(strictest.getUploadInterval(), config.getUploadInterval()));
      if (config.getMaximumLocalStorageInBytes() > 0 && (strictest.getMaximumLocalStorageInBytes() == 0
          || config.getMaximumLocalStorageInBytes() < strictest.getMaximumLocalStorageInBytes())) {
        strictest.setMaximumLocalStorageInBytes(config.getMaximumLocalStorageInBytes());
      }
      if (config.getMaximumLocalStorageInPercent() > 0 && (strictest.getMaximumLocalStorageInPercent() == 0
          || config.getMaximumLocalStorageInPercent() < strictest.getMaximumLocalStorageInPercent())) {
        strictest.setMaximumLocalStorageInPercent(config.getMaximumLocalStorageInPercent());
      }
    }
    return strictest;
  }
}
