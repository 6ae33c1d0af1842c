package com.cylano.ttx.data

/**
 * One quiz entry; correct is the zero-based index into options, silhouette a wireframe type.
 */
data class QuizQuestion(
    val prompt: String,
    val options: List<String>,
    val correct: Int,
    val explanation: String,
    val silhouette: String? = null
)
