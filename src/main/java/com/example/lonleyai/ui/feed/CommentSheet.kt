/*
 * Shows a post's comments in a full-height modal bottom sheet and lets the user write new comments
 * or replies. CommentSheet splits post.comments into top-level comments and replies grouped by
 * their replyToId, then draws each thread through CommentRow. Tapping Reply on a row stores the
 * target comment and prefills an @mention in the shared draft state. Sending passes the trimmed
 * text and that comment's id to onAddComment and then clears both. The sheet keeps no copy of the
 * comment list, so new comments appear only when the caller supplies an updated post, while like
 * toggles live only inside each CommentRow.
 */
package com.example.lonleyai.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lonleyai.R
import com.example.lonleyai.data.model.Comment
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.data.model.UserProfile
import com.example.lonleyai.ui.components.ProfileAvatar
import com.example.lonleyai.ui.theme.lonleyCard
import com.example.lonleyai.ui.theme.lonleyDivider
import com.example.lonleyai.ui.theme.lonleyPurple
import com.example.lonleyai.ui.theme.lonleyPurpleDim
import com.example.lonleyai.ui.theme.lonleyPurpleLight
import com.example.lonleyai.ui.theme.lonleySurface
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary
import com.example.lonleyai.util.relativeTimeText

/**
 * Owns two pieces of state shared by the list and the input row: commentText, the draft, and
 * replyingToComment, the top-level comment a reply will attach to. onAddComment receives the
 * trimmed draft and that comment's id, or null for a new top-level comment. onDismiss is wired
 * both to the sheet's dismiss request and to the header close button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentSheet(
    post: Post,
    activeProfile: UserProfile? = null,
    onAddComment: (text: String, replyToId: String?) -> Unit = { _, _ -> },
    onDismiss: () -> Unit
) {
    // skipPartiallyExpanded makes the sheet open straight to its full height instead of stopping
    // at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val commentText = remember { mutableStateOf("") }
    val replyingToComment = remember { mutableStateOf<Comment?>(null) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = lonleySurface,
        dragHandle = ComposableSingletonsCommentSheetKt.dragHandle
    ) {
        // navigationBarsPadding and imePadding lift the whole column, including the input row at
        // its bottom, above the system navigation bar and the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The count is the size of the whole comments list, replies included: three
                // top-level comments with two replies show 5.
                Text(
                    text = stringResource(R.string.comments_title, post.comments.size),
                    color = lonleyTextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(R.string.cd_close),
                        tint = lonleyTextSecondary,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            HorizontalDivider(color = lonleyDivider, thickness = 0.5.dp)

            // Scrollable list of comments / threads
            Box(modifier = Modifier.weight(1f, fill = false).heightIn(min = 180.dp, max = 460.dp)) {
                // The surrounding box takes at most the remaining space and stays between 180dp
                // and 460dp. A short thread shrinks the sheet, a long one scrolls inside the box,
                // and the empty placeholder fills exactly the 180dp minimum.
                if (post.comments.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.comments_empty),
                            color = lonleyTextSecondary,
                            fontSize = 13.sp
                        )
                    }
                } else {
                    // Both collections are rebuilt from post.comments on every recomposition.
                    // Example: A (top), B (reply to A), C (top), D (reply to A) gives topLevel [A,
                    // C] and repliesMap {A: [B, D]}. These are shown as A, B, D, C because groupBy
                    // keeps the original order within each group.
                    val topLevel = post.comments.filter { it.replyToId == null }
                    // Replies are only looked up by top-level comment ids below, so a reply whose
                    // replyToId points at another reply, or at an id not in the list, is never
                    // drawn.
                    val repliesMap = post.comments.filter { it.replyToId != null }.groupBy { it.replyToId }

                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Each lazy item is a whole thread, so the 16dp spacing falls between
                        // threads and not between a comment and its replies. Item keys come from
                        // comment ids, which therefore have to be unique among top-level comments.
                        items(topLevel, key = { it.id }) { comment ->
                            Column {
                                // Replying here targets this top-level comment and replaces any
                                // draft with an @mention of its author, falling back to
                                // userUsername and then to an empty name. Replying to one of its
                                // replies still targets this top-level comment, keeping threads
                                // one level deep, while the mention names the reply's author.
                                CommentRow(
                                    comment = comment,
                                    onReplyClick = {
                                        replyingToComment.value = comment
                                        commentText.value =
                                            "@${comment.author?.username ?: comment.userUsername ?: ""} "
                                    }
                                )
                                // Replies stay attached to their top-level thread
                                repliesMap[comment.id].orEmpty().forEach { reply ->
                                    CommentRow(
                                        comment = reply,
                                        isReply = true,
                                        onReplyClick = {
                                            replyingToComment.value = comment
                                            commentText.value =
                                                "@${reply.author?.username ?: reply.userUsername ?: ""} "
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Replying Indicator
            if (replyingToComment.value != null) {
                // Uses the same author-then-userUsername fallback as the prefilled mention,
                // applied to the stored top-level comment, so it names that comment's author even
                // when the reply was started from a nested reply.
                val replyToName = replyingToComment.value?.author?.username ?: replyingToComment.value?.userUsername ?: ""
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(lonleyCard)
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.comment_replying_to, replyToName),
                        color = lonleyPurpleLight,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // Cancelling clears only the reply target. Any @mention already in the draft
                    // stays, and a later send goes out as a top-level comment.
                    IconButton(
                        onClick = { replyingToComment.value = null },
                        modifier = Modifier.size(20.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = stringResource(R.string.cd_cancel_reply),
                            tint = lonleyTextSecondary,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }
            }
            HorizontalDivider(color = lonleyDivider, thickness = 0.5.dp)

            // Input field
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(lonleySurface)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Prefers a non-blank displayName, then username, then "?" when there is no active
                // profile.
                val activeAvatarName = activeProfile?.displayName?.takeIf { it.isNotBlank() } ?: activeProfile?.username ?: "?"
                ProfileAvatar(
                    url = activeProfile?.avatarUrl,
                    name = activeAvatarName,
                    size = 34.dp,
                    background = lonleyPurpleDim
                )
                Spacer(Modifier.width(10.dp))

                // maxLines 3 lets a long draft grow to three lines before it scrolls inside the
                // field.
                TextField(
                    value = commentText.value,
                    onValueChange = { commentText.value = it },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 40.dp),
                    placeholder = {
                        Text(
                            text = stringResource(R.string.comment_add_hint),
                            color = lonleyTextSecondary,
                            fontSize = 13.sp
                        )
                    },
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = lonleyTextPrimary,
                        unfocusedTextColor = lonleyTextPrimary,
                        focusedContainerColor = lonleyCard,
                        unfocusedContainerColor = lonleyCard,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    shape = RoundedCornerShape(20.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = {
                        if (commentText.value.isNotBlank()) {
                            // Sending from the keyboard follows the same steps as the send button.
                            // A blank draft does nothing; otherwise "  hi  " goes out as "hi" with
                            // the reply target's id. The draft and target are then cleared, so the
                            // next send starts as a fresh top-level comment.
                            onAddComment(commentText.value.trim(), replyingToComment.value?.id)
                            commentText.value = ""
                            replyingToComment.value = null
                        }
                    }),
                    maxLines = 3
                )

                Spacer(Modifier.width(8.dp))
                IconButton(
                    onClick = {
                        if (commentText.value.isNotBlank()) {
                            // Mirrors the keyboard send action. The button is also disabled, and
                            // its icon drawn at half alpha, while the draft is empty or whitespace
                            // only.
                            onAddComment(commentText.value.trim(), replyingToComment.value?.id)
                            commentText.value = ""
                            replyingToComment.value = null
                        }
                    },
                    enabled = commentText.value.isNotBlank()
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(R.string.cd_send_comment),
                        tint = if (commentText.value.isNotBlank()) lonleyPurple else lonleyTextSecondary.copy(
                            alpha = 0.5f
                        ),
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
}

/**
 * Draws one comment or reply with its avatar, handle, badge, age, text, a Reply link and a like
 * toggle. The handle falls back from author username to userUsername to "user", and the avatar URL
 * from the author's to userAvatarUrl.
 */
