package app.startup

/**
 * Timing of one batch upload: [version] holds the milliseconds spent getting the upload token, and
 * each [Range] one file's size in bytes ([Range.start]) and upload time in milliseconds ([Range.end]).
 */
class SyncState {
    var version: Long = 0L
    val ranges: MutableList<Range> = ArrayList()

    class Range {
        var start: Long = 0L
        var end: Long = 0L
    }
}
