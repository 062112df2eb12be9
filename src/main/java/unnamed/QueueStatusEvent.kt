package unnamed

/** Bus event: the driver's queue or duty state changed. */
class QueueStatusEvent
