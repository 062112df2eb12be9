/*
 * Serializable holder pairing a Gson JsonObject response with an integer return code; both fields
 * are public and also reachable through plain getters and setters.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.io.Serializable;

public final class CardResponse implements Serializable {

   public JsonObject response;

   public int returnCode;
   public final JsonObject getResponse() {
      return response;
   }
   public final int getReturnCode() {
      return returnCode;
   }
   public final void setResponse(JsonObject response) {
      this.response = response;
   }
   public final void setReturnCode(int returnCode) {
      this.returnCode = returnCode;
   }
}
