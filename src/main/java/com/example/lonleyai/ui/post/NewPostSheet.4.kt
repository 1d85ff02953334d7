package com.example.lonleyai.ui.post

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.lonleyai.R
import com.example.lonleyai.data.model.Post
import com.example.lonleyai.ui.components.InlineShelf
import com.example.lonleyai.ui.components.Spacing
import com.example.lonleyai.ui.components.VerseType
import com.example.lonleyai.ui.components.verseScreenBg
import com.example.lonleyai.ui.theme.lonleyTextPrimary
import com.example.lonleyai.ui.theme.lonleyTextSecondary

// Create-post tab: a scrolling column with the heading, three mode buttons and a shelf
// listing the user's own posts.
@Composable
fun CreatePostTab(myPosts: List<Post>, onStart: (PostStart) -> Unit) {
    // Order matters: the status-bar inset is applied outside the scroll so it stays fixed, while
    // the bottom nav clearance sits inside the scrolled content and only shows once the end is
    // reached.
    Column(Modifier.fillMaxSize().background(verseScreenBg).statusBarsPadding()
        .verticalScroll(rememberScrollState()).padding(bottom = Spacing.navClearance)) {
        Column(Modifier.padding(Spacing.xxl), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.post_create_title), style = VerseType.title, color = lonleyTextPrimary)
            Spacer(Modifier.height(Spacing.sm))
            Text(stringResource(R.string.post_create_subtitle), style = VerseType.body, color = lonleyTextSecondary)
            Spacer(Modifier.height(Spacing.xxl))
            // Each click lambda is remembered against onStart, so ModeButton gets the same
            // instance across recompositions and a new one only when onStart changes.
            ModeButton(Icons.Default.Edit, "Start Blank", "Build your post step by step", onClick = remember(onStart) { { onStart(PostStart.Blank) } })
            ModeButton(Icons.Default.AddPhotoAlternate, "Photo Post", "Start by picking a picture", onClick = remember(onStart) { { onStart(PostStart.Photo) } })
            ModeButton(Icons.Default.LocalFireDepartment, "Spicy Post", "Write a caption and let the bots go harder", onClick = remember(onStart) { { onStart(PostStart.Spicy) } })
        }

        // With an empty list, isEmpty is true and emptyMessage is passed alongside the row.
        InlineShelf(
            title = stringResource(R.string.post_your_posts),
            isEmpty = myPosts.isEmpty(),
            emptyMessage = "Nothing posted yet"
        ) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys come from post ids, so ids must be unique within myPosts: LazyRow throws on
                // a duplicate key. Keys also let a card keep its state when the list is reordered.
                // Every card gets the same fixed "you" persona, built anew for each item.
                items(myPosts, key = { it.id }) { post ->
                    PostCard(
                        authorPersona = Persona("you","You","","Human","Human","😊","1997","stone","","","","","Human","",0xFFBDBDBD,0xFF616161,0xFFBDBDBD),
                        post = post,
                        onOpenCG = {}, onToggleExpand = {}, onToggleSave = {}, onOpenLikedBy = {}, onOpenSheet = {}, onOpenPost = {},
                        onRepostAsSelf = PostActions.OnRepostAction {},
                        modifier = Modifier.width(300.dp)
                    )
                }
            }
        }
    }
}
