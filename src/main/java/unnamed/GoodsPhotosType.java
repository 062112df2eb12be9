/*
 * Gson type token that readBooking uses to parse goods_photo as ArrayList<String>.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class GoodsPhotosType extends TypeToken<ArrayList<String>> {
}
