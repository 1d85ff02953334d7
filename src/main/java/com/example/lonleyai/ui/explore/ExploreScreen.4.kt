package com.example.lonleyai.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.lonleyai.data.model.BotProfile
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleySurface
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

/**
 * This card shows one bot with its avatar, name, persona chip, follow and DM buttons, and an
 * optional bio.
 */
@Composable
private fun BotCard(
    modifier: Modifier = Modifier,
    bot: BotProfile,
    onCardClick: () -> Unit = {},
    onFollow: () -> Unit,
    onDm: () -> Unit,
) {
    // A tap anywhere outside the two icon buttons goes through pressScale to onCardClick, which
    // does nothing by default.
    Card(
        modifier  = modifier.fillMaxWidth().pressScale(onClick = { onCardClick() }),
        colors    = CardDefaults.cardColors(containerColor = lonleyCard),
        shape     = RoundedCornerShape(16.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A blank or whitespace-only avatarUrl never reaches AsyncImage, so no load is
                // attempted for it; the placeholder circle is drawn instead.
                if (bot.avatarUrl.isNotBlank()) {
                    AsyncImage(
                        model              = bot.avatarUrl,
                        contentDescription = bot.username,
                        modifier           = Modifier
                            .size(54.dp)
                            .clip(CircleShape)
                            .border(1.5.dp, bot.personaType.badgeColor(), CircleShape),
                        contentScale       = ContentScale.Crop
                    )
                } else {
                    // The placeholder has the same 54dp size and circle clip as the avatar so the
                    // row does not shift between the two branches. It has no persona-coloured
                    // border.
                    Box(
                        modifier         = Modifier
                            .size(54.dp)
                            .clip(CircleShape)
                            .background(lonleyPurpleDim),
                        contentAlignment = Alignment.Center
                    ) {
                        // The placeholder icon has no content description because the avatar
                        // carries no extra meaning beyond the name next to it.
                        Icon(Icons.Outlined.SmartToy, null,
                            tint     = lonleyTextSecondary,
                            modifier = Modifier.size(24.dp))
                    }
                }

                // Orta: isim + username + badge
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        verticalAlignment    = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            bot.displayName,
                            color      = lonleyTextPrimary,
                            fontSize   = 15.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines   = 1,
                            overflow   = TextOverflow.Ellipsis
                        )
                        if (bot.isVerified) {
                            // The verified tick uses a fixed blue, not a theme colour.
                            Icon(Icons.Default.Verified, "Doğrulanmış",
                                tint     = Color(0xFF3897F0),
                                modifier = Modifier.size(15.dp))
                        }
                    }
                    Text("@${bot.username}",
                        color    = lonleyTextSecondary,
                        fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    // The persona chip uses the badge colour at 15% alpha as its fill and the full
                    // colour for its text, so each persona type keeps its own tint.
                    Box(
                        modifier = Modifier
                            .background(
                                bot.personaType.badgeColor().copy(alpha = 0.15f),
                                RoundedCornerShape(6.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            bot.personaType.toTrString(),
                            color      = bot.personaType.badgeColor(),
                            fontSize   = 10.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Sağ: Follow + DM
                Row(
                    horizontalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Follow
                    IconButton(onClick = onFollow, modifier = Modifier.size(48.dp)) {
                        // The visible circle is 36dp, but it sits inside a 48dp IconButton, so the
                        // touch target stays at 48dp.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(
                                    if (bot.isFollowingBack) lonleyPurpleDim else lonleySurface
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // The single flag isFollowingBack drives the icon, background, tint
                            // and spoken label together. The label names the action a tap
                            // performs, not the current state.
                            Icon(
                                if (bot.isFollowingBack) Icons.Default.Check
                                else Icons.Default.PersonAdd,
                                contentDescription = if (bot.isFollowingBack) "Takibi bırak" else "Takip et",
                                tint     = if (bot.isFollowingBack) lonleyPurpleLight else lonleyTextPrimary,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }

                    // DM
                    IconButton(onClick = onDm, modifier = Modifier.size(48.dp)) {
                        Icon(Icons.AutoMirrored.Outlined.Chat, "DM",
                            tint     = lonleyTextSecondary,
                            modifier = Modifier.size(18.dp))
                    }
                }
            }

            // The spacer sits inside this check so a card with no bio ends at the header row with
            // no empty gap.
            if (bot.bio.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // The bio is capped at two lines so cards in a list keep a bounded height.
                Text(bot.bio,
                    color    = lonleyTextSecondary,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
