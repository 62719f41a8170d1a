package com.pelvivio.link.common.font

import com.joanzapata.iconify.Icon

/**
 * Glyphs of [ActiveModule]; the key is the name with '_' as '-', e.g. ai_cardio is "ai-cardio".
 */
enum class ActiveIcons(private val glyph: Char) : Icon {
    ai_cardio('\u2665'),
    ai_running('\u27a4');

    override fun key(): String = name.replace('_', '-')

    override fun character(): Char = glyph
}
