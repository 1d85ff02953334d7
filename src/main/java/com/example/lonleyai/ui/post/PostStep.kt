package com.example.lonleyai.ui.post

/**
 * One page of the editor, with its [label] and a [subtitle] describing it.
 */
internal enum class PostStep(val label: String, val subtitle: String) {
  /**
   * Reordering entries changes their ordinals and the order of entries().
   */
  Photo("Photo", "Add a picture, or skip for a text-only post"),
  Caption("Caption", "Write your caption"),
  Options("Options", "Decide how hard the bots go"),
  Preview("Preview", "This is how your post will look"),
}
