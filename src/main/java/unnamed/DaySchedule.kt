package unnamed

import java.io.Serializable

/** The departure times of a route direction on one weekday ([dayOfWeek] 0 = Sunday ... 6 = Saturday). */
class DaySchedule(
    var dayOfWeek: Int? = null,
    var times: List<ScheduleItem>? = null
) : Serializable {

    /** A departure time of day. */
    class ScheduleItem(
        var hour: Int? = null,
        var minute: Int? = null
    ) : Serializable
}
