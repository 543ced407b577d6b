/*
 * Holds the suspended state of ReadScope.readData$suspendImpl; invokeSuspend records the resume
 * value and re-enters that method with this object.
 */
package app.storage;

import app.coroutines.ContinuationImpl;
import app.coroutines.DebugMetadata;

import app.io.DataSource;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(
   c = "androidx.datastore.core.okio.OkioReadScope",
   f = "OkioStorage.kt",
   l = {180},
   m = "readData$suspendImpl"
)
public final class ReadDataContinuation<T> extends ContinuationImpl {
   public int label;
   public Object result;

   public final ReadScope<T> owner;
   public DataSource data;
   public ReadScope scope;

   public ReadDataContinuation(ReadScope<T> owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      this.result = result;
      // The top bit of label marks this continuation as being resumed, so the re-entered method
      // reuses it instead of wrapping a new one.
      this.label |= Integer.MIN_VALUE;
      return ReadScope.readData$suspendImpl(this.owner, this);
   }
}
