package com.example.lonleyai.engine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lonleyai.data.ServerRepository
import com.example.lonleyai.data.model.Comment
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChaosViewModel(application: Application) : AndroidViewModel(application) {

    private val server = ServerRepository()
    private val _state = MutableStateFlow<AppState>(initialState())
    val state: StateFlow<AppState> = _state

    /**
     * いいねのトグル。ローカルで即反映し、サーバーに投げる。
     * サーバーの返り値で最新値に補正し、失敗時は元に戻す。
     */
    fun toggleLike(postId: String) {
        // 1. まずローカルで即反映 (Optimistic UI)
        _state.update { s ->
            mapPost(s, postId) { p ->
                val nowLiked = !p.likedByMe
                // Unliking at a count of 0 stays 0 instead of going to -1.
                p.copy(
                    likeCount = (p.likeCount + if (nowLiked) 1 else -1).coerceAtLeast(0),
                    likedByMe = nowLiked
                )
            }
        }
        // 2. サーバーに投げて、返り値で補正する
        viewModelScope.launch {
            // Without an active profile nothing is sent and the optimistic change stays.
            val pid = _state.value.activeProfileId ?: return@launch
            val result = server.toggleLike(pid, postId)
            if (result != null) {
                // サーバーの値で更新する
                _state.update { s ->
                    mapPost(s, postId) { it.copy(likeCount = result.likeCount, likedByMe = result.liked) }
                }
            } else {
                // 失敗時はいいねのトグルを巻き戻す (もとの状態に戻す)
                _state.update { s ->
                    mapPost(s, postId) { p ->
                        val back = !p.likedByMe
                        // Rollback inverts the current flag again rather than restoring a saved
                        // value, moving the count by one in that direction, never below zero.
                        p.copy(likeCount = (p.likeCount + if (back) 1 else -1).coerceAtLeast(0), likedByMe = back)
                    }
                }
                surfaceRateLimit()
            }
        }
    }

    /**
     * コメントを投稿する。サーバーへの投稿が失敗してもローカルへの追加は残す。
     * ただしレートリミットを表示した場合はそこで終了する。
     */
    fun addUserComment(postId: String, text: String, replyToId: String? = null) {
        viewModelScope.launch {
            // The profile is read once, before the server call.
            val pid  = _state.value.activeProfileId
            val prof = _state.value.activeProfile

            // サーバーに投げる (アクティブなプロフィールがある場合のみ)
            val dto = pid?.let { server.addComment(it, postId, text, replyToId) }

            // レートリミットを表示した場合はここで終了
            if (dto == null && pid != null && surfaceRateLimit()) return@launch

            // サーバーのコメントがあれば変換し、無ければローカルで組み立てる
            val userComment: Comment = dto?.let { toLocalComment(it) } ?: Comment(
                id = UUID.randomUUID().toString(),
                postId = null,
                text = text,
                replyToId = replyToId,
                // ローカル現在時刻を使う
                createdAt = System.currentTimeMillis(),
                username = prof?.username ?: _state.value.humanUser.username,
                avatarEmoji = prof?.avatarEmoji ?: "👤",
                avatarUrl = prof?.avatarUrl
            )

            // ローカルに追加
            _state.update { s ->
                mapPost(s, postId) { post ->
                    post.copy(comments = post.comments + userComment)
                }
            }
            // サーバーが受け付けた場合は、返信を拾うため 3秒×6回 コメントを再読み込みする
            if (dto != null) {
                // Polls six times, 3000 ms apart, about 18 s in total; each call starts its own
                // load and does not wait for it to finish.
                repeat(6) {
                    delay(3000)
                    loadComments(postId)
                }
            }
        }
    }

    fun loadComments(postId: String) {
        viewModelScope.launch {
            // Replaces the post's whole comment list with the server's, so a locally built comment
            // the server does not return disappears here.
            val comments = server.getComments(postId).map { toLocalComment(it) }
            _state.update { s -> mapPost(s, postId) { it.copy(comments = comments) } }
        }
    }

}
