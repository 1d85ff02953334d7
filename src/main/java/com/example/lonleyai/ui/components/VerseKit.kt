/*
 * Supplies the shared Compose building blocks for the app's dark look: corner shapes, a text
 * scale, colour aliases, a width-capping modifier and ready-made cards, rows, switches, buttons,
 * chips, headers, fields, dialogs, shelves, overlays and loading placeholders. Every tappable
 * piece built here, apart from the dialog's TextButtons, takes clicks through pressScale, which
 * shrinks the element while it is pressed instead of drawing a ripple. A component is made
 * non-interactive by withholding or nulling its click handler. The components keep no state beyond
 * press tracking and colour or position animations: checked, selected, loading and text values
 * come in as parameters, and changes go out through callbacks, so the caller owns the state.
 */
package com.example.lonleyai.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lonleyai.ui.theme.LonleyBackground
import com.example.lonleyai.ui.theme.LonleyBorder
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyDivider
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleyPurpleLight
import com.example.lonleyai.ui.theme.LonleyRed
import com.example.lonleyai.ui.theme.LonleySurface
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

// ── Layout & shape constants ────────────────────────────────────────────────

/** Max content width on wide screens. */
val AdaptiveMaxWidth = 640.dp

val ShapeXs = RoundedCornerShape(6.dp)
val ShapeMd = RoundedCornerShape(10.dp)
val ShapeLg = RoundedCornerShape(12.dp)
val ShapeXl = RoundedCornerShape(14.dp)
/**
 * A radius this large is clamped to half the shorter side, so any element gets fully rounded ends;
 * VerseSwitch also uses it for its round thumb.
 */
val ShapePill = RoundedCornerShape(999.dp)

// ── Shared brushes & colour aliases ─────────────────────────────────────────

val VerseAccentGradient = Brush.linearGradient(
    listOf(LonleyPurple, LonleyPurple),
)

/** Destructive / error accent fill. */
val ErrorRedBg = Color(0xFF2A1519)

/**
 * Used for section labels, subtitles, placeholders, empty-shelf text and header subtitles.
 */
val TextMuted = Color(0xFF6F6F7A)
/**
 * Alias for the theme background; FullScreenOverlay paints it opaque so nothing underneath shows
 * through.
 */
val VerseScreenBg = LonleyBackground

// ── Type scale ──────────────────────────────────────────────────────────────

object VerseType {
    /**
     * Sizes run from 24sp down to 11sp, and each line height is a few sp above its font size.
     */
    val title = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp)
    val header = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
    val subtitle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp)
    val body = TextStyle(fontSize = 15.sp, lineHeight = 21.sp)
    val bodyS = TextStyle(fontSize = 13.sp, lineHeight = 18.sp)
    val caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    val small = TextStyle(fontSize = 11.sp, lineHeight = 14.sp)
    /**
     * The wide letter spacing suits the all-caps titles that VerseSectionHeader draws with this
     * style.
     */
    val sectionLabel = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
}

/** Fills the available width up to [AdaptiveMaxWidth], placed by [align] when capped. */
fun Modifier.adaptiveWidth(align: Alignment.Horizontal = Alignment.CenterHorizontally) =
    fillMaxWidth().wrapContentWidth(align).then(Modifier.widthIn(max = AdaptiveMaxWidth)).fillMaxWidth()

// ── pressScale ──────────────────────────────────────────────────────────────

/**
 * Shrinks the element to [pressedScale] while pressed and calls [onClick] on tap. With [enabled]
 * false or a null [onClick] it does neither.
 */
fun Modifier.pressScale(
    enabled: Boolean = true,
    pressedScale: Float = 0.96f,
    onClick: (() -> Unit)?,
): Modifier = composed {
    // composed gives each element its own interaction source and animation, so two pressScale
    // elements never share pressed state.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // When disabled, click is null, so the scale target stays 1f and no clickable is attached;
    // pressed can never become true.
    val click = onClick?.takeIf { enabled }
    // Animates to pressedScale over 100ms while pressed and back to 1f on release; with the
    // default 0.96, a 100dp-wide element shrinks to 96dp around its centre.
    val scale by animateFloatAsState(if (click != null && pressed) pressedScale else 1f, tween(100), label = "press_scale")
    // The scale is a graphics layer, so layout size is unchanged and neighbours don't move.
    // indication = null removes the ripple, leaving the scale as the only press feedback.
    Modifier
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .then(if (click != null) Modifier.clickable(interaction, indication = null, onClick = click) else Modifier)
}

