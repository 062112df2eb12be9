package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/** The places a destination search found, one line each (the place's description). */
class LocationAdapter(context: Context) : ArrayAdapter<AutocompleteItem>(context, android.R.layout.simple_list_item_1)
