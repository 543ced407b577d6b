/*
 * Carries the suspended state of StorageConnection.readScope between suspensions; resuming stores
 * the value and calls readScope again with this continuation.
 */
package app.storage;

import app.coroutines.ContinuationImpl;
import app.coroutines.DebugMetadata;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(
   c = "androidx.datastore.core.okio.OkioStorageConnection",
   f = "OkioStorage.kt",
   l = {113},
   m = "readScope"
)
public final class ReadScopeContinuation<R> extends ContinuationImpl {
   public Object result;
   public int label;

   public boolean locked;
   public ReadScope scope;
   public StorageConnection storage;

   public ReadScopeContinuation(StorageConnection<Object> owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final StorageConnection<Object> owner;

   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Setting the top bit before this call is what tells a resume apart from a fresh call to
      // readScope.
      return this.owner.readScope(null, this);
   }
}
