package com.example.lonleyai.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import com.example.lonleyai.data.model.AppNotification
import com.example.lonleyai.ui.components.pressScale
import com.example.lonleyai.ui.theme.LonleyCard
import com.example.lonleyai.ui.theme.LonleyPurple
import com.example.lonleyai.ui.theme.LonleySurface
import com.example.lonleyai.ui.theme.LonleyTextPrimary
import com.example.lonleyai.ui.theme.LonleyTextSecondary

// Draws one row of the activity list: the bot's avatar, its name and badge,
// the notification text, and a trailing follow button or direct-message button.
@Composable
private fun ActivityRow(
    modifier: Modifier = Modifier,
    notif: AppNotification,
    onBotClick: () -> Unit,
    onFollowBack: () -> Unit,
    onOpenDm: () -> Unit,
) {
    // Taps outside the trailing buttons fall through to onBotClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Dokunma tüm satıra bağlı; pressScale basıldığında küçülme geri bildirimi verir.
            .pressScale(pressedScale = 0.985f, onClick = { onBotClick() })
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The circular LonleyCard background shows while the image loads or if avatarUrl fails.
        // Clip comes first so that background is round too.
        AsyncImage(
            model = notif.bot.avatarUrl,
            contentDescription = notif.bot.username,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(LonleyCard),
            contentScale = ContentScale.Crop,
        )
        // weight(1f) gives the text column only the width left after the avatar and trailing
        // control. Long names or previews wrap and shrink instead of pushing the button off the
        // row.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = notif.bot.username,
                    color = LonleyTextPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(4.dp))
                val badgeText = notif.bot.personaType.toTrString()
                Text(
                    text = badgeText,
                    color = notif.bot.personaType.badgeColor(),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(2.dp))
            // The when is used as a value, so it must cover every AppNotification type. Comment
            // and DM previews are wrapped in quotes, and anything past two lines is cut off below.
            val actionText = when (notif) {
                is AppNotification.Follow -> "seni takip etmeye başladı"
                is AppNotification.Like -> "gönderini beğendi"
                is AppNotification.CommentNotif -> "yorum yaptı: \"${notif.commentText}\""
                is AppNotification.DmNotif -> "özel mesaj gönderdi: \"${notif.previewText}\""
            }
            Text(
                text = actionText,
                color = LonleyTextSecondary,
                fontSize = 12.sp,
                // Metin uzunsa 2 satıra kadar sar; sığmıyorsa elipsleme yap.
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Only Follow and DM rows get a trailing control. Any other type falls into the else
        // branch and shows nothing, so the text column takes the freed width.
        when (notif) {
            is AppNotification.Follow -> {
                // The button stays enabled after following back. onFollowBack is called in both
                // states, and only the colours and label show didFollowBack. heightIn keeps a 48dp
                // minimum touch height even with the small padding.
                Button(
                    onClick = onFollowBack,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (notif.didFollowBack) LonleySurface else LonleyPurple,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text(
                        text = if (notif.didFollowBack) "Takipte" else "Geri Takip",
                        // Geri takip yapıldıysa koyu zeminde ikincil metin rengi kullanılır.
                        color = if (notif.didFollowBack) LonleyTextSecondary else Color.White,
                        fontSize = 11.sp,
                    )
                }
            }
            is AppNotification.DmNotif -> {
                // The 48dp size keeps the tap target large while the icon inside is drawn at 20dp.
                IconButton(
                    onClick = onOpenDm,
                    modifier = Modifier.size(48.dp),
                ) {
                    Icon(
                        Icons.Default.ChatBubbleOutline,
                        contentDescription = "Özel mesaj gönder",
                        tint = LonleyPurple,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            else -> { /* Like, Comment için aksiyon yok */ }
        }
    }
}