// ── VerseCard ─────────────────────────────────────────────────────────────

/** Card with dark surface background and subtle border. */
@Composable
fun VerseCard(
    modifier: Modifier = Modifier,
    color: Color = LonleyCard,
    shape: RoundedCornerShape = ShapeXl,
    borderColor: Color = LonleyDivider,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(Spacing.md),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Shadow comes before clip so the shadow is drawn outside the clipped shape. pressScale comes
    // after the border so background and border scale together.
    val base = modifier
        .shadow(4.dp, shape, ambientColor = Color.Black.copy(alpha = 0.3f), spotColor = Color.Black.copy(alpha = 0.3f))
        .clip(shape)
        .background(color, shape)
        .border(1.dp, borderColor, shape)
        .then(if (onClick != null) Modifier.pressScale(onClick = onClick) else Modifier)
    // Padding is applied inside the clickable, so taps on the padded edge still count as card
    // clicks.
    Column(modifier = base.padding(contentPadding)) { content() }
}

// ── VerseSectionHeader ────────────────────────────────────────────────────

/** Uppercase muted section label with an optional trailing action text. */
@Composable
fun VerseSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    danger: Boolean = false,
) {
    // SpaceBetween pushes the action text to the far end whatever the title's length.
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f, fill = false) lets the title take only the width it needs but shrink and
        // ellipsize when a long title would crowd the action.
        Text(
            title.uppercase(),
            color = when { danger -> LonleyRed; else -> TextMuted },
            style = VerseType.sectionLabel,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        // Both a label and a handler are needed; a label without a handler shows nothing.
        if (actionLabel != null && onAction != null) {
            // The start padding sits inside the clickable, so it widens the tap area toward the
            // title.
            Text(
                actionLabel,
                color = LonleyPurpleLight,
                style = VerseType.bodyS,
                modifier = Modifier.pressScale(onClick = onAction).padding(start = Spacing.sm),
            )
        }
    }
}

// ── VerseListItem ─────────────────────────────────────────────────────────

