/*
 * Stores a received point of information on the owner's panel, then sends that panel an update
 * action built around it.
 */
package app.screenshot

import app.screenshot.panel.PoiUpdateAction
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.functions.Consumer

class PointOfInformationConsumer(val owner: PoiClickSubscription) :
    Consumer<PointOfInformation> {
  override fun accept(information: PointOfInformation) {
    val navigator = owner.controller.panel
    navigator.pointOfInformation = information
    navigator.sendAction(PoiUpdateAction(navigator))
  }
}
