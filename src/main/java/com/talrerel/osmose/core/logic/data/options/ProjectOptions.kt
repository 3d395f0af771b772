package com.talrerel.osmose.core.logic.data.options

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** What a recap is given to list instead of the whole project: some of its configurations. */
class ProjectOptions(val configurations: Collection<Configuration>)
