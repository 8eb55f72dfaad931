package de.obmenix.ifak.ui.model;

import android.widget.CompoundButton;

/**
 * One toggle of the default configuration. It follows its check box; a disabled item is shown but
 * may not be changed.
 */
public class IFDefaultConfigurationItem implements CompoundButton.OnCheckedChangeListener {

  private String description;
  private boolean value;
  private boolean disable;

  public IFDefaultConfigurationItem (String description, boolean value, boolean disable) {
    this.description = description;
    this.value = value;
    this.disable = disable;
  }

  public String getDescription () {
    return description;
  }

  public boolean isValue () {
    return value;
  }

  public void setValue (boolean value) {
    this.value = value;
  }

  public boolean isDisable () {
    return disable;
  }

  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    this.value = isChecked;
  }
}
