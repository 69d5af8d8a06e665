/*
 * A TransportResponsePackage task that can only be built with input and output characteristic
 * UUIDs.
 */
package code.solution.bluetooth.base

import code.solution.bluetooth.packages.TransportResponsePackage

class WriteWithNotifyTask(var inputCharacteristicUuid: String,
                          var outputCharacteristicUuid: String) : BaseTask<TransportResponsePackage>()
