package alarm.bk.emraceit.com.bkalarm.models

/**
 * Flags that one screen raises for another.
 */
object EventType {
    /** Home fetches its routes again on its next resume. */
    var REFRESH_LIST = false
}
