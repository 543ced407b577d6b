/*
 * Keeps the suspended state of StorageConnection.writeScope; resuming re-enters writeScope with
 * this continuation.
 */
package app.storage;

import app.coroutines.ContinuationImpl;
import app.coroutines.DebugMetadata;

import app.io.FileLocation;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(
   c = "androidx.datastore.core.okio.OkioStorageConnection",
   f = "OkioStorage.kt",
   l = {231, 137},
   m = "writeScope"
)
public final class WriteScopeContinuation extends ContinuationImpl {
   public Object scope;
   public Object result;
   public int label;

   public FileLocation file;
   public StorageConnection storage;
   public Object result2;

   public WriteScopeContinuation(StorageConnection<Object> owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final StorageConnection<Object> owner;

   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      // The resume value is stored in result2, and this method leaves the separate result field
      // untouched.
      this.result2 = result;
      // The top bit of label flags this as a resume before writeScope runs.
      this.label |= Integer.MIN_VALUE;
      return this.owner.writeScope(null, this);
   }
}
