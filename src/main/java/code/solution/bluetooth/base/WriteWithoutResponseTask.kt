/*
 * A BaseTask whose processor carries Boolean values rather than response packages.
 */
package code.solution.bluetooth.base

class WriteWithoutResponseTask : BaseTask<Boolean>()
