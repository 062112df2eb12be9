package unnamed

/** Bus event: the screens of an offer or order close, because the job was taken and its booking screen opens. */
class CloseScreenEvent
