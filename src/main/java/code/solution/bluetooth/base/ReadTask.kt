/*
 * Adds no members to BaseTask, fixing its processor type to TransportResponsePackage.
 */
package code.solution.bluetooth.base

import code.solution.bluetooth.packages.TransportResponsePackage

class ReadTask : BaseTask<TransportResponsePackage>()
