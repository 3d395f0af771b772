package app.analytics2

import core.datalayer.DataCache
import core.datalayer.cached.UserInfosData

/**
 * Event sink interface.
 * This interface is used to send string information. The main point of this interface
 * is to provide a clean decoupling between the event decoration and the API used.
 * #see EventType
 * #see EventAction
 * #see UserAction
 * #see SupportStatus
 * #see EventCategory
 * #see SupportFeature
 * #see ActionTextKey
 */
interface EventSink{
    /**
     * Sends a named value, such as the support status of a feature.
     * @param name Value name.
     * @param value Value.
     */
    fun track(name: String, value: String)

    /**
     * Send an event information. The map given is expected to contain string values only.
     * @param data Data associated with the event. All keys are constants.
     */
    fun send(data: EventSink.EventData)

    /**
     * Update current user ID.
     * @param userId New value.
     */
    fun onUserIdChanged(userId: String?)

    /**
     * Event types.
     * @property event Event name.
     */
    enum class EventType(val event: String) {
        // These names are the event names sent to the sink through EventData.eventName.
        TALREREL_ACTION("inn_action"),
        TALREREL_TIMING("inn_timing")
    }

    /**
     * Actions done on products and in the configurator.
     * @property analyticsKey Key sent to analytics.
     */
    enum class EventAction(val analyticsKey: String) {
        ACCESSORY("accessory"), BOOKMARK_ADDED("bookmark_added"), BOOKMARK_REMOVED("bookmark_removed"),
        DATASHEET("datasheet"), MODE_360("360"), MODE_AR("AR"), MODE_FREEZE("freeze"),
        MODE_FREEZE_PRECOMPUTED("freezePrecomputed"), SHADE("shade"), THEME("theme")
    }

    /**
     * Application-wide user actions.
     * @property analyticsKey Key sent to analytics.
     */
    enum class UserAction(val analyticsKey: String) {
        CREATE_PROJECT("createProject"), PRODUCT_SEARCH("productSearch"), RATING_BAD("ratingBad"),
        RATING_GOOD("ratingGood"), SEND_CART("sendCart"), SEND_CART_TO_WEBVIEW("sendCartToWebview"),
        SEND_WEB_FORM("sendWebForm"), SEND_QUOTE("sendQuote"), SHARE_SCREENSHOT("shareScreenshot"), START(
                "start"
        )
    }

    /**
     * Support statuses of a feature.
     * @property analyticsKey Key sent to analytics.
     */
    enum class SupportStatus(val analyticsKey: String) {
        SUPPORTED("supported"), UNSUPPORTED("unsupported"), UNKNOWN("unknown")
    }

    /**
     * Features whose support is reported.
     * @property analyticsKey Key sent to analytics.
     */
    enum class SupportFeature(val analyticsKey: String) {
        MARKERLESS_COMPATIBILITY("markerless")
    }

    /**
     * Event categories, grouping events.
     * @property analyticsKey Key sent to analytics.
     */
    enum class EventCategory(val analyticsKey: String) {
        APPLICATION("application"), CONFIGURATOR("configurator"), PRODUCT("product")
    }

    /**
     * Action text keys.
     * Each key names an additional text field of an event.
     * @property actionTextId Key sent to analytics.
     */
    enum class ActionTextKey(val actionTextId: String) {
        /**
         * These ids become keys in EventData.data, next to the plain "category", "action" and
         * "label" keys.
         */
        PRODUCT_ID("product_id"), PRODUCT_REF("product_ref"), PRODUCT_NAME("product_name"),
        PRODUCT_FAMILY("product_family"), PART_ID("part_id"), PART_REF("part_ref"), PART_NAME("part_name"),
        PART_FAMILY("part_family"), USER_ID("user_id");
    }

    /**
     * Event data.
     * Holds the event name, the text fields and the numeric values of an event.
     * The current user ID is added on creation, when known.
     * @param event Event type.
     */
    class EventData(
        event: EventSink.EventType
    ) {

        val eventName = event.event
        /**
         * The map is declared var so ForwardingSink can replace it with the truncated copy.
         */
        var data = mutableMapOf<String, String>()

        /**
         * Numeric values are kept apart from the text fields and are not truncated.
         */
        val values = mutableMapOf<String, Long>()

        fun setCategory(category: String?) {
            if (category == null) data.remove("category") else data["category"] = category
        }

        fun setAction(action: String?) {
            if (action == null) data.remove("action") else data["action"] = action
        }

        init {
            // Building any EventData requires an initialized DataCache; if the instance is null,
            // this throws, and so does every report method.
            val userInfo = DataCache.instance!!.getData(DataCache.DataLayerType.USER_INFOS) as UserInfosData
            userInfo.reset()
            val userInfoData = userInfo.userInfo
            if (userInfoData != null) {
                // A secondary user id, when present, takes priority over the main user id.
                val userId = userInfoData.secondaryUserId ?: userInfoData.userId
                if (userId != null) data[ActionTextKey.USER_ID.actionTextId] = userId
            }
        }
    }
}
