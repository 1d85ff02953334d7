package com.example.lonleyai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import java.util.Locale

private val AvatarBgDark = Color(0xFF221B33)

/**
 * Reads the focus point stored in the URL fragment "#f=x,y". Missing or non-finite values
 * fall back to 0, and both components are clamped to -1..1.
 */
fun imageFocus(url: String?): Pair<Float, Float> {
    // Without "#f=" the raw string is empty, so both components become 0 and the image stays
    // centred.
    val raw = url?.substringAfter("#f=", "") ?: ""
    val parts = raw.split(",")
    // toFloatOrNull accepts "NaN" and "Infinity", so non-finite values are filtered out here and
    // fall back to 0.
    val x = parts.getOrNull(0)?.toFloatOrNull()?.takeIf { it.isFinite() } ?: 0f
    val y = parts.getOrNull(1)?.toFloatOrNull()?.takeIf { it.isFinite() } ?: 0f
    // BiasAlignment works in -1..1, so "#f=2,-0.5" yields (1, -0.5).
    return x.coerceIn(-1f, 1f) to y.coerceIn(-1f, 1f)
}

/** Replaces any fragment of [url] with the focus point "#f=x,y" (two decimals). */
fun withImageFocus(url: String, x: Float, y: Float): String {
    // Any existing fragment is dropped first, so repeated calls replace the focus instead of
    // stacking it. For example, "a.jpg#f=0.1,0.2" with (0.5, -1) gives "a.jpg#f=0.50,-1.00".
    val base = url.substringBefore('#')
    // Locale.US keeps the decimal point a dot. A comma decimal would clash with the comma that
    // separates x and y, and imageFocus would misread it.
    return base + "#f=" + String.format(Locale.US, "%.2f,%.2f", x, y)
}

/** The focus point of [url] as an alignment bias. */
fun imageAlignment(url: String?): Alignment {
    val (x, y) = imageFocus(url)
    return BiasAlignment(x, y)
}

/** The image URL without its fragment, as passed to Coil. */
fun imageModel(url: String): String = url.substringBefore('#')

/**
 * A circular profile image of a fixed [size], cropped to fill. The focus point stored as a URI
 * fragment is passed to Coil as an alignment bias. Without a URL, the name's initial is shown.
 */
@Composable
fun ProfileAvatar(
    url: String?,
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
    background: Color = AvatarBgDark,
    /** Color for the initial-letter fallback. Default is the brand purple. */
    initialColor: Color = LonleyPurpleLight,
) {
    // A blank URL counts as missing and shows the initial.
    val clean = url?.takeIf { it.isNotBlank() }
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        if (clean != null) {
            AsyncImage(
                model = imageModel(clean),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                alignment = imageAlignment(clean),
                contentScale = ContentScale.Crop,
            )
        } else {
            val initial = name.trim().ifBlank { "?" }.take(1).uppercase()
            Text(
                text = initial,
                color = initialColor,
                fontSize = (size.value * 0.42f).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * An avatar circled with the brand gradient ring (2.5dp band around an avatar 5dp smaller).
 */
@Composable
fun RingedProfileAvatar(
    url: String?,
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(LonleyTextPrimary.copy(alpha = 0f)), // transparent backing
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(VerseAccentGradient)
                .padding(2.5.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The 2.5dp padding applies on every side, so the avatar is 5dp narrower. At 48dp that
            // leaves 43dp, and the gradient shows as the ring.
            ProfileAvatar(url = url, name = name, size = size - 5.dp)
        }
    }
}
