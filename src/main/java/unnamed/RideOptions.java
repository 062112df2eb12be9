/*
 * Holds a set of options as nullable boxed values: six Boolean flags, two Integer values and an
 * Arrive object. Each has a plain getter and setter, and the fields are also public, so both
 * routes read and write the same state.
 */
package unnamed;

public final class RideOptions extends BaseResponse {

    public Arrive arrive;

    /**
     * Because these flags are Boolean rather than boolean, each can be null. Unboxing one in a
     * plain if throws NullPointerException, so test it against Boolean.TRUE instead.
     */
    public Boolean carHailing;

    public Boolean format24Hour;

    /**
     * googleAddress and multipleOptions are Integer values, not flags, and can likewise be null.
     */
    public Integer googleAddress;

    public Boolean hardwareMeter;

    public Boolean licensePlate;

    public Integer multipleOptions;

    public Boolean showEnterCard;

    public Boolean standInQueue;

    public final Arrive getArrive() {
        return this.arrive;
    }

    public final Boolean getCarHailing() {
        return this.carHailing;
    }

    public final Boolean getFormat24Hour() {
        return this.format24Hour;
    }

    public final Integer getGoogleAddress() {
        return this.googleAddress;
    }

    public final Boolean getHardwareMeter() {
        return this.hardwareMeter;
    }

    public final Boolean getLicensePlate() {
        return this.licensePlate;
    }

    public final Integer getMultipleOptions() {
        return this.multipleOptions;
    }

    public final Boolean getShowEnterCard() {
        return this.showEnterCard;
    }

    public final Boolean getStandInQueue() {
        return this.standInQueue;
    }

    /**
     * Setters store what they are given, null included, with no range or consistency check.
     */
    public final void setArrive(Arrive arrive) {
        this.arrive = arrive;
    }

    public final void setCarHailing(Boolean carHailing) {
        this.carHailing = carHailing;
    }

    public final void setFormat24Hour(Boolean format24Hour) {
        this.format24Hour = format24Hour;
    }

    public final void setGoogleAddress(Integer googleAddress) {
        this.googleAddress = googleAddress;
    }

    public final void setHardwareMeter(Boolean hardwareMeter) {
        this.hardwareMeter = hardwareMeter;
    }

    public final void setLicensePlate(Boolean licensePlate) {
        this.licensePlate = licensePlate;
    }

    public final void setMultipleOptions(Integer multipleOptions) {
        this.multipleOptions = multipleOptions;
    }

    public final void setShowEnterCard(Boolean showEnterCard) {
        this.showEnterCard = showEnterCard;
    }

    public final void setStandInQueue(Boolean standInQueue) {
        this.standInQueue = standInQueue;
    }
}
