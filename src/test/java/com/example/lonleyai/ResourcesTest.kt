/*
 * Checks under Robolectric that string and colour resources resolve by their R ids, with format
 * arguments filled into the string templates.
 */
package com.example.lonleyai

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun resourceApkServesStringsAndColoursUnderTheIdsOfRJava() {
        assertEquals("Comments (3)", ctx.getString(R.string.comments_title, 3))
        assertEquals("Step 2 of 4", ctx.getString(R.string.post_step_fmt, 2, 4))
        // getColor returns a signed Int, and opaque white has every ARGB bit set, which reads as
        // -1.
        assertEquals(-1, ctx.getColor(R.color.white))
        assertEquals("LonleyAI", ctx.getString(R.string.app_name))
    }
}
