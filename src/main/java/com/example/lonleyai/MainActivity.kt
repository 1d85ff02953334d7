/*
 * Android entry point: it opens the settings store first, then draws the whole app as MainNavHost
 * inside LONLEYAITheme.
 */
package com.example.lonleyai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.lonleyai.data.AppSettings
import com.example.lonleyai.ui.MainNavHost
import com.example.lonleyai.ui.theme.LONLEYAITheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings must be ready before the view model and NetworkModule read them.
        AppSettings.init(this)
        // Edge-to-edge lets content draw under the system bars, so each screen applies its own
        // status and navigation bar padding.
        enableEdgeToEdge()
        setContent { LONLEYAITheme { MainNavHost() } }
    }
}