@Composable
fun VerseListItem(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leading: @Composable (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    showBackground: Boolean = true,
    showChevron: Boolean = false,
    titleColor: Color = LonleyTextPrimary,
) {
    // Clipping to ShapeLg first keeps the background, border and press scale on the same rounded
    // outline. With showBackground false, the row is transparent but still clipped and tappable.
    val base = modifier.fillMaxWidth().clip(ShapeLg).then(
        if (showBackground) Modifier.background(LonleyCard, ShapeLg).border(1.dp, LonleyDivider, ShapeLg)
        else Modifier,
    ).then(if (onClick != null) Modifier.pressScale(onClick = onClick) else Modifier)
    // heightIn and padding come after the click modifier, so the whole row, padding included, is
    // the tap target, and rows with or without a subtitle are at least 56dp tall.
    Row(
        modifier = base.heightIn(min = 56.dp).padding(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        // The leading slot is optional; when absent, spacedBy adds no gap before the text column.
        leading?.invoke()
        // The weight makes the text column take all leftover width, keeping the trailing slot and
        // chevron pinned to the end.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = titleColor,
                style = VerseType.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle may wrap to two lines, so the row grows beyond 56dp when it does.
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = TextMuted,
                    style = VerseType.caption,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The trailing content is drawn before the chevron, so when both are present the chevron
        // is outermost.
        trailing?.invoke()
        // The chevron fades and slides in from a third of its own width, so an icon N pixels wide
        // starts N/3 pixels to the right, over 150ms. Toggling showChevron animates rather than
        // jumping.
        AnimatedVisibility(
            visible = showChevron,
            enter = fadeIn(animationSpec = tween(150)) + slideInHorizontally(animationSpec = tween(150)) { it / 3 },
            exit = fadeOut(animationSpec = tween(150)) + slideOutHorizontally(animationSpec = tween(150)) { it / 3 },
            content = ComposableSingletonsVerseKitKt.chevronIcon,
        )
    }
}

/**
 * Draws a 38dp circular icon badge for list rows.
 */
@Composable
fun VerseListIcon(
    icon: ImageVector,
    tint: Color = LonleyPurpleLight,
    background: Color = LonleySurface,
) {
    // The red style is chosen only when tint equals LonleyRed exactly. In that case the given tint
    // and background are used; any other tint falls back to a fixed grey circle and an 85%-alpha
    // primary-text icon, so the background argument has no effect.
    val danger = tint == LonleyRed
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(if (danger) background else Color(0xFF34343C)),
    ) {
        // A null content description makes screen readers skip the icon, leaving the row's own
        // text to describe it.
        Icon(
            icon, null,
            tint = if (danger) tint else LonleyTextPrimary.copy(alpha = 0.85f),
            modifier = Modifier.size(20.dp),
        )
    }
}

// ── VerseSwitch ─────────────────────────────────────────────────────────────

@Composable
fun VerseSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Taps are ignored when disabled or when there is no change handler.
    val interactive = enabled && onCheckedChange != null
    // The sizes fit together: 4dp inset + 24dp thumb + 4dp inset = 32dp rail height, so the thumb
    // sits vertically centred.
    val railWidth = 52.dp
    val railHeight = 32.dp
    val thumbSize = 24.dp
    val thumbInset = 4.dp
    // Track and border colours crossfade over 150ms when checked flips, so a toggle never snaps.
    val trackColor by animateColorAsState(
        if (checked) LonleyPurple else Color(0xFF3A3A44),
        animationSpec = tween(150),
        label = "switch_track",
    )
    val borderColor by animateColorAsState(
        if (checked) LonleyPurpleLight else LonleyBorder,
        animationSpec = tween(150),
        label = "switch_border",
    )
    // Off, the thumb sits at 4dp. On, it sits at 52 − 24 − 4 = 24dp, leaving a 4dp gap at the
    // right end. The damping of 0.5 lets the thumb overshoot slightly and bounce.
    val offsetX by animateDpAsState(
        if (checked) railWidth - thumbSize - thumbInset else thumbInset,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "switch_thumb",
    )
    // Alpha drops to 0.38 only when enabled is false; a switch with no handler keeps full alpha
    // while ignoring taps. The onClick lambda itself is never null, so disabling is done through
    // pressScale's enabled flag.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .width(railWidth).height(railHeight)
            .alpha(if (enabled) 1f else 0.38f)
            .clip(ShapePill)
            .background(trackColor)
            .border(1.dp, borderColor, ShapePill)
            .pressScale(
                enabled = interactive,
                onClick = { onCheckedChange?.invoke(!checked) },
            ),
    ) {
        // The offset sets both x and y, and TopStart alignment makes the offset relative to the
        // rail's top-left corner.
        Box(
            modifier = Modifier
                .offset(x = offsetX, y = thumbInset)
                .size(thumbSize)
                .clip(ShapePill)
                .background(Color.White),
        )
    }
}

// ── VerseButton ───────────────────────────────────────────────────────────

