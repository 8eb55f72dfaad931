package com.melvador.core;

import com.melvador.core.configuration.Configuration;

/**
 * Contract shared by the plain and list activity bases.
 */
public interface BaseActivity {

    void startService();
    void releaseService();
    String getAppVersion();
    void setAppVersion(String appVersion);
    Configuration getConfiguration();
    void setConfiguration(Configuration configuration);

}
