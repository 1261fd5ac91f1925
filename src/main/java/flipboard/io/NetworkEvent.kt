package flipboard.io

/** A change of the device's network, told by [NetworkManager.networkEvents]. */
open class NetworkEvent

/** A network became available. */
class NetworkAvailableEvent : NetworkEvent()

/** The network was lost. */
class NetworkLostEvent : NetworkEvent()