@Composable
fun VerseButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: VerseButtonVariant = VerseButtonVariant.Primary,
    size: VerseButtonSize = VerseButtonSize.Large,
    enabled: Boolean = true,
    loading: Boolean = false,
    leadingIcon: ImageVector? = null,
    fillWidth: Boolean = true,
) {
    // Heights are minimums, so a taller font scale can still grow the button.
    val height = when (size) {
        VerseButtonSize.Large -> 50.dp; VerseButtonSize.Medium -> 44.dp; VerseButtonSize.Small -> 38.dp
    }
    val hPad = when (size) {
        VerseButtonSize.Large -> 20.dp; VerseButtonSize.Medium -> 16.dp; VerseButtonSize.Small -> 14.dp
    }
    // Disabled and loading are treated alike: both dim the button to half alpha and remove the
    // click.
    val busy = !enabled || loading
    // The content colour is shared by text, icon and spinner so all three match the variant.
    val contentColor = when (variant) {
        VerseButtonVariant.Primary, VerseButtonVariant.Destructive -> Color.White
        VerseButtonVariant.Secondary -> LonleyTextPrimary; VerseButtonVariant.Ghost -> LonleyPurpleLight
    }
    // The background or border is applied before pressScale so the fill scales with the press.
    // Padding comes last so it lies inside the tap area.
    val base = modifier
        .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
        .heightIn(min = height).clip(ShapeLg).alpha(if (busy) 0.5f else 1f)
        .then(
            when (variant) {
                VerseButtonVariant.Primary -> Modifier.background(LonleyPurple, ShapeLg)
                VerseButtonVariant.Destructive -> Modifier.background(LonleyRed, ShapeLg)
                VerseButtonVariant.Secondary -> Modifier.background(Color(0xFF34343C), ShapeLg).border(1.dp, LonleyBorder, ShapeLg)
                // The ghost variant has no fill, only a divider-coloured outline over whatever is
                // behind it.
                VerseButtonVariant.Ghost -> Modifier.border(1.dp, LonleyDivider, ShapeLg)
            },
        ).pressScale(enabled = !busy, onClick = if (!busy) onClick else null).padding(horizontal = hPad, vertical = 8.dp)
    // While loading, the spinner replaces the label and icon entirely; with fillWidth false, the
    // button then narrows to the spinner plus its padding.
    Box(base, contentAlignment = Alignment.Center) {
        // A 20dp spinner fits inside every size's minimum height once the 8dp vertical padding is
        // counted.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = contentColor, strokeWidth = 2.dp)
        else Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // The icon is drawn only when given, so spacedBy inserts no gap before the text
            // otherwise.
            if (leadingIcon != null) Icon(leadingIcon, null, tint = contentColor, modifier = Modifier.size(18.dp))
            Text(
                text, color = contentColor, style = VerseType.body.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ── VerseFilterChip ───────────────────────────────────────────────────────

@Composable
fun VerseFilterChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Background and border crossfade over 150ms on selection. The font-weight change is not
    // animated and switches at once.
    val bg by animateColorAsState(
        if (selected) LonleyPurple.copy(alpha = 0.3f) else LonleyCard,
        animationSpec = tween(150), label = "chip_bg",
    )
    val border by animateColorAsState(
        if (selected) LonleyPurpleLight else LonleyDivider,
        animationSpec = tween(150), label = "chip_border",
    )
    // The chip has no enabled flag; it always responds to taps through pressScale.
    Text(
        text,
        color = if (selected) LonleyTextPrimary else LonleyTextSecondary,
        style = VerseType.bodyS.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal),
        modifier = Modifier
            .clip(ShapePill).background(bg, ShapePill).border(1.dp, border, ShapePill)
            .pressScale(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

// ── VerseScreenHeader ────────────────────────────────────────────────────

@Composable
fun VerseScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    statusBarPadding: Boolean = true,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsVerseKitKt.noActions,
) {
    // Status-bar padding comes before heightIn, so the 56dp minimum applies below the inset rather
    // than including it.
    val base = modifier.fillMaxWidth()
        .then(if (statusBarPadding) Modifier.statusBarsPadding() else Modifier)
        .heightIn(min = 56.dp).padding(horizontal = Spacing.sm)
    Row(base, verticalAlignment = Alignment.CenterVertically) {
        // With a back action, the header shows a 44dp round back button followed by a small gap.
        // Without one, a slightly wider spacer keeps the title off the edge.
        if (onBack != null) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(44.dp).clip(ShapePill).pressScale(onClick = onBack),
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = LonleyTextPrimary, modifier = Modifier.size(24.dp))
            }
            Spacer(Modifier.width(Spacing.xs))
        } else Spacer(Modifier.width(Spacing.sm))
        // The weighted column takes the leftover width, so actions always sit at the right and a
        // long title ellipsizes before it reaches them.
        Column(Modifier.weight(1f)) {
            Text(title, color = LonleyTextPrimary, style = VerseType.subtitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle is limited to one line but has no ellipsis overflow, so long text is
            // cut at the edge.
            if (subtitle != null) Text(subtitle, color = TextMuted, style = VerseType.caption, maxLines = 1)
        }
        // Actions are placed in their own Row spaced by Spacing.sm; by default, noActions is
        // passed.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}

// ── VerseTextField ──────────────────────────────────────────────────────

@Composable
fun VerseTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else 8,
    isError: Boolean = false,
    supportingText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Wraps OutlinedTextField with the app's colours and ShapeMd corners. maxLines defaults to 1
    // for a single-line field and 8 otherwise.
    OutlinedTextField(
        value = value, onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder, color = TextMuted) },
        supportingText = supportingText?.let { msg ->
            {
                // The supporting text is drawn in red whether or not isError is set; it appears
                // only when supportingText is non-null.
                Text(
                    msg,
                    color = LonleyRed,
                )
            }
        },
        isError = isError, visualTransformation = visualTransformation, keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions, singleLine = singleLine, maxLines = maxLines, minLines = minLines,
        shape = ShapeMd,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = LonleyTextPrimary, unfocusedTextColor = LonleyTextPrimary,
            focusedContainerColor = LonleyCard, unfocusedContainerColor = LonleyCard,
            cursorColor = LonleyPurple, focusedBorderColor = LonleyPurple,
            unfocusedBorderColor = LonleyDivider, errorBorderColor = LonleyRed,
        ),
    )
}

