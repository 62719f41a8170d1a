package com.pelvivio.link.common.math

import java.text.DecimalFormat
import kotlin.math.abs

/**
 * 小数转换成指定格式的美金
 */
fun Float.toUsd(): String = DecimalFormat("'$'0.00").format(this)

/**
 * Float 取绝对值
 */
fun Float.abs(): Float = abs(this)
