/*
 * Gson type token that readBooking uses to parse recipient_photo as ArrayList<String>.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RecipientPhotosType extends TypeToken<ArrayList<String>> {
}
