package com.example.lonleyai.data

import org.junit.Assert.assertEquals
import org.junit.Test

class AppSettingsTest {
    @Test
    fun normalizeUrlGivesEmptyOrASchemedUrlEndingInSlash() {
        assertEquals("", AppSettings.normalizeUrl("  "))
        assertEquals("http://10.0.2.2:3000/", AppSettings.normalizeUrl("10.0.2.2:3000"))
        assertEquals("https://chaos.example.com/api/", AppSettings.normalizeUrl("https://chaos.example.com/api"))
        assertEquals("http://127.0.0.1:3000/", AppSettings.normalizeUrl("http://127.0.0.1:3000/"))
    }
}
