/*
 * Lets the user pick a service from tabs, edit the addresses, fleet id and secret that go with it,
 * and check the fleet before saving. On view creation the service table is loaded, one tab is
 * added per service key, and the fields are filled from the presenter's saved values. A delayed
 * select then picks the saved service again. Picking a tab replaces the address fields with that
 * service's entries but keeps the typed fleet id. Apply sends the typed server and fleet id to the
 * presenter's fleet check, and only a passing result reaches saveServerSettings.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.textfield.TextInputEditText
import com.ralvalix.driver.Header
import com.mivitra.lib.library.QUpReferrer
import com.woma.driver.R
import java.util.Locale
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

/**
 * Host and port of each address are shown in separate fields and joined again for the check and
 * the save.
 */
class ServerFragment @Inject constructor() : BaseFragment<ServerViewModel>() {

    /**
     * Label of the last tab picked, sent as the service name on save; it stays "aws" until a tab
     * event changes it.
     */
    private var serviceName: String = "aws"
    /**
     * Entries of the picked service by position: 0 server, 1 location, 2 report, 3 sign-up, 4 and
     * 5 ids, 6 client secret. It is null until a picked tab matches a key, and then the ids and
     * secret are saved empty.
     */
    private var serviceValues: Array<String>? = null

    override val layoutResId: Int get() = R.layout.server_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must load before populateTabs and indexOfService, which both read
        // LocaleRegistry.instance.services.
        LocaleRegistry.instance.services = LocaleRegistry.instance.loadServers(context!!)

        val header = view.findViewById<Header>(ViewIds.header)
        setHeader(header)

        populateTabs()

        // Fill the fields with the presenter's current server values
        val savedValues = presenter!!.getServerNames()
        // The presenter's array is read by position: 0 server, 1 fleet id, 2 location, 3 client
        // secret, 4 report, 5 service name; a null at 0, 2 or 4 makes the !! throw.
        fillServerFields(
            requireView().findViewById(ViewIds.edtServer),
            requireView().findViewById(ViewIds.edtPort),
            requireView().findViewById(ViewIds.edtFleetId),
            savedValues[0]!!,
            savedValues[1],
            requireView().findViewById(ViewIds.edtClientSecret),
            savedValues[3]
        )
        fillLocationFields(
            requireView().findViewById(ViewIds.edtServerLocation),
            requireView().findViewById(ViewIds.edtPortLocation),
            savedValues[2]!!
        )
        fillReportField(
            requireView().findViewById(ViewIds.edtServerReport),
            savedValues[4]!!
        )

