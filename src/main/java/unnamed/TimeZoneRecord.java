/*
 * Holds a zone name and an id, both readable through getters only.
 */
package unnamed;

public class TimeZoneRecord extends BaseResponse {

    public String zoneName;

    public String _id;

    public final String getZoneName() {
        return this.zoneName;
    }

    public final String get_id() {
        return this._id;
    }
}
