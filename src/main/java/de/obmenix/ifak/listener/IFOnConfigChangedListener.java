package de.obmenix.ifak.listener;

/**
 * Told by the configuration DAOs after a default or survey configuration was inserted, updated or
 * deleted.
 */
public interface IFOnConfigChangedListener {

  enum ConfigurationType {
    DEFAULT_CONFIGURATION, SURVEY_CONFIGURATION
  }

  void onInsert(ConfigurationType type);

  void onUpdate(ConfigurationType type);

  void onDelete(ConfigurationType type);
}
