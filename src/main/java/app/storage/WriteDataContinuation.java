/*
 * Keeps the suspended state of WriteScope.writeData; resuming stores the resume value in result
 * and calls writeData again with this continuation.
 */
package app.storage;

import app.coroutines.ContinuationImpl;
import app.coroutines.DebugMetadata;

import app.io.ByteChannel;
import app.io.DataSink;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(
   c = "androidx.datastore.core.okio.OkioWriteScope",
   f = "OkioStorage.kt",
   l = {211},
   m = "writeData"
)
public final class WriteDataContinuation extends ContinuationImpl {
   public Object result;
   public int label;

   public final WriteScope<Object> owner;
   public ByteChannel input;
   public ByteChannel output;
   public DataSink file;

   public WriteDataContinuation(WriteScope<Object> owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      this.result = result;
      // Setting the top bit of label before re-entering marks this as a resume rather than a new
      // call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.writeData(null, this);
   }
}
