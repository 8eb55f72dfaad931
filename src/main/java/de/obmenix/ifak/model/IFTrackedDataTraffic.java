package de.obmenix.ifak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One traffic sample with received and transmitted byte counts held as long. Both are 0 until set,
 * and the setters accept any value, including negatives.
 */
public class IFTrackedDataTraffic extends IFAbstractTrackedData {

  public IFTrackedDataTraffic () {
    super();
  }

  /**
   * @param bytesReceived the bytesReceived to set
   */
  public void setBytesReceived(long bytesReceived) {
    this.bytesReceived = bytesReceived;
  }
  /**
   * @return the bytesReceived
   */
  public long getBytesReceived() {
    return bytesReceived;
  }
  /**
   * @param bytesTransmitted the bytesTransmitted to set
   */
  public void setBytesTransmitted(long bytesTransmitted) {
    this.bytesTransmitted = bytesTransmitted;
  }

  /**
   * @return the bytesTransmitted
   */
  public long getBytesTransmitted() {
    return bytesTransmitted;
  }

  @Expose
  @SerializedName ("bytesReceived")
  private long bytesReceived;

  @Expose
  @SerializedName ("bytesTransmitted")
  private long bytesTransmitted;


}
