/*
 * Captures List<VehicleType> as a full generic type for Gson list parsing.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class VehicleTypeListToken : TypeToken<List<VehicleType>>()
