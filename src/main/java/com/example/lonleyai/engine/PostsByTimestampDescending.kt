/*
 * Sorts posts newest first, since compare passes b before a to compareValues on timestamp.
 */
package com.example.lonleyai.engine

import com.example.lonleyai.data.model.Post

class PostsByTimestampDescending : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int {
        return compareValues(b.timestamp, a.timestamp)
    }
}