        // Reselect is handled like select because TabLayout already selects the first tab added,
        // so picking that tab again only fires onTabReselected.
        requireView().findViewById<TabLayout>(ViewIds.tlServer)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: Tab?) {
                    onServiceTabSelected(tab)
                }

                override fun onTabUnselected(tab: Tab?) {
                }

                override fun onTabSelected(tab: Tab?) {
                    onServiceTabSelected(tab)
                }
            })
        // After 100 ms the saved service, or "aws", is selected, which overwrites the saved
        // addresses with that service's entries. An unknown name gives index -1, getTabAt returns
        // null and nothing is selected.
        requireView().findViewById<TabLayout>(ViewIds.tlServer)
            .postDelayed({
                requireView().findViewById<TabLayout>(ViewIds.tlServer)
                    .getTabAt(indexOfService(savedValues[5] ?: "aws"))?.select()
            }, 100)

        requireView().findViewById<View>(ViewIds.btnApply).addOnClick {
            // A null presenter, or a null result from checkFleetInfo, makes the click do nothing;
            // the observer ends with the view's lifecycle.
            presenter?.let {
                // The typed server checks the fleet. Saving happens only when returnCode is not
                // 304 and the fleet is active.
                presenter!!.checkFleetInfo(
                    typedServer(),
                    requireView().findViewById<TextInputEditText>(ViewIds.edtFleetId).text!!.trim().toString()
                )?.observe(viewLifecycleOwner, Observer { response ->
                    when {
                        // 304 is tested first, so a 304 response shows the invalid message
                        // whatever isActive says.
                        response.returnCode == 304 -> showMessage(R.string.error_fleet_invalid)
                        !response.isActive -> showMessage(R.string.error_fleet_inactive)
                        else -> saveServerSettings()
                    }
                })
            }
        }

        requireView().findViewById<View>(ViewIds.btnCancel).addOnClick {
            if (activity != null) activity!!.finish()
        }

        Log.e("ServerFragment", "referrer: " + QUpReferrer.getReferrer(context!!))
    }

    private fun onServiceTabSelected(tab: Tab?) {
        // Read before the fields are refilled, so the typed fleet id survives the tab change.
        val fleetId = requireView().findViewById<TextInputEditText>(ViewIds.edtFleetId).text.toString()
        // The lookup lowercases the label; a label matching no key leaves serviceValues null and
        // the fields untouched, though serviceName has still changed.
        serviceName = tab?.text?.toString() ?: "aws"
        serviceValues =
            LocaleRegistry.instance.services[serviceName.toLowerCase(Locale.US)]
        if (serviceValues != null) {
            val server = serviceValues!![0]
            val locationAccount = serviceValues!![1]
            val report = serviceValues!![2]
            requireView().findViewById<TextInputEditText>(ViewIds.edtFleetId).setSelection(
                requireView().findViewById<TextInputEditText>(ViewIds.edtFleetId).text!!.length
            )
            // The client secret field gets its own current text back, so the secret is kept.
            fillServerFields(
                requireView().findViewById(ViewIds.edtServer),
                requireView().findViewById(ViewIds.edtPort),
                requireView().findViewById(ViewIds.edtFleetId),
                server,
                fleetId,
                requireView().findViewById(ViewIds.edtClientSecret),
                requireView().findViewById<TextInputEditText>(ViewIds.edtClientSecret).text.toString()
            )
            fillLocationFields(
                requireView().findViewById(ViewIds.edtServerLocation),
                requireView().findViewById(ViewIds.edtPortLocation),
                locationAccount
            )
            fillReportField(
                requireView().findViewById(ViewIds.edtServerReport),
                report
            )

            requireView().findViewById<TextInputEditText>(ViewIds.edtDriverSignUp).setText(serviceValues!![3])
        }
    }

    private fun fillServerFields(
        edtServer: EditText?,
        edtPort: EditText?,
        edtFleetId: EditText?,
        server: String,
        fleetId: String?,
        edtClientSecret: EditText?,
        clientSecret: String?
    ) {
        val (host, port) = splitHostPort(server)
        edtServer?.setText(host)
        edtPort?.setText(port)
        edtFleetId?.setText(fleetId)
        edtFleetId?.setSelection(edtFleetId.length())
        edtClientSecret?.setText(clientSecret)
    }

    private fun fillLocationFields(
        edtServerLocation: EditText?,
        edtPortLocation: EditText?,
        serverLocation: String
    ) {
        val (host, port) = splitHostPort(serverLocation)
        edtServerLocation?.setText(host)
        edtPortLocation?.setText(port)
        edtServerLocation?.setSelection(edtServerLocation.length())
    }

    /** The server as typed: host, and ":port" when a port is given. */
    private fun typedServer(): String {
        val host = requireView().findViewById<TextInputEditText>(ViewIds.edtServer).text.toString().trim()
        val port = requireView().findViewById<TextInputEditText>(ViewIds.edtPort).text.toString().trim()
        // Unlike saveServerSettings, both parts are trimmed here.
        return if (port.isEmpty()) host else "$host:$port"
    }

    /**
     * Splits "scheme://host:port" (scheme optional) at the port's colon: ("scheme://host", "port"), or the
     * whole address and "" when it names no port.
     */
    private fun splitHostPort(address: String): Pair<String, String> {
        // Starting past "://" keeps the scheme's colon from being taken as the port's.
        val hostStart = address.indexOf("://").let { if (it >= 0) it + 3 else 0 }
        val colon = address.indexOf(':', hostStart)
        if (colon < 0) return Pair(address, "")
        val port = address.substring(colon + 1).trimEnd('/')
        return if (port.isNotEmpty() && port.all { it.isDigit() }) Pair(address.substring(0, colon), port) else Pair(address, "")
    }

    private fun fillReportField(
        edtServerReport: EditText?,
        serverReport: String
    ) {
        edtServerReport?.setText(serverReport)
        edtServerReport?.setSelection(edtServerReport.length())
    }

    private fun saveServerSettings() {
        // Host and ports are used as typed, while the fleet id is trimmed. An empty host or fleet
        // id shows a toast and returns before anything is sent.
        val host = requireView().findViewById<TextInputEditText>(ViewIds.edtServer).text.toString()
        val port = requireView().findViewById<TextInputEditText>(ViewIds.edtPort).text.toString()
        val id = requireView().findViewById<TextInputEditText>(ViewIds.edtFleetId).text!!.trim().toString()
        val locationHost =
            requireView().findViewById<TextInputEditText>(ViewIds.edtServerLocation).text.toString()
        val locationPort =
            requireView().findViewById<TextInputEditText>(ViewIds.edtPortLocation).text.toString()
        if (TextUtils.isEmpty(host)) {
            Toast.makeText(activity, "Please input server !!!", Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(activity, "Please input fleetId !!!", Toast.LENGTH_SHORT)
                .show()
            return
        }
        // An address without a port (the scheme's default) is kept whole.
        val server = if (port.isEmpty()) host else "$host:$port"

        val serverLocation = if (locationPort.isEmpty()) locationHost else "$locationHost:$locationPort"
        // The app key is the fleet id plus "_d", so "1111" gives "1111_d", which sets the fleet
        // key to "1". Otherwise the fleet key copies the merchant id, which is "qup" except for
        // one fixed app key.
        val appKey = id + "_d"
        var merchantId = "qup"
        if (appKey == "woma_d") {
            merchantId = "YOUR_MERCHANT_ID"
        }

        var fleetKey = merchantId
        if (appKey == "1111_d") {
            fleetKey = "1"
        }

        // The debug switch is sent as 1 when checked, else 0.
        val isSandbox = if (requireView().findViewById<Switch>(ViewIds.swDebug).isChecked) 1 else 0
        // Without a selected service, these values are sent as empty strings.
        // The report and sign-up servers are saved as the user left them in their fields.
        val accountKit = requireView().findViewById<TextInputEditText>(ViewIds.edtServerReport).text.toString().trim()
        val compressionRate = requireView().findViewById<TextInputEditText>(ViewIds.edtDriverSignUp).text.toString().trim()
        val stripeID = if (serviceValues != null) serviceValues!![4] else ""
        val serviceId = if (serviceValues != null) serviceValues!![5] else ""
        val clientSecret = if (serviceValues != null) serviceValues!![6] else ""
        // Arguments go by position, with null fifth; the report field is sent as accountKit and
        // the sign-up field as compressionRate.
        presenter!!.registerServer(
            server,
            serviceName,
            id,
            isSandbox,
            null,
            serverLocation,
            accountKit,
            appKey,
            fleetKey,
            compressionRate,
            stripeID,
            clientSecret,
            serviceId
        )
        // The activity closes right after registering, without waiting for any result.
        if (activity != null) {
            activity!!.finish()
        }
    }

    private fun indexOfService(service: String?): Int {
        // The index is the key's place in the map's iteration order. It matches the tab position
        // because populateTabs adds one tab per key in that same order.
        return ArrayList(LocaleRegistry.instance.services.keys).indexOf(
            service!!.toLowerCase(Locale.US)
        )
    }

    private fun populateTabs() {
        // Tabs are appended to whatever the layout already holds, each labelled with the formatted
        // key.
        for (service in LocaleRegistry.instance.services.keys) {
            requireView().findViewById<TabLayout>(ViewIds.tlServer).addTab(
                requireView().findViewById<TabLayout>(ViewIds.tlServer).newTab()
                    .setText(TitleFormatter.format(service))
            )
        }
    }

    private fun showMessage(resId: Int) {
        // Does nothing when the fragment has no activity.
        activity?.showToast(resId, false)
    }
}
