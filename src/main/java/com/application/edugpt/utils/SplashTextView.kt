/*
 * Draws outlined text. The first pass strokes the glyphs 3 px wide in the white color. The second
 * pass fills them in the view's own text colors on top.
 */
package com.application.edugpt.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.application.edugpt.R

class SplashTextView : AppCompatTextView {
    /**
     * This is a color resource id, turned into an actual color only at draw time through
     * ContextCompat.
     */
    val strokeColor = R.color.white
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    override fun onDraw(canvas: Canvas) {
        // Saves the original colors before setTextColor replaces them for the outline pass, so
        // they can be restored for the fill pass.
        val textColors = textColors
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeMiter = 10f
        setTextColor(ContextCompat.getColor(context, strokeColor))
        paint.strokeWidth = 3f
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        setTextColor(textColors)
        super.onDraw(canvas)
    }
}
