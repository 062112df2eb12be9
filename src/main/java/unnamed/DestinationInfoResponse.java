/*
 * Carries two boolean flags read from JSON; get builds a new instance from the argument's toString
 * text with Gson and leaves the receiver unchanged.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;

public final class DestinationInfoResponse extends BaseResponse {
   public boolean pobTimer;
   public boolean editDestination;

   /**
    * JSON keys that are missing leave their flags false; the Kotlin checks throw if the argument
    * or Gson's result is null.
    */
   public final DestinationInfoResponse get(Object object) {
      Intrinsics.checkParameterIsNotNull(object, "object");
      Object result = (new Gson()).fromJson(object.toString(), DestinationInfoResponse.class);
      Intrinsics.checkExpressionValueIsNotNull(result, "Gson().fromJson(`object`…InfoResponse::class.java)");
      return (DestinationInfoResponse)result;
   }

   public final boolean isPobTimer() {
      return this.pobTimer;
   }

   public final boolean isEditDestination() {
      return this.editDestination;
   }
}
