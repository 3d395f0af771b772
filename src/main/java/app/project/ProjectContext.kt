package app.project

import com.talrerel.osmose.core.model.objects.runtime.Project

/** The project that the 3D view works on. */
class ProjectContext(var project: Project?)
