/*
 * Sends analytics to two SDKs: Zhuge receives event names and the raw property maps, while Sensors
 * Data receives JSONObjects whose keys are renamed through TrackingEventNames.entryKeyMapping or,
 * when unmapped, turned into capitalized pinyin. The Context-taking methods feed both SDKs. The
 * context-free trackEvent, registerSuperProperties2 and one-argument setUserProfile reach Sensors
 * Data only, with keys unchanged. The short methods near the end forward to these.
 */
package app.util

import android.content.Context
import com.github.promeg.pinyinhelper.Pinyin
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zhuge.analysis.stat.ZhugeSDK
import org.json.JSONObject

object AnalyticsTracker {

    // Java callers reach the object as AnalyticsTracker.instance as well as INSTANCE.
    @JvmField
    val instance: AnalyticsTracker = this

    /**
     * Only Sensors Data learns the login id; login and bindUser also end here.
     */
    fun login2(id: String) {
        SensorsDataAPI.sharedInstance().login(id)
    }

    fun identifyUser(context: Context, uid: String, props: Map<String, Any?>) {
        val jsonObject = JSONObject()

        props.forEach { item ->
            val entryKey = TrackingEventNames.entryKeyMapping[item.key] as String? ?: item.key.toPinyin()
            jsonObject.put(entryKey, item.value)
        }

        // Zhuge gets a HashMap copy of the original, unrenamed keys.
        ZhugeSDK.getInstance().identify(context, uid, HashMap(props))

        SensorsDataAPI.sharedInstance().profileSet(jsonObject)
    }

    fun trackEvent(context: Context, eventName: String) {
        trackEvent(context, eventName, null)
    }

    fun trackEvent(context: Context, eventName: String, props: Map<String, Any?>?) {
        val jsonObject = JSONObject()

        props?.forEach { item ->
            val entryKey = TrackingEventNames.entryKeyMapping[item.key] as String? ?: item.key.toPinyin()
            jsonObject.put(entryKey, item.value)
        }

        // An empty map is not null, so it still takes the three-argument Zhuge call with an empty
        // HashMap.
        if (props == null) {
            ZhugeSDK.getInstance().track(context, eventName)
        } else {
            ZhugeSDK.getInstance().track(context, eventName, HashMap(props))
        }

        // Put after the loop, so this replaces any property whose renamed key is also "Alias".
        jsonObject.put("Alias", eventName)

        // The event name is renamed by the same mapping-then-pinyin rule as the property keys.
        SensorsDataAPI.sharedInstance().track(
            TrackingEventNames.entryKeyMapping[eventName] as String? ?: eventName.toPinyin(),
            jsonObject,
        )
    }

    fun setUserProfile(props: Map<String, Any?>) {
        val jsonObject = JSONObject()
        props.forEach {
            jsonObject.put(it.key, it.value)
        }
        SensorsDataAPI.sharedInstance().profileSet(jsonObject)
    }

    // Joins the capitalized pinyin of every character into one key
    private fun String.toPinyin(): String {
        val sb = StringBuilder()
        sb.setLength(0)
        forEach {
            // Each character's pinyin is lowercased and then capitalized, so every syllable in the
            // joined key starts with one capital.
            var c: String = Pinyin.toPinyin(it).lowercase()
            sb.append(c.capitalize())
        }
        return sb.toString()
    }

    /**
     ***************************** SENSORS DATA ***********************************
     */

    fun registerSuperProperties2(props: HashMap<String, Any?>?) {
        val jsonObject = JSONObject()
        props?.forEach {
            jsonObject.put(it.key, it.value)
        }

        SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject)
    }

    /**
     * Keys go to Sensors Data exactly as given, with no renaming and no Zhuge call.
     */
    fun trackEvent(eventName: String, props: Map<String, Any?>?) {
        val jsonObject = JSONObject()
        props?.forEach {
            jsonObject.put(it.key, it.value)
        }
        SensorsDataAPI.sharedInstance()
            .track(eventName, jsonObject)
    }

    // The same calls under the names other callers use.
    fun track(eventName: String, props: Map<String, Any?>?) = trackEvent(eventName, props)

    fun trackSensorsEvent(eventName: String, props: Map<String, Any?>?) = trackEvent(eventName, props)

    fun track(context: Context, eventName: String, props: Map<String, Any?>?) = trackEvent(context, eventName, props)

    fun trackEventWithProps(context: Context, eventName: String, props: Map<String, Any?>?) = trackEvent(context, eventName, props)

    fun onEvent(context: Context, eventName: String) = trackEvent(context, eventName)

    /**
     * Unlike the one-argument setUserProfile, this overload renames keys and also identifies the
     * user to Zhuge.
     */
    fun setUserProfile(context: Context, uid: String, props: Map<String, Any?>) = identifyUser(context, uid, props)

    fun login(id: String) = login2(id)

    fun bindUser(id: String) = login2(id)

}
