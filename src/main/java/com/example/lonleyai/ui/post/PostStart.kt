package com.example.lonleyai.ui.post

/**
 * Where the editor starts.
 */
enum class PostStart { Blank, Photo, Spicy }
