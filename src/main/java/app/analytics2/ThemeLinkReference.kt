package app.analytics2

import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks

/**
 * Maps a theme link to its item reference.
 * Used to build a theme reference from its links.
 */
object ThemeLinkReference : (BaseThemeLinks) -> String{
    /**
     * Used as the transform when joining a theme's links into one reference string.
     */
    override fun invoke(themeLinks: BaseThemeLinks): String  = themeLinks.itemReference()
}
