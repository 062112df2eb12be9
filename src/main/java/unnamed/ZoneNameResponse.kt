package unnamed

/** Reply of `api/v3/intercity/getzonebygeo`: the zone ([TimeZoneRecord.zoneName], its id) holding the position. */
class ZoneNameResponse : TimeZoneRecord()
