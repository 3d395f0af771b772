package com.talrerel.osmose.core.engine.tasks.progress

/** How far a task is: [done] of [total] steps. */
class Progress(val done: Int, val total: Int)
