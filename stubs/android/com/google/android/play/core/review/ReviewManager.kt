// Stand-in for the Play Core in-app review API (the real one needs the Play Store): answers a
// ReviewInfo and completes the flow without a screen, logging "review flow launched" under tag ReviewManager.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager()
}

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> {
        Log.i("ReviewManager", "review flow launched")
        return Tasks.forResult(null)
    }
}

class ReviewInfo internal constructor()
