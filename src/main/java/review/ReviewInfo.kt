package review

// A granted in-app review request, kept until the review flow is launched.
class ReviewInfo
