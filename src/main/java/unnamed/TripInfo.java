/*
 * Response carrying trip distance, duration with its unit, per-seat prices and day schedules, each
 * with a getter and setter.
 */
package unnamed;

import java.util.List;

public final class TripInfo extends BaseResponse {
  /**
   * Distance and duration start at 0.0 rather than null, but their setters accept null.
   */
  public Double distance = Double.valueOf(0.0D);

  public Double duration = Double.valueOf(0.0D);

  /**
   * durationUnit and both lists stay null until set.
   */
  public String durationUnit;

  public List<Balance> pricePerSeat;

  public List<DaySchedule> schedules;

  public final Double getDistance() {
    return this.distance;
  }

  public final Double getDuration() {
    return this.duration;
  }

  public final String getDurationUnit() {
    return this.durationUnit;
  }

  public final List<Balance> getPricePerSeat() {
    return this.pricePerSeat;
  }

  public final List<DaySchedule> getSchedules() {
    return this.schedules;
  }

  public final void setDistance(Double paramDouble) {
    this.distance = paramDouble;
  }

  public final void setDuration(Double paramDouble) {
    this.duration = paramDouble;
  }

  public final void setDurationUnit(String paramString) {
    this.durationUnit = paramString;
  }

  /**
   * The given list reference is stored as is, so later changes to the caller's list show through.
   */
  public final void setPricePerSeat(List<Balance> paramList) {
    this.pricePerSeat = paramList;
  }

  public final void setSchedules(List<DaySchedule> paramList) {
    this.schedules = paramList;
  }
}