// ── VerseConfirmDialog ──────────────────────────────────────────────────

@Composable
fun VerseConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissLabel: String = "Cancel",
    isDanger: Boolean = false,
) {
    // A tap outside, the system back action and the cancel button all call the same onDismiss. The
    // confirm button calls only onConfirm, so the caller must also stop showing the dialog after
    // confirming.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = LonleyTextPrimary, fontWeight = FontWeight.Bold) },
        text = { Text(text, color = LonleyTextSecondary, fontSize = 14.sp) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(confirmLabel, color = if (isDanger) LonleyRed else LonleyPurpleLight, fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismissLabel, color = LonleyTextSecondary) } },
        containerColor = LonleySurface,
        shape = RoundedCornerShape(16.dp),
    )
}

// ── InlineShelf ─────────────────────────────────────────────────────────
@Composable
fun InlineShelf(
    title: String,
    modifier: Modifier = Modifier,
    viewAllLabel: String? = null,
    onViewAll: (() -> Unit)? = null,
    isEmpty: Boolean = false,
    emptyText: String = "Nothing here yet",
    content: @Composable () -> Unit,
) = Column(modifier = modifier.fillMaxWidth().padding(horizontal = Spacing.screenH), horizontalAlignment = Alignment.Start) {
    // The header shows a view-all action only when both viewAllLabel and onViewAll are given, per
    // VerseSectionHeader's rule.
    VerseSectionHeader(title = title, actionLabel = viewAllLabel, onAction = onViewAll)
    // When isEmpty is true, content is never composed and the caption takes its place.
    if (isEmpty) Text(emptyText, color = TextMuted, style = VerseType.caption, modifier = Modifier.padding(bottom = Spacing.sm))
    else content()
    // The trailing spacer is added in both cases, so shelves stacked vertically keep even gaps.
    Spacer(Modifier.height(Spacing.sm))
}

/**
 * Covers the whole parent with an opaque screen background and routes the system back action to
 * onBack.
 */
@Composable
fun FullScreenOverlay(onBack: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    // While the overlay is in the composition, this handler intercepts system back, so the screen
    // below does not receive it.
    BackHandler(onBack = onBack)
    Box(
        // Swallows taps so they don't reach the content underneath the overlay.
        modifier = Modifier.fillMaxSize().background(VerseScreenBg)
            .pointerInput(Unit) { detectTapGestures(onTap = { }) },
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

// ── SkeletonRows ────────────────────────────────────────────────────────────

/** Grey placeholder rows (avatar circle and two text bars) shown while a list loads. */
@Composable
fun SkeletonRows(count: Int, modifier: Modifier = Modifier) {
    // Each row is a 48dp circle next to a 140×12dp bar and a 90×10dp bar, all in the card colour.
    Column(modifier.fillMaxWidth()) {
        // A count of zero or below draws no rows, leaving an empty full-width column.
        repeat(count) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.lg, vertical = Spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            ) {
                Box(Modifier.size(48.dp).clip(CircleShape).background(LonleyCard))
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    Box(Modifier.width(140.dp).height(12.dp).clip(ShapeXs).background(LonleyCard))
                    Box(Modifier.width(90.dp).height(10.dp).clip(ShapeXs).background(LonleyCard))
                }
            }
        }
    }
}
