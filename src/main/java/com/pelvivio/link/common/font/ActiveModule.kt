package com.pelvivio.link.common.font

import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconFontDescriptor

/**
 * Iconify font of the app's own glyphs, written as {ai-...} in texts, e.g. "{ai-cardio}".
 */
class ActiveModule : IconFontDescriptor {
    override fun ttfFileName(): String = "iconify/active-icons.ttf"

    override fun characters(): Array<Icon> = arrayOf(*ActiveIcons.values())
}
