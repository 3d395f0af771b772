/*
 * Prints the address after a fixed label; a null address prints as null.
 */
package app.client.main.shared.domain.errors

/** The connector result address that a failed quote opening goes with. */
class ConnectorUrlLog(val url: String?) {
    override fun toString(): String = "Connector result url: $url"
}