@Composable
private fun CommentRow(
    comment: Comment,
    isReply: Boolean = false,
    onReplyClick: () -> Unit = {}
) {
    // Like state is local to this row and is never passed to any callback. Because remember has no
    // key, currentLikes keeps the first likeCount it saw, even if this row later receives a
    // comment with a different count.
    val isLiked = remember { mutableStateOf(false) }
    val currentLikes = remember { mutableIntStateOf(comment.likeCount) }
    
    val authorHandle = comment.author?.username ?: comment.userUsername ?: "user"
    val avatarUrl = comment.author?.avatarUrl ?: comment.userAvatarUrl
    // True whenever an author object is present, whatever userUsername holds.
    val isBotAuthor = comment.author != null

    // Replies are indented by 36dp and get a 28dp avatar instead of 36dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (isReply) 36.dp else 0.dp),
        verticalAlignment = Alignment.Top
    ) {
        ProfileAvatar(
            url = avatarUrl,
            name = authorHandle,
            size = if (isReply) 28.dp else 36.dp,
            background = lonleyPurpleDim
        )
        Spacer(Modifier.width(10.dp))

        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = authorHandle,
                    color = lonleyTextPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.width(6.dp))
                AuthorBadge(isBotAuthor, true)
                Spacer(Modifier.width(6.dp))
                Text(
                    text = relativeTimeText(comment.timestamp),
                    color = lonleyTextSecondary,
                    fontSize = 12.sp
                )
            }
            Spacer(Modifier.height(2.dp))
            
            // Text starting with "@", such as a prefilled reply mention, is drawn in a fixed
            // accent color instead of the primary text color.
            val textColor: Color = if (comment.text.startsWith("@")) Color(0xFF4A90E2) else lonleyTextPrimary
            Text(
                text = comment.text,
                color = textColor,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
            
            Spacer(Modifier.height(4.dp))
            
            Text(
                text = stringResource(R.string.comment_reply),
                color = lonleyTextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable(onClick = onReplyClick)
            )
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(start = 8.dp)
        ) {
            // Each tap flips isLiked and moves the count by one in the matching direction: from a
            // likeCount of 5, one tap gives 6 and a second tap gives 5 again.
            IconButton(
                onClick = {
                    isLiked.value = !isLiked.value
                    currentLikes.intValue += if (isLiked.value) 1 else -1
                },
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    imageVector = if (isLiked.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = stringResource(R.string.cd_like_comment),
                    tint = if (isLiked.value) Color.Red else lonleyTextSecondary,
                    modifier = Modifier.size(14.dp)
                )
            }
            // At zero likes only the heart is shown, with no number.
            if (currentLikes.intValue > 0) {
                Text(
                    text = currentLikes.intValue.toString(),
                    color = lonleyTextSecondary,
                    fontSize = 11.sp
                )
            }
        }
    }
}
