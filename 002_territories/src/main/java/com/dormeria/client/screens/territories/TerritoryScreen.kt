/*
 * Declares sizing and layout constants: background scale and margins, item scale and size, column
 * and page limits, and one slot index.
 */
package com.dormeria.client.screens.territories

private const val BACKGROUND_SCALE = 1.15f
private const val BACKGROUND_TOP_MARGINS = 16f
private const val BACKGROUND_RIGHT_MARGINS = 26f
private const val BACKGROUND_BOTTOM_MARGINS = 26f
private const val BACKGROUND_LEFT_MARGINS = 9.5f

private const val ITEM_SCALE = 1.45f
private const val ITEM_WIDTH = 28.1f
private const val ITEM_HEIGHT = 28.1f
private const val MAX_COLS = 9
private const val ENTRIES_PER_PAGE = 4
/**
 * Unlike the private constants above, this one is public, so code outside this file can refer to
 * it.
 */
const val BACK_SLOT = 18
