/*
 * Draws an animated double-ring spinner on a Canvas and reuses it in a centered full-screen loader
 * and a top-anchored busy pill. The spinner drives two rotation angles from one infinite
 * transition and spins each arc, plus a dot, by rotating the canvas about its center. The pill
 * observes NetworkModule.inFlight as Compose state. It appears only once requests have stayed
 * pending past a short delay, and it hides as soon as the count returns to zero.
 */
package com.example.lonleyai.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lonleyai.data.NetworkModule
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import kotlinx.coroutines.delay

/**
 * Indigo used as the inner ring color.
 */
private val Indigo = Color(0xFF6366F1)

/**
 * Double-ring loading spinner: outer purple arc rotates clockwise and inner
 * indigo arc counter-rotates. A luminous dot rides the outer ring.
 *
 * Tune cadence by changing the two infiniteRepeatable durations: the outer
 * ring takes 900ms per revolution, the inner one 1500ms.
 */
@Composable
fun LonleySpinner(
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
) {
    // One transition hosts both angles, so they share a frame clock and stop together when the
    // spinner leaves composition.
    val transition = rememberInfiniteTransition(label = "lonleySpinner")
    // With LinearEasing and Restart, each loop jumps from 360 back to 0, which is the same angle,
    // so the turn looks continuous.
    val outer by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "outer",
    )
    // Running from 360 down to 0 turns the inner arc counter-clockwise. Its 1500ms period against
    // the outer 900ms keeps the two arcs drifting relative to each other.
    val inner by transition.animateFloat(
        initialValue = 360f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "inner",
    )

    Canvas(modifier = modifier.size(size)) {
        val outerWidth = 2.dp.toPx()
        val innerWidth = 1.5.dp.toPx()
        val gap = 6.dp.toPx()

        // A stroke is centered on its path, so the oval is inset by half the stroke width to keep
        // it inside the canvas. At 28dp with a 2dp stroke, the oval starts at 1dp and is 26dp
        // across.
        val outerTopLeft = Offset(outerWidth / 2f, outerWidth / 2f)
        val outerSize = Size(
            width = this.size.width - outerWidth,
            height = this.size.height - outerWidth,
        )
        // The inner oval is inset by the gap plus half its stroke, so its diameter is always
        // 13.5dp smaller than the canvas. That gives 14.5dp at 28dp and 34.5dp at 48dp.
        val innerTopLeft = Offset(gap + innerWidth / 2f, gap + innerWidth / 2f)
        val innerSize = Size(
            width = this.size.width - gap * 2 - innerWidth,
            height = this.size.height - gap * 2 - innerWidth,
        )

        // The tracks are white at 8% alpha, so they stay faint on dark backgrounds.
        val track = Color.White.copy(alpha = 0.08f)
        // Dim full-circle tracks behind both rotating arcs.
        drawArc(
            color = track,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = outerTopLeft,
            size = outerSize,
            style = Stroke(width = outerWidth),
        )
        drawArc(
            color = track,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = innerTopLeft,
            size = innerSize,
            style = Stroke(width = innerWidth),
        )

        // In drawArc, 0° is three o'clock and angles grow clockwise. The arc therefore starts at
        // twelve o'clock and sweeps 110° before the rotation by outer is applied.
        withTransform({ rotate(outer, center) }) {
            drawArc(
                color = LonleyPurple,
                startAngle = -90f,
                sweepAngle = 110f,
                useCenter = false,
                topLeft = outerTopLeft,
                size = outerSize,
                style = Stroke(width = outerWidth, cap = StrokeCap.Round),
            )
        }
        // The shorter 80° arc is rotated by the decreasing inner angle, so it moves against the
        // outer arc.
        withTransform({ rotate(inner, center) }) {
            drawArc(
                color = Indigo,
                startAngle = -90f,
                sweepAngle = 80f,
                useCenter = false,
                topLeft = innerTopLeft,
                size = innerSize,
                style = Stroke(width = innerWidth, cap = StrokeCap.Round),
            )
        }
        // Dot on the outer ring, rotated along with the outer purple arc.
        // Brighter than the arc so it reads as a spark.
        withTransform({ rotate(outer + 110f - 90f, center) }) {
            // The dot's unrotated center is the twelve o'clock point on the outer stroke's
            // centerline. Rotating it by outer + 20° places it 20° past the purple arc's start,
            // inside its 110° sweep. A radius of 1.1 times the stroke width makes it 4.4dp across
            // on a 2dp ring.
            drawCircle(
                color = LonleyPurpleLight,
                radius = outerWidth * 1.1f,
                center = Offset(this.size.width / 2f, outerWidth / 2f),
            )
        }
    }
}

/** Centered Lonley spinner for screen-level loading. */
@Composable
fun LonleyLoading(modifier: Modifier = Modifier) {
    // Filling the available space and centering keeps the 48dp spinner in the middle of whatever
    // area the caller gives.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        LonleySpinner(size = 48.dp)
    }
}

/**
 * Top-anchored "API busy" pill. Animates in when [NetworkModule.inFlight]
 * goes > 0 and back out when it returns to zero.
 *
 * Showing is delayed by 250ms so fast responses don't make the pill flicker.
 */
@Composable
fun ApiBusyPill(modifier: Modifier = Modifier) {
    // collectAsState triggers a recomposition whenever the in-flight count changes.
    val inFlight by NetworkModule.inFlight.collectAsState()

    // Delayed appearance: only show the pill if a request is still pending
    // after a short grace window so the UI doesn't strobe on every click.
    var show by remember { mutableStateOf(false) }
    // Keying on the boolean restarts the effect only when the count crosses zero, not on a change
    // such as 1 to 2. The restart also cancels a pending delay. For example, a request that
    // finishes after 100ms cancels the delay, sets show to false, and the pill never appears.
    LaunchedEffect(inFlight > 0) {
        if (inFlight > 0) {
            delay(250)
            show = true
        } else {
            // Hiding is not delayed, so the pill starts its exit as soon as the count reaches
            // zero.
            show = false
        }
    }

    // The full-size box only positions the pill: it sits at the top center, below the status bar
    // plus 8dp.
    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The pill fades and grows from 85% on entry and reverses on exit. The scale-in is 40ms
        // longer than the fade.
        AnimatedVisibility(
            visible = show,
            enter = fadeIn(tween(160)) + scaleIn(tween(200), initialScale = 0.85f),
            exit = fadeOut(tween(160)) + scaleOut(tween(160), targetScale = 0.85f),
        ) {
            // The shadow is applied before the clip, so the purple-tinted glow is drawn outside
            // the rounded shape rather than being clipped away.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .shadow(
                        elevation = 10.dp,
                        shape = RoundedCornerShape(16.dp),
                        ambientColor = LonleyPurple.copy(alpha = 0.35f),
                        spotColor = LonleyPurple.copy(alpha = 0.40f),
                    )
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xF0181824))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // The 14dp spinner matches the 12sp text height inside the pill.
                LonleySpinner(size = 14.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Working…",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
