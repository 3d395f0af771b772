package app.screenshot

import app.configurator.model.ConfiguratorCache

/** What [ScheduleRunnable] schedules on: the configurator's cache, whose scene queue runs the scene's work. */
class SchedulerOwner(val outer: ConfiguratorCache)
