/*
 * Holds the last ReviewInfo; volatile so every thread reads the newest one.
 */
package inappreview

import review.ReviewInfo

// In-app review state: the review request answered last.
class ReviewManager {
    @Volatile
    var reviewInfo: ReviewInfo? = null
}
