package concurrent

// A future result, such as an encoder input buffer being acquired.
typealias ResultFuture<T> = com.google.common.util.concurrent.ListenableFuture<T>
